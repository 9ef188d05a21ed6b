/*
 * Builds the hall context from the form's projectid and vieturns custom parameters, plus one query
 * for the supplier. Those parameters must already be on the page, because the turn filter that
 * selects the supplier is built from them.
 */
package kd.scm.tnd.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/** 竞价大厅上下文工厂 */
public class TndVieFactory {

    /** 项目、轮次取自页面参数，供应商为当前用户在本轮有报价单的供应商（无则为0） */
    public static PdsVieContext createVieContext(IFormView view) {
        PdsVieContext context = new PdsVieContext();
        context.setView(view);
        context.setProjectId(PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(view, "projectid")));
        // The turn parameter is read as a long and narrowed to int.
        context.setTurns((int) PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(view, "vieturns")));
        QFilter qfilter = PdsVieHelper.turnFilter(context);
        // Only suppliers of the current user's business partner are searched; queryOne takes a
        // single matching bill.
        qfilter.and("supplier", "in", PdsCommonUtils.getSupplierByUserOfBizPartner());
        DynamicObject quoteBill = QueryServiceHelper.queryOne("tnd_quotebill", "supplier", qfilter.toArray());
        context.setSupplierId(quoteBill == null ? 0L : quoteBill.getLong("supplier"));
        return context;
    }
}
