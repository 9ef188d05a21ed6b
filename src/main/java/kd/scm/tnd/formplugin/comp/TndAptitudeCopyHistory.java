/*
 * Copies qualification replies and their attachments from the supplier's most recently audited
 * scoring records into the current review entry. process fills an ExtPluginContext with the entry
 * rows and bill, then runs three steps that pass results through it: getHistoryFilter stores a
 * query filter, getHistoryDataMap stores one history record per index id, and setHistoryDataValue
 * writes those records into the rows. Each later step returns early when the one before left
 * nothing.
 */
package kd.scm.tnd.formplugin.comp;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcDateUtils;

/**
 * 资格评审，从历史版本中拷贝最近的评分信息到当前版本
 * 
 */
public class TndAptitudeCopyHistory implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        DynamicObjectCollection rows = context.getView().getModel().getEntryEntity("entryentity");

        context.setSourceObjs(rows);
        context.setBillObj(context.getView().getModel().getDataEntity());

        getHistoryFilter(context);

        getHistoryDataMap(context);

        setHistoryDataValue(context);
    }

    /**
     * 获取查询历史数据的过滤条件
     * 
     * @param context 上下文
     */
    public void getHistoryFilter(ExtPluginContext context) {
        // Rows whose index id is not positive are left out; if none remain, no filter is set and
        // the later steps do nothing.
        Set<Long> indexIds = context.getSourceObjs().stream()
            .filter(e -> e.getLong("index.id") > 0L)
            .map(e -> e.getLong("index.id"))
            .collect(Collectors.toSet());

        if (null == indexIds || indexIds.size() == 0) {
            return;
        }

        Date historyDate = SrcDateUtils.getQueryHistoryDate(context); // 查询历史数据的时间

        long supplierId = context.getBillObj().getLong("supplier.id");

        // History must belong to this bill's supplier, be audited, have an audit date at or after
        // the history date, match one of the entry's index ids, and have a reply other than a
        // single space.
        QFilter qfilters = new QFilter("billid.supplier", "=", supplierId);
        qfilters.and("billid.cfmstatus", "=", BillStatusEnum.AUDIT.getVal()); // 历史版本审核后的
        qfilters.and("billid.auditdate", ">=", historyDate);// 审核时间大于等于历史值
        qfilters.and("index", "in", indexIds);
        qfilters.and("aptitudereply", "!=", " ");

        context.setQfilters(qfilters);
    }

    /**
     * 获取历史版本指标条件下的评分信息,并将这些数据放到map中，组id，返回组中最新的那一期
     * 
     * @param context 上下文
     */
    public void getHistoryDataMap(ExtPluginContext context) {
        if (null == context.getQfilters()) {
            return;
        }

        // 选取有值的字段
        String selectFields = "index,aptitudereply,aptitudereply_fj";
        // Sorting by index, then by audit date descending, puts the most recently audited record
        // first in each index group: if index 7 was audited twice, the later audit is listed
        // first.
        String orderby = "index,billid.auditdate desc";

        DynamicObject[] rows =
            BusinessDataServiceHelper.load("src_scoretask_indexf7", selectFields,
                context.getQfilters().toArray(), orderby);

        // Groups the loaded records by index id and keeps the first in each group, so each index
        // maps to its latest audited record.
        context.setObjMap(Arrays.asList(rows).stream().collect(Collectors.groupingBy(e -> e.getLong("index.id"),
            Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0)))));
    }

    /**
     * 将获取到的数据设置到当前的表单中
     * 
     * @param context 上下文
     */
    public void setHistoryDataValue(ExtPluginContext context) {

        // 历史版本中无数据
        if (null == context.getObjMap() || context.getObjMap().size() == 0) {
            return;
        }
        IDataModel model = context.getView().getModel();
        // 预设值
        boolean isSupplier = model.getDataEntity().getBoolean("issupplier"); // 供应商评分
        int count = model.getEntryEntity("entryentity").getRowCount();
        model.beginInit();
        for (int index = 0; index < count; index++) {
            DynamicObject row = model.getEntryRowEntity("entryentity", index);

            String itemType = row.getString("index.itemtype");
            // Supplier scoring fills only item types "1" and "2"; other scoring fills only "1",
            // "3" and "4". For example, a type "3" row is skipped when the bill is a supplier
            // scoring.
            if ((isSupplier && !"1".equals(itemType) && !"2".equals(itemType))
                || (!isSupplier && !"1".equals(itemType) && !"3".equals(itemType) && !"4".equals(itemType))) {
                // 排除掉不用录入的资格指标
                continue;
            }

            // Rows whose index has no history record keep their current values.
            DynamicObject indexObj = context.getObjMap().get(row.getLong("index.id"));
            if (null == indexObj) {
                continue;
            }

            row.set("aptitudereply", indexObj.getString("aptitudereply")); // 资格指标回复,设置进去
            // The attachment is cloned from the history record, not assigned from it directly.
            row.set("aptitudereply_fj", PdsCommonUtils.cloneAttachment(indexObj, "aptitudereply_fj")); // 附件添加进去
        }
        model.endInit();

        // The rows are changed on the entities between beginInit and endInit, so the grid is
        // refreshed once here after the loop.
        context.getView().updateView("entryentity");
    }

}
