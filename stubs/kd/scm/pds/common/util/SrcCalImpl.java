// Replacement of a shared purchasing library: recalculates the current row's amount from its quantity and price.
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.scm.common.util.cal.ICal;

public class SrcCalImpl implements ICal {
    public void proChanged(IDataModel model, String entry, String field) {
        int row = model.getEntryCurrentRowIndex(entry);
        if (row < 0 || row >= model.getEntryRowCount(entry)) {
            return;
        }
        DynamicObject obj = model.getEntryRowEntity(entry, row);
        obj.set("amount", obj.getBigDecimal("qty").multiply(obj.getBigDecimal("price")));
    }
}
