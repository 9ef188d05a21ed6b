// Replacement of a shared purchasing library: an application's parameter value, from the store's bos_param records.
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ParamUtil {
    public static Object getParamObj(String appId, String key) {
        DynamicObject param = QueryServiceHelper.queryOne("bos_param", "value",
                new QFilter("appid", "=", appId).and("name", "=", key).toArray());
        return param == null ? null : param.get("value");
    }
}
