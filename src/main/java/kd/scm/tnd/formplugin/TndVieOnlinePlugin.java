/*
 * Drives the online quotation hall page, where a supplier quotes in a bidding round. On creation
 * it records this page id in an object pool and sets the supplier's online status. Before binding
 * it fills the bill id, loads the hall parameters and refreshes the hall data; after binding an
 * optional extension handler logs hall entry. Two countdown controls, toolbar operations and field
 * edits then trigger refreshes, quote commits and price recalculation. Closing sets the online
 * status to "0", logs the exit and refreshes the parent view.
 */
package kd.scm.tnd.formplugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CountDown;
import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.cal.ICal;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcCalImpl;
import kd.scm.pds.common.util.SrcDateUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.tnd.common.vie.TndEnterOrExitVieHallLog;
import kd.scm.tnd.common.vie.TndVieFacade;
import kd.scm.tnd.common.vie.TndVieFactory;

/**
 * 在线报价 表单插件
 *
 */
public class TndVieOnlinePlugin extends AbstractFormPlugin implements CountDownListener {
    /**
     * Calculator used only in propertyChanged, where edits to ordinary entry fields are
     * recalculated through proChanged on the "entryentity" grid.
     */
    private ICal cal=new SrcCalImpl();
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both countdowns report to this same listener, and onCountDownEnd tells them apart by
        // control key; each lookup is null-checked, so a layout without one of them still works.
        CountDown countdown = this.getControl("countdownap");
        if (countdown != null) {
            countdown.addCountDownListener(this);
        }

