/*
 * Edit-form plugin for the qualification review reply bill, shared by the supplier side and the
 * purchaser side. Before binding, it marks which side is viewing and rebuilds the entry grid from
 * the stored src_aptitudetask rows, filtered by item type. Save, submit and audit first copy the
 * edited grid rows back onto that stored bill and save it; after operations it handles history
 * copying, the audit notice, batch attachments and view refreshes. Closing an unfinished reply
 * asks for confirmation, and the isExiting flag lets the confirmed close pass; the aptitudereply
 * field's click and closed callbacks go to MultiTypeEditUtils.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.MultiTypeEditUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.tnd.formplugin.comp.TndAptitudeCopyHistory;

/**
 * 资审回复编辑页面插件
 *
 */
public class TndAptitudeBillEdit extends AbstractBillPlugIn {

    /**
     * Set to true only after the user answers Yes to the exit prompt, so the close it then
     * triggers passes beforeClosed without a second prompt; nothing here resets it.
     */
    private volatile boolean isExiting = false;

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // issupplier must be set before createNewEntryRow, which reads it to decide which rows to
        // show.
        if (PdsCommonUtils.isTnd(getView().getFormShowParameter().getAppId(), RequestContext.get().getUserType())) {
            // 供应商来源
            this.getModel().setValue("issupplier", true);
        } else {
            // 采购方来源，不显示：我要回复
            this.getView().setVisible(Boolean.FALSE, "answerque");
        }
        createNewEntryRow();
        // Marks the programmatic flag and rebuilt rows as unchanged, so they do not count as
        // unsaved user edits.
        this.getModel().setDataChanged(false);
    }

    /**
     * desc:初始化分录数据
     */
    private void createNewEntryRow(){
        // A zero primary key means the bill has not been saved yet, so there is nothing to load
        // and the grid is left as bound.
        long billId = SrmCommonUtil.getPkValue(this.getModel().getDataEntity());
        if(billId == 0){
            return;
        }
        // 资质审查
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(billId, "src_aptitudetask");
        DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entryentity");
        if(rows == null || rows.size() == 0){
            return;
        }
        boolean isSupplier = this.getModel().getDataEntity().getBoolean("issupplier");
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // 清空
        model.deleteEntryData("entryentity");
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        List<String> properties =  DynamicObjectUtil.getContainerProperties(entryGrid);
        TableValueSetter ts = new TableValueSetter();
        int index = 0;
        // The rows are created between beginInit and endInit, so the whole batch is set as initial
        // data.
        model.beginInit();
        for(DynamicObject row : rows){
            // A missing item type counts as "1". The supplier side keeps only types 1, 2 and 3,
            // while the purchaser side keeps every row. index grows only for kept rows, so
            // supplier rows of types 1, 4, 2 fill grid positions 0 and 1.
            String itemType = PdsCommonUtils.object2String(row.get("index.itemtype"),"1");
            if(isSupplier && !"1".equals(itemType) && !"2".equals(itemType)
                    && !"3".equals(itemType)){
                continue;
            }
            PdsCommonUtils.setTableValueSetterValue(ts,row,properties,index);
            index++;
        }
        model.batchCreateNewEntryRow("entryentity",ts);
        model.endInit();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        if (evt.isCancel()) {
            return;
        }
        // Save, submit and audit write the grid back to the stored bill before the operation goes
        // on; answer opens the question list instead.
        String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (operateKey) {
            case "answer":
                PdsQuestionFacade.openQuestionList(this.getView(),this.getModel(), "tnd_question",false);
                break;
            case "save":
            case "submit":
            case "audit":
                saveEntryData();
                break;
        }
    }

    /**
     * desc:保存回复的数据
     */
    public void saveEntryData(){
        DynamicObjectCollection entryRows = this.getModel().getEntryEntity("entryentity");
        // With an empty grid nothing is copied and the stored bill is not saved.
        if(entryRows.size() == 0){
            return;
        }
        // 建立映射
        Map<Long, DynamicObject> entryMap = entryRows.stream().collect(Collectors.groupingBy(
                e -> e.getLong("id"), Collectors.collectingAndThen(Collectors.toList(), (value) -> value.get(0))));
        // 采购方的
        long billId = SrmCommonUtil.getPkValue(this.getModel().getDataEntity());
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(billId, "src_aptitudetask");
        DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entryentity");
        Set<String> excludedFields = new HashSet<>(2);
        excludedFields.add("index");
        excludedFields.add("indexdimension");
        excludedFields.add("indexscore");
        excludedFields.add("indexweight");
        excludedFields.add("indexrule");
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        List<String> properties = DynamicObjectUtil.getContainerProperties(entryGrid);
        boolean isSupplier = this.getModel().getDataEntity().getBoolean("issupplier");
        for(DynamicObject row : rows){
            String itemType = PdsCommonUtils.object2String(row.get("index.itemtype"),"1");
            // Only rows whose entrystatus equals the save status are written, so finished rows
            // keep their stored values.
            if(!BillStatusEnum.SAVE.getVal().equals(row.getString("entrystatus"))){
                // 完成状态的不变
                continue;
            }
            // The supplier side writes only types 1 and 2, and the purchaser side writes only 1, 3
            // and 4; for example, a type 3 row shown to a supplier is not saved back by the
            // supplier.
            if(isSupplier && !"1".equals(itemType) && !"2".equals(itemType)){
                continue;
            }
            if(!isSupplier && !"1".equals(itemType) && !"3".equals(itemType) && !"4".equals(itemType)){
                continue;
            }
            DynamicObject entryObj = entryMap.get(row.getLong("id"));
            // A stored row with no matching grid row keeps its stored values.
            if(null == entryObj){
                // 不存在，就跳过
                continue;
            }
            // The index fields are excluded so the stored row keeps its own index references; only
            // the reply properties from the grid are copied.
            PdsCommonUtils.copyDynamicObjectValue(entryObj,row,properties,excludedFields,-1);
        }
        // The whole loaded bill is saved even when no row passed the filters.
        PdsCommonUtils.saveDynamicObjects(billObj);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String opKey = evt.getOperateKey();
        switch (opKey) {
            case "copyhistory":
                // The extension plugin is found by the simple name of TndAptitudeCopyHistory and
                // gets the view and the bill's project.
                ExtPluginContext context = new ExtPluginContext();
                context.setView(this.getView());
                context.setProjectObj(this.getModel().getDataEntity().getDynamicObject("project"));
                ExtPluginFactory.executeExtplugin(
                        TndAptitudeCopyHistory.class.getSimpleName() , context, true);
                break;
            case "audit":
                // On a successful audit the default message is hidden and replaced by a notice
                // listing the supplier name, the project bid name and the success text, each on
                // its own line.
                if(BillStatusEnum.AUDIT.getVal().equals(this.getModel().getValue("cfmstatus"))){
                    OperationResult operationResult = evt.getOperationResult();
                    if (operationResult.isSuccess()) {
                        operationResult.setShowMessage(false);
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(this.getModel().getDataEntity().getString("supplier.name"));
                    sb.append('\n');
                    sb.append(this.getModel().getDataEntity().getString("project.bidname"));
                    sb.append('\n');
                    sb.append(ResManager.loadKDString("资质审查回复成功。" , "TndAptitudeBillEdit_0",
                            "scm-tnd-formplugin", new Object[0]));
                    this.getView().showSuccessNotification(sb.toString());
                }
                break;
            case "batchfillattach":
                AttachmentUtils.batchFillAttach(this.getView(), "entryentity", "aptitudereply_fj");
                break;
            default:
                break;
        }
        // After a successful audit or unaudit, both the parent view and this view are refreshed;
        // the null check covers operations that return no result.
        if ("audit".equals(opKey) || "unaudit".equals(opKey)) {
            if (evt.getOperationResult() != null && evt.getOperationResult().isSuccess()) {
                PdsCommonUtils.refreshParentView(this.getView());
                this.getView().invokeOperation("refresh");
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // Skips the check once the user has confirmed exit or another handler has already
        // cancelled the close.
        if(isExiting || evt.isCancel()){
            // 已经在退出状态了
            return;
        }
        boolean isSupplier = this.getModel().getDataEntity().getBoolean("issupplier");
        // Each side reads its own confirmation status field.
        String cfmStatus = isSupplier ?
                this.getModel().getDataEntity().getString("cfmstatus_sup") :
                this.getModel().getDataEntity().getString("cfmstatus_pur");
        if(BillStatusEnum.SAVE.getVal().equals(cfmStatus)){
            String callBackId = this.getPageCache().get("pdsCompDataChangeCallBackKey");
            // When the page cache holds "1" under this key, the prompt is skipped and the close
            // goes ahead. Otherwise the close is cancelled and the answer comes back to
            // confirmCallBack with id "exit".
            if(!"1".equals(callBackId)){
                evt.setCancel(true);
                this.getView().showConfirm(ResManager.loadKDString("您当前处理的项目未完成资质审查回复，请进行回复或保存数据，是否继续退出？" ,
                        "TndAptitudeBillEdit_1", "scm-tnd-formplugin", new Object[0]),
                        MessageBoxOptions.YesNo, ConfirmTypes.Default,
                        new ConfirmCallBackListener("exit"));
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        if (StringUtils.equals("exit", evt.getCallBackId()) && evt.getResult().equals(MessageBoxResult.Yes)) {
            // The flag must be set before invoking close, or beforeClosed would cancel the close
            // and prompt again.
            this.isExiting = true;
            this.getView().invokeOperation("close");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only aptitudereply gets a click listener, and click ignores every other key.
        addClickListeners("aptitudereply");
    }

    public void click(EventObject evt) {
        String fieldName = ((Control) evt.getSource()).getKey();
        if(!"aptitudereply".equals(fieldName)){
            return;
        }
        // Builds the parameter map for the multi-type value editor from this class name and the
        // field keys, then lets MultiTypeEditUtils handle the click.
        Map<String, String> paramMap = MultiTypeEditUtils.getParamMap(this.getClass().getName(),"index",
                "valuebizobject","valuetype","index");
        MultiTypeEditUtils.clickHandle(this.getView(), evt, paramMap);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Every closed callback is passed to MultiTypeEditUtils, which writes back what the editor
        // opened by click returns.
        MultiTypeEditUtils.closedCallBackHandle(this.getView(), evt, null);
    }
}
