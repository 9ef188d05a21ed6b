// Replacement of a shared purchasing library: the one record selected in a list.
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ListSelectUtils {
    /** Null unless exactly one row is selected. */
    public static DynamicObject selectOne(IFormView view) {
        Object[] pks = view.getSelectedPks();
        return pks.length != 1 ? null : BusinessDataServiceHelper.loadSingle(pks[0], view.getModel().getEntityName());
    }
}
