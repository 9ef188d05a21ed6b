// Stand-in of the host platform: the form's data entity. A reference field set by id loads the record
// from the store; outside beginInit/endInit a change fires propertyChanged on the form's plug-ins.
package kd.bos.entity.datamodel;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AbstractFormDataModel implements IDataModel {
    private final IFormView view;
    private final String entityName;
    private DynamicObject data;
    private boolean init;
    private boolean changed;

    public AbstractFormDataModel(IFormView view, String entityName) {
        this.view = view;
        this.entityName = entityName;
        setDataEntity(BusinessDataServiceHelper.newDynamicObject(entityName));
    }

    public String getEntityName() {
        return entityName;
    }

    public void setDataEntity(DynamicObject data) {
        this.data = data;
        view.metaKeys().stream().filter(k -> k.startsWith("entry.") && data.get(k.substring(6)) == null)
                .forEach(k -> data.set(k.substring(6), new DynamicObjectCollection()));
        for (String field : view.meta("transient") == null ? new String[0] : view.meta("transient").split(",")) {
            data.set(field, null);
        }
    }

    public Object getValue(String key) {
        return data.get(key);
    }

    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    public void setValue(String key, Object value, int row) {
        DynamicObject target = row < 0 ? data : getEntryRowEntity(entryOf(key), row);
        Object old = target.get(key);
        value = toFieldValue(key, value);
        target.set(key, value);
        if (!init && !Objects.equals(old, value)) {
            changed = true;
            PropertyChangedArgs args = new PropertyChangedArgs(new DynamicProperty(key),
                    new ChangeData[] {new ChangeData(row, value)});
            view.getPlugins().forEach(p -> p.propertyChanged(args));
        }
    }

    private Object toFieldValue(String key, Object value) {
        String ref = view.meta("ref." + key);
        if (ref != null && value != null && !(value instanceof DynamicObject)) {
            return BusinessDataServiceHelper.loadSingle(value, ref);
        }
        String mref = view.meta("mref." + key);
        if (mref != null && value instanceof Object[]) {
            DynamicObjectCollection refs = new DynamicObjectCollection();
            for (Object id : (Object[]) value) {
                refs.add(BusinessDataServiceHelper.loadSingle(id, mref));
            }
            return refs;
        }
        return value;
    }

    /** The entry whose columns hold the field, from the form's metadata. */
    public String entryOf(String field) {
        return view.metaKeys().stream().filter(k -> k.startsWith("entry.")
                && ("," + view.meta(k) + ",").contains("," + field + ",")).map(k -> k.substring(6)).findFirst().orElse(null);
    }

    public DynamicObject getDataEntity() {
        return data;
    }

    public DynamicObjectCollection getEntryEntity(String entry) {
        return data.getDynamicObjectCollection(entry);
    }

    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    public DynamicObject getEntryRowEntity(String entry, int row) {
        return getEntryEntity(entry).get(row);
    }

    public int getEntryCurrentRowIndex(String entry) {
        return ((EntryGrid) view.getControl(entry)).getEntryFocusRow();
    }

    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
    }

    public void batchCreateNewEntryRow(String entry, TableValueSetter setter) {
        for (int i = 0; i < setter.getCount(); i++) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entry);
            setter.getRow(i).forEach((field, value) -> row.set(field, toFieldValue(field, value)));
            getEntryEntity(entry).add(row);
        }
    }

    public void beginInit() {
        init = true;
    }

    public void endInit() {
        init = false;
    }

    public boolean isDataChanged() {
        return changed;
    }

    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }
}
