/*
 * Writes and saves one tnd_bizoperatelog record each time it is called. Project, turn, supplier
 * and handle type come from the hall context, and the operator comes from the current request. The
 * entity key is always src_competebill, whatever form raised the call.
 */
package kd.scm.tnd.common.vie;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 标准扩展插件：记录供应商进入（initial）、退出（exit）竞价大厅的业务操作日志
 */
public class TndEnterOrExitVieHallLog implements IExtendPlugin {

    private static final long serialVersionUID = 1L;

    public void process(PdsVieContext context) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("tnd_bizoperatelog");
        log.set("project", context.getProjectId());
        log.set("entitykey", "src_competebill");
        log.set("turns", context.getTurns());
        log.set("supplier", context.getSupplierId());
        log.set("handletype", context.getHandleType());
        log.set("operator", RequestContext.get().getCurrUserId());
        log.set("createtime", TimeServiceHelper.now());
        SaveServiceHelper.save(new DynamicObject[] {log});
    }
}
