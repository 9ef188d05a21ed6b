// Replacement of a shared purchasing library: the columns of an entry grid.
package kd.scm.common.util;

import java.util.Arrays;
import java.util.List;

import kd.bos.form.control.EntryGrid;

public class DynamicObjectUtil {
    public static List<String> getContainerProperties(EntryGrid grid) {
        return Arrays.asList(grid.getView().meta("entry." + grid.getKey()).split(","));
    }
}
