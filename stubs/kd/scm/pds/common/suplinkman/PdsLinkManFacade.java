// Replacement of a shared purchasing library: a supplier's contact, from the supplier or from its registration (srm_supplierreg).
package kd.scm.pds.common.suplinkman;

import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PdsLinkManFacade {
    public static HashMap<String, String> getSupplierLinkMan(long supplierId) {
        return linkMan(BusinessDataServiceHelper.loadSingle(supplierId, "bd_supplier"));
    }

    public static HashMap<String, String> getRegSupplierLinkMan(long supplierId) {
        return linkMan(BusinessDataServiceHelper.loadSingle("srm_supplierreg", "id",
                new QFilter("supplier", "=", supplierId).toArray()));
    }

    private static HashMap<String, String> linkMan(DynamicObject obj) {
        HashMap<String, String> map = new HashMap<>(8);
        for (String field : new String[] {"linkman", "duty", "phone", "email", "address"}) {
            map.put(field, obj == null ? null : obj.getString(field));
        }
        return map;
    }
}
