// Replacement of a shared purchasing library: ids for a multi-reference field.
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class MultiBasedataUtils {
    public static Object[] getMultiBaseDataIds(DynamicObjectCollection rows, String path) {
        return rows.stream().map(row -> row.get(path)).toArray();
    }
}
