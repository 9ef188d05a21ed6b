// Stand-in of the host platform: a filter of conditions joined by "and", over dotted paths of a record.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[] {property, cp, value});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /**
     * Checked against records in memory here, while the platform turns a filter into a database
     * query.
     */
    public boolean test(DynamicObject row) {
        for (Object[] c : conditions) {
            Object value = row.get((String) c[0]);
            String cp = (String) c[1];
            if ("in".equals(cp)) {
                Collection<?> values = c[2] instanceof Collection ? (Collection<?>) c[2] : Arrays.asList((Object[]) c[2]);
                if (values.stream().noneMatch(v -> Integer.valueOf(0).equals(compare(value, v)))) {
                    return false;
                }
                continue;
            }
            Integer r = compare(value, c[2]);
            boolean ok = "=".equals(cp) ? r != null && r == 0 : "!=".equals(cp) ? r == null || r != 0
                    : r != null && (">=".equals(cp) ? r >= 0 : "<=".equals(cp) ? r <= 0 : ">".equals(cp) ? r > 0 : r < 0);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** A record compares by its key; null when only one value is null. */
    public static Integer compare(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (a == null || b == null) {
            return a == b ? 0 : null;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
