/*
 * Finds, from src_enrollsupplier records marked isconfirm, the projects the current user's
 * suppliers have confirmed. It returns either the whole id list, for filtering a list, or a flag
 * for one project stored in a node status context. Both use confirmFilter, so they agree on what
 * counts as confirmed.
 */
package kd.scm.tnd.common.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 投标方列表过滤：供应商已确认参与（报名记录isconfirm）的项目
 */
public class TndListFilterUtil {

    /**
     * distinct keeps each project once when several of the user's suppliers confirmed it.
     */
    public static List<Long> getProjectByIsConfirm() {
        return QueryServiceHelper.query("src_enrollsupplier", "billid",
                confirmFilter(PdsCommonUtils.getSupplierByUserOfBizPartner()).toArray()).stream()
                .map(e -> e.getLong("billid")).distinct().collect(Collectors.toList());
    }

    /**
     * 在上下文中记录当前用户的供应商是否已确认参与该项目
     */
    public static void isConfirm(DynamicObject projectObj, SrcNodeStatusContext context) {
        QFilter qFilter = confirmFilter(context.getSupplierList()).and("billid", "=", projectObj.getLong("id"));
        // queryOne only has to find one matching record; the flag stores whether any exists.
        context.setConfirm(null != QueryServiceHelper.queryOne("src_enrollsupplier", "id", qFilter.toArray()));
    }

    private static QFilter confirmFilter(List<Long> supplierIds) {
        return new QFilter("supplier", "in", supplierIds).and("isconfirm", "=", true);
    }
}
