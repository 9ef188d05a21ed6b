// Replacement of a shared purchasing library: the suppliers of the signed-in user's business partners.
package kd.scm.common.util;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizPartnerUtil {
    /** Supplier ids in id order; statuses (the supplier's enable value) null for every status. */
    public static List<Long> getSupplierByUserOfBizPartner(Set<String> statuses, QFilter filter) {
        List<Object> partners = QueryServiceHelper.query("bos_bizpartneruser", "bizpartner",
                new QFilter("user", "=", RequestContext.get().getCurrUserId()).toArray()).stream()
                .map(row -> row.get("bizpartner")).collect(Collectors.toList());
        QFilter supplierFilter = new QFilter("bizpartner", "in", partners);
        if (statuses != null) {
            supplierFilter.and("enable", "in", statuses);
        }
        return QueryServiceHelper.query("bd_supplier", "id", new QFilter[] {supplierFilter, filter}).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toList());
    }
}
