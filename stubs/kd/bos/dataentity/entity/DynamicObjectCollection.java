// Stand-in of the host platform: a list of records (entry rows, query results).
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    public DynamicObjectCollection() {
    }

    /**
     * Type and parent are ignored in this stub; the platform's collection keeps them as its row
     * type and owner.
     */
    public DynamicObjectCollection(DynamicObjectType type, Object parent, List<DynamicObject> rows) {
        super(rows);
    }

    public int getRowCount() {
        return size();
    }

    DynamicObjectCollection copy() {
        DynamicObjectCollection copy = new DynamicObjectCollection();
        forEach(row -> copy.add(row.copy()));
        return copy;
    }
}
