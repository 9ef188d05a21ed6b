// Replacement of a shared purchasing library: bidding hall helpers over the quote bills (tnd_quotebill) of a project's turn.
package kd.scm.pds.common.vie;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CountDown;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PdsVieHelper {
    /** The quote bills of the context's project and turn. */
    public static QFilter turnFilter(PdsVieContext context) {
        return new QFilter("project", "=", context.getProjectId()).and("vieturns", "=", context.getTurns());
    }

    public static DynamicObject getQuoteBill(PdsVieContext context) {
        return BusinessDataServiceHelper.loadSingle("tnd_quotebill", "id",
                turnFilter(context).and("supplier", "=", context.getSupplierId()).toArray());
    }

    public static void setSupplierOnlineStatus(PdsVieContext context, String status, boolean isRefresh) {
        DynamicObject bill = getQuoteBill(context);
        if (bill != null) {
            bill.set("onlinestatus", status);
            SaveServiceHelper.save(new DynamicObject[] {bill});
        }
    }

    public static void setAutoRefreshTimes(IFormView view, int seconds) {
        CountDown countDown = view.getControl("autorefresh_cd");
        countDown.setDuration(seconds);
    }

    /** The project's bidding parameters into the hall's header. */
    public static void setVieParameter(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObject project = model.getDataEntity().getDynamicObject("viebill");
        model.beginInit();
        for (String field : new String[] {"viepattern", "vieratio", "viediffer", "tndrefreshtimes", "vieenddate"}) {
            model.setValue(field, project.get(field));
        }
        model.endInit();
    }

    /** The hall's params for a quote bill of an electronic bidding project, else null. */
    public static Map<String, Object> getQuoteBillMap(DynamicObject quoteBill) {
        if (quoteBill == null || StringUtils.isBlank(quoteBill.getString("project.vietype"))) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("projectid", quoteBill.getLong("project"));
        map.put("vieturns", quoteBill.getInt("vieturns"));
        return map;
    }
}
