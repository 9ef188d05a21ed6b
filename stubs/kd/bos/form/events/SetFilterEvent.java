// Stand-in of the host platform.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {
    public SetFilterEvent(List<QFilter> filters) {
        super(filters);
    }

    @SuppressWarnings("unchecked")
    public List<QFilter> getQFilters() {
        return (List<QFilter>) getSource();
    }
}
