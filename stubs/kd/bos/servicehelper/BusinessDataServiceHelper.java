// Stand-in of the host platform: the in-memory data store, records by entity name and long id.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /**
     * Records live only in this static map for the life of the JVM, not in a database as on the
     * platform.
     */
    private static final Map<String, Map<Long, DynamicObject>> STORE = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(new DynamicObjectType(entity));
    }

    /** Stores a copy of the record, giving it and its entry rows new ids where they have none. */
    public static void save(DynamicObject obj) {
        giveId(obj);
        obj.values().values().stream().filter(v -> v instanceof DynamicObjectCollection)
                .forEach(rows -> ((DynamicObjectCollection) rows).forEach(BusinessDataServiceHelper::giveId));
        STORE.computeIfAbsent(obj.getDynamicObjectType().getName(), k -> new ConcurrentSkipListMap<>())
                .put(obj.getLong("id"), obj.copy());
    }

    private static void giveId(DynamicObject obj) {
        if (obj.getLong("id") == 0L) {
            obj.set("id", IDS.incrementAndGet());
        }
    }

    public static List<DynamicObject> select(String entity, QFilter[] filters, String orderBy) {
        Stream<DynamicObject> rows = STORE.getOrDefault(entity, new ConcurrentHashMap<>()).values().stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(row)));
        if (orderBy != null) {
            Comparator<DynamicObject> order = (a, b) -> 0;
            for (String part : orderBy.split(",")) {
                String[] p = part.trim().split("\\s+");
                Comparator<DynamicObject> by = (a, b) -> {
                    Integer r = QFilter.compare(a.get(p[0]), b.get(p[0]));
                    return r != null ? r : a.get(p[0]) == null ? -1 : 1;
                };
                order = order.thenComparing(p.length > 1 && "desc".equalsIgnoreCase(p[1]) ? by.reversed() : by);
            }
            rows = rows.sorted(order);
        }
        return rows.map(DynamicObject::copy).collect(Collectors.toList());
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject obj = STORE.getOrDefault(entity, new ConcurrentHashMap<>()).get(Long.valueOf(pk.toString()));
        return obj == null ? null : obj.copy();
    }

    /**
     * The field list is ignored here and in load, so whole records come back, while the platform
     * loads only the named fields.
     */
    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        return select(entity, filters, null).stream().findFirst().orElse(null);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
        return select(entity, filters, orderBy).toArray(new DynamicObject[0]);
    }
}
