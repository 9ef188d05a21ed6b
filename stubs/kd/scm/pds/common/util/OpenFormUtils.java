// Replacement of a shared purchasing library: opens child forms and lists through the host.
package kd.scm.pds.common.util;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class OpenFormUtils {
    public static void openDynamicPage(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            CloseCallBack callBack) {
        openDynamicPage(view, formId, showType, params, callBack, null);
    }

    /** A non-blank target page id shows that page again while it is open. */
    public static void openDynamicPage(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            CloseCallBack callBack, String targetPageId) {
        FormShowParameter param = new FormShowParameter();
        param.setPageId(targetPageId == null || targetPageId.isEmpty() ? null : targetPageId);
        show(view, param, formId, showType, params, callBack);
    }

    public static void openListPage(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            QFilter filter, Map<String, Object> listParams) {
        ListShowParameter param = new ListShowParameter();
        param.getListFilterParameter().setFilter(filter);
        if (listParams != null) {
            param.getCustomParams().putAll(listParams);
        }
        show(view, param, formId, showType, params, null);
    }

    private static void show(IFormView view, FormShowParameter param, String formId, ShowType showType,
            Map<String, Object> params, CloseCallBack callBack) {
        param.setFormId(formId);
        param.setAppId(view.getFormShowParameter().getAppId());
        param.setCloseCallBack(callBack);
        if (params != null) {
            param.getCustomParams().putAll(params);
        }
        view.showForm(param);
    }
}
