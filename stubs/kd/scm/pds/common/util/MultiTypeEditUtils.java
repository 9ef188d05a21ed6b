// Replacement of a shared purchasing library: a field whose value type is set by the row's index: opens the chooser the type asks for
// (the list of the index's business object for "basedata", else the value form) and writes back the choice.
package kd.scm.pds.common.util;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;

public class MultiTypeEditUtils {
    public static Map<String, String> getParamMap(String pluginName, String basedataField, String bizObjectField,
            String valueTypeField, String indexField) {
        Map<String, String> map = new HashMap<>();
        map.put("bizobject", bizObjectField);
        map.put("valuetype", valueTypeField);
        map.put("index", indexField);
        return map;
    }

    public static void clickHandle(IFormView view, EventObject evt, Map<String, String> paramMap) {
        String field = ((Control) evt.getSource()).getKey();
        AbstractFormDataModel model = view.getModel();
        String entry = model.entryOf(field);
        int row = model.getEntryCurrentRowIndex(entry);
        if (row < 0) {
            return;
        }
        DynamicObject index = model.getEntryRowEntity(entry, row).getDynamicObject(paramMap.get("index"));
        String valueType = index.getString(paramMap.get("valuetype"));
        FormShowParameter param = "basedata".equals(valueType) ? new ListShowParameter() : new FormShowParameter();
        param.setFormId(param instanceof ListShowParameter ? index.getString(paramMap.get("bizobject")) : "pds_multitypeedit");
        param.setCustomParam("valuetype", valueType);
        param.setCloseCallBack(new CloseCallBack(field + '|' + row));
        view.showForm(param);
    }

    public static void closedCallBackHandle(IFormView view, ClosedCallBackEvent evt, Map<String, String> paramMap) {
        Object data = evt.getReturnData();
        if (data == null) {
            return;
        }
        String[] target = evt.getActionId().split("\\|");
        Object value = data instanceof DynamicObject ? ((DynamicObject) data).getString("name") : data;
        view.getModel().setValue(target[0], value, Integer.parseInt(target[1]));
    }
}
