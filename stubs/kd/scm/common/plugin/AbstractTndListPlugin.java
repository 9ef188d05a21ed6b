// Replacement of a shared purchasing library: base of the tender module's list plug-ins.
package kd.scm.common.plugin;

import kd.bos.list.plugin.AbstractListPlugin;

public class AbstractTndListPlugin extends AbstractListPlugin {
}
