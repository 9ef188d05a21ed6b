// Stand-in of the host platform: a reference field; the host opens its F7 list.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key, IFormView view) {
        super(key, view);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public IFormView openF7() {
        ListShowParameter param = new ListShowParameter();
        param.setFormId(getView().meta("ref." + getKey()));
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, new DynamicProperty(getKey()), param);
        listeners.forEach(l -> l.beforeF7Select(e));
        return getView().showForm(param);
    }
}
