// Stand-in of the host platform.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BeforePackageDataEvent extends EventObject {
    public BeforePackageDataEvent(DynamicObjectCollection rows) {
        super(rows);
    }

    public DynamicObjectCollection getPageData() {
        return (DynamicObjectCollection) getSource();
    }
}
