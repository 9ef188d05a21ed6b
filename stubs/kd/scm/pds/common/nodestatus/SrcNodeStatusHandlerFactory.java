// Replacement of a shared purchasing library: the handlers of the flow nodes it knows (invitation 34, enrollment 36, quotation 40): the
// node's status is the supplier's record of the node's bill for the project (bizstatus A/B to do,
// C done, D/E closed; none is A); without a record the node is to do once the supplier has confirmed (or it
// is the first node), else it is not listed.
package kd.scm.pds.common.nodestatus;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcNodeStatusHandlerFactory {
    private static final Map<String, String[]> NODES = new HashMap<>();

    static {
        NODES.put("34", new String[] {"src_invitesupplier", "billid"});
        NODES.put("36", new String[] {"src_enrollsupplier", "billid"});
        NODES.put("40", new String[] {"tnd_quotebill", "project"});
    }

    public static SrcNodeStatusHandler getStrategyInstance(SrcNodeStatusContext context) {
        String[] node = NODES.get(context.getNodeObj().getString("biznode.number"));
        if (node == null) {
            return null;
        }
        return ctx -> {
            DynamicObject record = QueryServiceHelper.queryOne(node[0], "id,bizstatus", new QFilter(node[1], "=",
                    ctx.getProjectId()).and("supplier", "in", ctx.getSupplierList()).toArray());
            String status = record != null ? PdsCommonUtils.object2String(record.get("bizstatus"), "A")
                    : ctx.isConfirm() || ctx.getNodeSeq() == 0 ? "A" : null;
            if (status == null) {
                return;
            }
            SrcNodeStatusData data = new SrcNodeStatusData();
            data.setBizStatus(status);
            data.setNodeName(ctx.getNodeObj().getString("biznode.name"));
            if ("A".equals(status) || "B".equals(status)) {
                data.setEntityName(node[0]);
                data.setBillId(record != null ? record.getLong("id") : ctx.getProjectId());
            }
            ctx.getNodeList().add(data);
        };
    }
}
