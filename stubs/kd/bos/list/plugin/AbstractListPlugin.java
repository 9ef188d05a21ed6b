// Stand-in of the host platform: base of list plug-ins (the list's filter and its loaded rows).
package kd.bos.list.plugin;

import kd.bos.form.events.BeforePackageDataEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractListPlugin extends AbstractFormPlugin {
    public void setFilter(SetFilterEvent e) {
    }

    public void beforePackageData(BeforePackageDataEvent e) {
    }
}
