// Replacement of the purchasing application's shared library (not to be had here): a record's key.
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class SrmCommonUtil {
    public static long getPkValue(DynamicObject obj) {
        return obj == null ? 0L : Long.parseLong(obj.getPkValue().toString());
    }
}