        CountDown autorefreshCD = this.getControl("autorefresh_cd");
        if (autorefreshCD != null) {
            autorefreshCD.addCountDownListener(this);
        }
    }
    /**
     *  插件初始化时触发
     */
    public void initialize() {
        super.initialize();
    }

    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String projectId = PdsCommonUtils.object2String(PdsCommonUtils.getCustomParamValue(this.getView(), "projectid"),"");
        String vieturns = PdsCommonUtils.object2String(PdsCommonUtils.getCustomParamValue(this.getView(), "vieturns"),"");
        //标识是进入了竞价大厅
        PdsObjectPools.putInstance(PdsCommonUtils.getPageIdKey(this.getView().getParentView(),
                "tnd_quotebill", projectId + '_' + vieturns), this.getView().getPageId());

        PdsVieContext context = TndVieFactory.createVieContext(this.getView());
        //更新供应商在线状态
        PdsVieHelper.setSupplierOnlineStatus(context, SrcDateUtils.getCurrentDateTime(), false);
    }

    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //初始化竞价大厅
        this.initializeData();
        // Runs after initializeData and reads "tndrefreshtimes" from the data entity.
        PdsVieHelper.setAutoRefreshTimes(this.getView(), this.getModel().getDataEntity().getInt("tndrefreshtimes"));
    }

    public void afterBindData(EventObject e) {
        PdsVieContext context = TndVieFactory.createVieContext(this.getView());
        // The handler is looked up by the class's simple name; if no extension is registered, no
        // entry log is written.
        TndEnterOrExitVieHallLog handler = (TndEnterOrExitVieHallLog)ExtPluginFactory.getInstance().getExtPluginInstance(TndEnterOrExitVieHallLog.class.getSimpleName());
        if (null != handler) {
            context.setHandleType("initial");
            handler.process(context);
        }
    }

    protected void initializeData() {
        BizLog.log("### TndVieOnlinePlugin initializeData");

        //取出现在端返回过来的招标单ID
        this.setVieBillId();

        PdsVieHelper.setVieParameter(this.getView());
        //初始化竞价大厅
        this.refreshData();
    }

    protected void setVieBillId() {
        Map<String,Object> params=this.getView().getFormShowParameter().getCustomParams();
        // Reads the same "projectid" custom parameter that afterCreateNewData uses in the pool
        // key, converted to a long.
        long vieBillId=PdsCommonUtils.object2Long(params.get("projectid"));
        this.getView().getModel().setValue("viebill",vieBillId);
        BizLog.log("### TndVieOnlinePlugin setVieBillId:"+vieBillId);
    }

    public void onCountDownEnd(CountDownEvent countDownEvt) {
        CountDown countDown = (CountDown)countDownEvt.getSource();
        // "autorefresh_cd" triggers the periodic refresh and "countdownap" the time-out refresh;
        // any other countdown key is ignored.
        switch (countDown.getKey()) {
            case "autorefresh_cd":
                TndVieFacade.refreshByCountDown(this.getView());
                break;
            case "countdownap":
                TndVieFacade.refreshByTimeOut(this.getView());
        }
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs event) {
        super.beforeDoOperation(event);
        String operateKey = ((AbstractOperate)event.getSource()).getOperateKey();
        // Operation keys not listed fall through with no action. "add" and "sub" both recalculate
        // prices with a null pattern, differing only in the final flag (false for add, true for
        // sub).
        switch (operateKey) {
            case "commit":
                this.commitData();
                break;
            case "attachment":
                Map<String,Object> paraMap=this.getView().getFormShowParameter().getCustomParams();
                OpenFormUtils.openDynamicPage(this.getView(), "tnd_vie_attachment",
                        ShowType.Modal, paraMap, null);
                break;
            case "analyse":
                this.analyseQuote();
                break;
            case "refresh":
                this.refreshData();
                break;
            case "close":
                this.getView().close();
                break;
            case "add":
                TndVieFacade.calculatePrice(this.getView(), null, false);
                break;
            case "sub":
                TndVieFacade.calculatePrice(this.getView(), null, true);
                break;
            case "logquery":
                bizLogQuery();
                break;
        }

    }

    public void beforeClosed(BeforeClosedEvent evt) {
        PdsVieContext context = TndVieFactory.createVieContext(this.getView());
        // Passes "0" as the status value, unlike the date-time set when the page opens.
        PdsVieHelper.setSupplierOnlineStatus(context, "0", false);

        TndEnterOrExitVieHallLog handler = (TndEnterOrExitVieHallLog)ExtPluginFactory.getInstance().getExtPluginInstance(TndEnterOrExitVieHallLog.class.getSimpleName());
        if (null != handler) {
            context.setHandleType("exit");
            handler.process(context);
        }

        //关闭竞价页面到招标单界面刷新数据
        PdsCommonUtils.refreshParentView(this.getView());
    }

    protected void commitData() {
        PdsVieContext context = TndVieFactory.createVieContext(this.getView());
        // verifyQuote sets the verify flag and the message on the context; commit, rank refresh
        // and dynamic reload run only when verification passes.
        TndVieFacade.verifyQuote(context);
        if (context.isVerify()) {
            TndVieFacade.commitQuote(context);
            TndVieFacade.refreshRank(context);
            TndVieFacade.initVieDynamic(context);
        }
        // Runs whether or not the quote passed, so every row's change flag is cleared after each
        // commit attempt.
        this.initChangeAndSelectStatus();
        if (!StringUtils.isBlank(context.getMessage())) {
            this.getView().showMessage(ResManager.loadKDString("提交报价处理结果",
                    "TndVieOnlinePlugin_0", "scm-tnd-formplugin", new Object[0]), context.getMessage(), MessageTypes.Default);
        }
    }

    protected void initChangeAndSelectStatus() {
        for (int i = 0; i < this.getModel().getEntryRowCount("entryentity"); ++i) {
            this.getModel().setValue("ischanged", false, i);
        }
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.selectRows(-1);
    }

    protected void analyseQuote() {
        PdsVieContext context = TndVieFactory.createVieContext(this.getView());
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        // A positive supplier id on the context narrows the filter to that supplier; otherwise it
        // uses the suppliers returned for the current user's business partner.
        if (context.getSupplierId() > 0L) {
            qfilter.and("supplier", "=", context.getSupplierId());
        } else {
            qfilter.and("supplier", "in", PdsCommonUtils.getSupplierByUserOfBizPartner());
        }
        OpenFormUtils.openListPage(this.getView(), "tnd_vieanalyze",
                ShowType.MainNewTabPage, null, qfilter, null);
    }

    protected void refreshData() {
        BizLog.log("### TndVieOnlinePlugin refreshData");
        PdsVieContext context = TndVieFactory.createVieContext(this.getView());
        // Loads static data, then dynamic data, then ranks, and only then updates the grid, so the
        // redraw shows the new ranks.
        TndVieFacade.initVieStatic(context);
        TndVieFacade.initVieDynamic(context);
        TndVieFacade.refreshRank(context);
        this.getView().updateView("entryentity");
        PdsVieHelper.setSupplierOnlineStatus(context, SrcDateUtils.getCurrentDateTime(), true);
        BizLog.log("### TndVieOnlinePlugin refreshData end turns="+
                (null==context?null:context.getTurns()));
    }

    public void propertyChanged(PropertyChangedArgs evt) {
        IFormView currView =this.getView();
        String fieldKey = evt.getProperty().getName();
        ChangeData[] changes=evt.getChangeSet();
        // Only the first change in the set is examined; if it is null nothing happens.
        if(changes[0]==null)
            return;
        //如果是涨幅和差价，进行重新计算
        if("vieratio".equals(fieldKey)||"viediffer".equals(fieldKey)){
            // Vie type "A" recalculates with the flag true and any other type with false, in both
            // cases using the model's "viepattern".
            String vieType=currView.getModel().getDataEntity().getString("viebill.vietype");
            if(vieType.equals("A"))
                TndVieFacade.calculatePrice(currView, currView.getModel().getDataEntity().getString("viepattern"), true);

            else TndVieFacade.calculatePrice(currView, currView.getModel().getDataEntity().getString("viepattern"), false);
        }else {
            //普通字段，进行自动计算
            int rowIndex=evt.getChangeSet()[0].getRowIndex();
            int currRowIndex=currView.getModel().getEntryCurrentRowIndex("entryentity");
            // A negative row index skips the selection; otherwise the changed row is selected when
            // it is not already current, before recalculation.
            if(rowIndex>=0 && currRowIndex !=rowIndex){
                EntryGrid grid=currView.getControl("entryentity");
                grid.selectRows(rowIndex,true);
            }
            cal.proChanged(currView.getModel(), "entryentity", fieldKey);
        }

    }

    public void bizLogQuery(){
        PdsVieContext context = TndVieFactory.createVieContext(this.getView());
        // Lists operation logs for this project, entity key "src_competebill" and the context's
        // current turn.
        QFilter qFilter=new QFilter("project","=",context.getProjectId());
        qFilter.and("entitykey","=","src_competebill");
        qFilter.and("turns","=",context.getTurns());
        OpenFormUtils.openListPage(this.getView(), "tnd_bizoperatelog", ShowType.MainNewTabPage, null,qFilter,null);

    }
}
