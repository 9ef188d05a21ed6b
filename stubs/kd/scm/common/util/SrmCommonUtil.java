// Replacement of a shared purchasing library: a record's key.
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class SrmCommonUtil {
    public static long getPkValue(DynamicObject obj) {
        return obj == null ? 0L : Long.parseLong(obj.getPkValue().toString());
    }
}
