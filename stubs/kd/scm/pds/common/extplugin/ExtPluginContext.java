// Replacement of a shared purchasing library: what an extension plug-in works on.
package kd.scm.pds.common.extplugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public class ExtPluginContext {
    private IFormView view;
    private DynamicObject projectObj;
    private DynamicObject billObj;
    private List<DynamicObject> sourceObjs;
    private QFilter qfilters;
    private Map<Long, DynamicObject> objMap;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void setProjectObj(DynamicObject projectObj) {
        this.projectObj = projectObj;
    }

    public DynamicObject getBillObj() {
        return billObj;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
    }

    public List<DynamicObject> getSourceObjs() {
        return sourceObjs;
    }

    public void setSourceObjs(List<DynamicObject> sourceObjs) {
        this.sourceObjs = sourceObjs;
    }

    public QFilter getQfilters() {
        return qfilters;
    }

    public void setQfilters(QFilter qfilters) {
        this.qfilters = qfilters;
    }

    public Map<Long, DynamicObject> getObjMap() {
        return objMap;
    }

    public void setObjMap(Map<Long, DynamicObject> objMap) {
        this.objMap = objMap;
    }
}
