// Replacement of the purchasing application's shared library (not to be had here): base of the tender module's list plug-ins.
package kd.scm.common.plugin;

import kd.bos.list.plugin.AbstractListPlugin;

public class AbstractTndListPlugin extends AbstractListPlugin {
}
