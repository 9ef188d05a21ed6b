/*
 * Drives a bid enrollment form. On new data it reads the project from the form's custom parameters
 * and picks a supplier. It then fills the header from those parameters and from either an existing
 * src_enrollsupplier record or the supplier's contacts. Finally it builds one package row per
 * project package and computes the enrollment status. After binding, it ticks the packages already
 * enrolled. The supplier lookup is limited to business-partner suppliers, and changing the
 * supplier refills the contact fields. On confirm it waits for uploads to finish, then copies the
 * ticked package rows into the enrollpackage field.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.suplinkman.PdsLinkManFacade;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.tnd.common.util.TndApplyUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 招标——投标报名编辑插件
 */
public class TndBidenrollEdit  extends AbstractFormPlugin implements BeforeF7SelectListener,UploadListener{


    /**
     * The steps run in a fixed order: project, supplier, dates, contact fields, packages, status.
     * When no supplier is found it stops after the message, so the package rows, the supplier and
     * the status stay unset.
     */
    @Override
    public void afterCreateNewData(EventObject e) {

        super.afterCreateNewData(e);

        // Yields 0 when the form was opened without custom parameters.
        long projectId = getProjectId();
        // Set first, because getPackageIds and the package entry read the project from the data
        // entity.
        this.getModel().setValue("project", projectId);

        // Prefers a supplier that already enrolled in this project; otherwise takes the first
        // candidate; 0 when neither exists.
        long supplierId = this.getEnrollSupplierId(projectId);

        if(supplierId == 0){
            String msg = ResManager.loadKDString("无可用的供应商，请联系管理员。","TndBidenrollEdit_0","scm-tnd-formplugin",new Object[0]);
            this.getView().showConfirm(msg, MessageBoxOptions.OK);
            return;
        }

        this.getModel().setValue("supplier", supplierId);

        // Fills replydate and stopbiddate, which setEnrollStatus reads later, so this must precede
        // it.
        this.getBillInfo();

        // An existing enrollment record supplies the contact fields; only when none exists are
        // they taken from the supplier's linkman data.
        if(!this.getEnrollInfo(projectId,supplierId)){
            this.getSupMsgBySupId(supplierId);
        }
        //加载项目的包分录，管理方式不为2时隐藏包页签
        this.setPackageValueAndVisible();
        // Runs last because it reads supplier, replydate and stopbiddate from the data entity set
        // above.
        this.setEnrollStatus();
    }

    @Override
    public void afterBindData(EventObject evt){
        // Package rows exist by now, either created in afterCreateNewData or loaded with the data.
        super.afterBindData(evt);
        //设置已选包
        setSelectPackages();
    }

    /**
     * Ticks each package row whose package has an enrollment record for the current project and
     * supplier. If there are no such records and the entry has exactly one row, that row is ticked
     * by default. Example: rows A, B, C with enrolled [B] tick only B; a single row A with none
     * enrolled ticks A.
     */
    private void setSelectPackages(){
        DynamicObjectCollection rows = this.getModel().getEntryEntity("entrypackage");
        List<Long> enrollPackageIds = this.getEnrollPackageIds();
        for (DynamicObject row : rows) {
            if(enrollPackageIds.contains(row.getLong("packagename.id"))){
                row.set("isselect","1");
            }
        }
        if(enrollPackageIds.size() == 0 && rows.size() == 1){
            rows.get(0).set("isselect", "1");
        }
        // Values were set on the row objects rather than through setValue, so the entry grid is
        // refreshed explicitly.
        this.getView().updateView("entrypackage");
    }

    /**
     * Creates row i with packagename = packageIds[i], keeping the query's order by package name.
     * The package field and tab are hidden unless project.managetype is "2".
     */
    private void setPackageValueAndVisible(){
        List<Long> packageIds = getPackageIds();
        if(packageIds.size() > 0){
            AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
            TableValueSetter ts = new TableValueSetter();
            for(int i = 0; i < packageIds.size(); i++){
                ts.set("packagename",packageIds.get(i),i);
            }
            model.batchCreateNewEntryRow("entrypackage", ts);
        }
        // Reads the project set at the start of afterCreateNewData, so it needs that value in
        // place.
        String manageType = this.getModel().getDataEntity().getString("project.managetype");
        if(!"2".equals(manageType)){
            this.getView().setVisible(false, "enrollpackage", "tabpackage");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit supplierF7 = this.getView().getControl("supplier");
        supplierF7.addBeforeF7SelectListener(this);

        BasedataEdit packageF7 = this.getView().getControl("enrollpackage");
        packageF7.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt)
    {
        // Only the supplier key gets a filter here; enrollpackage and any other key pass through
        // unchanged.
        String key = evt.getProperty().getName();
        switch (key)
        {
            case "supplier":
                ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
                showParameter.setCustomParam("setSupStatusShowAll", "true");
                List<Long> supplierIds = PdsCommonUtils.getSupplierByUserOfBizPartner();
                // Restricts the lookup list to the supplier ids returned for the current business
                // partner.
                QFilter supplierFilter = new QFilter("id","in",supplierIds);
                showParameter.getListFilterParameter().setFilter(supplierFilter);
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldkey = e.getProperty().getName();
        if (StringUtils.equals(fieldkey, "supplier")) {
            // Uses the first change entry only; clearing the supplier (null) leaves the contact
            // fields as they were.
            DynamicObject supplier = (DynamicObject) e.getChangeSet()[0].getNewValue();
            if(supplier != null){
                //获取供应商ID
                long supplierId = supplier.getLong("id");
                // Overwrites any contact values that were loaded from an existing enrollment
                // record.
                getSupMsgBySupId(supplierId);
            }

        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        // Stops when an earlier handler has already cancelled the operation.
        if(beforeDoOperationEventArgs.isCancel()){
            return;
        }

        String operateKey = ((AbstractOperate) beforeDoOperationEventArgs.getSource()).getOperateKey();

        if (StringUtils.equals("confirm", operateKey)) {
            // 附件仍在上传中时不允许确认
            IFormView view = this.getView();
            IPageCache cache = view.getService(IPageCache.class);
            // A non-blank page-cache entry under this page-specific key means an attachment upload
            // is still in progress.
            String uploadingAttJson = cache.get("UploadingAtt" + view.getPageId());
            if(StringUtils.isNotBlank(uploadingAttJson)){
                beforeDoOperationEventArgs.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("附件上传中，请稍等再试。","TndBidenrollEdit_1","scm-tnd-formplugin",new Object[0]));
                return;
            }
            // Runs before the confirm operation executes, so enrollpackage holds the ticked
            // packages when the bill is saved.
            this.writeBackPackages();
        }
    }

    /**
     * Collects the rows with isselect true and writes their package ids into the multi-basedata
     * field. With no ticked rows, an empty id array is written.
     */
    private void writeBackPackages(){
        DynamicObjectCollection rows = this.getModel().getEntryEntity("entrypackage");
        DynamicObjectCollection selectRows = new DynamicObjectCollection();
        for(DynamicObject row : rows){
            if(row.getBoolean("isselect")){
                selectRows.add(row);
            }
        }
        Object[] basedataIds = MultiBasedataUtils.getMultiBaseDataIds(selectRows,"packagename.id");
        this.getModel().setValue("enrollpackage", basedataIds);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String operateKey = evt.getOperateKey();
        // Refreshes the parent view only when confirm succeeded.
        if(StringUtils.equals("confirm", operateKey) && evt.getOperationResult().isSuccess()){
            PdsCommonUtils.refreshParentView(this.getView());
        }
    }

    private List<Long> getPackageIds(){
        // Project id is read from the data entity, so afterCreateNewData sets it before calling
        // this.
        long projectId = SrmCommonUtil.getPkValue(this.getModel().getDataEntity().getDynamicObject("project"));
        // Returns one id per src_packagef7 record of the project, ordered by package name; an
        // empty list means no package rows are created.
        DynamicObjectCollection packageObjs = QueryServiceHelper.query("src_packagef7", "package.id",
                new QFilter[]{new QFilter("project.id","=",projectId)},"package.packagename");
        return packageObjs.stream().map(e->e.getLong("package.id")).collect(Collectors.toList());
    }

    private List<Long> getEnrollPackageIds(){
        long projectId = SrmCommonUtil.getPkValue(this.getModel().getDataEntity().getDynamicObject("project"));
        long supplierId = SrmCommonUtil.getPkValue(this.getModel().getDataEntity().getDynamicObject("supplier"));
        QFilter qFilter= new QFilter("billid", "=",projectId);
        qFilter=qFilter.and("supplier", "=",supplierId);
        // Matches enrollment records by billid = project and the current supplier; one id is
        // returned per matching record.
        DynamicObjectCollection packageObjs = QueryServiceHelper.query("src_enrollsupplier", "package.id",qFilter.toArray(),"package.packagename");
        if(packageObjs.size() > 0){
            return packageObjs.stream().map(e->e.getLong("package.id")).collect(Collectors.toList());
        }
        return new ArrayList<Long>();
    }

    private long getProjectId(){
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        if(params == null){
            return 0;
        }
        // Converts the "project" parameter to a long through PdsCommonUtils.object2Long.
        return PdsCommonUtils.object2Long(params.get("project"));
    }

    /**
     * 根据供应商ID带出报名表头联系人信息
     * @param supplierId
     */
    private void getSupMsgBySupId(long supplierId){
        IDataModel model = this.getModel();
        HashMap<String, String> linkmanMap;
        // A non-empty supplier type other than bd_supplier selects the registration linkman; a
        // null, empty or bd_supplier value selects the formal supplier linkman.
        Object supplierType = ParamUtil.getParamObj("0DUM2+6E41IA", "suppliertype");
        //判断是否是正式供应商 是：取供应商的联系人信息 否：取供应商的注册联系人信息
        if(supplierType != null && !"".equals(supplierType) && !"bd_supplier".equals(supplierType.toString())){
            linkmanMap = PdsLinkManFacade.getRegSupplierLinkMan(supplierId);
        }else{
            linkmanMap = PdsLinkManFacade.getSupplierLinkMan(supplierId);
        }
        model.setValue("linkman", linkmanMap.get("linkman"));
        model.setValue("duty", linkmanMap.get("duty"));
        model.setValue("phone",linkmanMap.get("phone"));
        model.setValue("email",linkmanMap.get("email"));
        model.setValue("address",linkmanMap.get("address"));
        // The social credit code always comes from the bd_supplier record, whichever linkman
        // source was used.
        DynamicObject supplierObj = BusinessDataServiceHelper.loadSingle(supplierId, "bd_supplier");
        model.setValue("societycreditcode", supplierObj.getString("societycreditcode"));
    }

    /**
     * 带出项目信息单据信息
     */
    public void getBillInfo() {
        //获取弹框参数
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();

        // Both dates are copied unchanged from the opening parameters.
        this.getModel().setValue("billdate", params.get("billdate"));
        this.getModel().setValue("stopbiddate", params.get("stopbiddate"));
        //判断回复日期是否有值 有的话显示报名截止日期,若没有默认30天后
        if(params.get("replydate") == null){
            // Without a reply date, it defaults to now + 30 days and the reply-date controls are
            // hidden.
            this.getModel().setValue("replydate", TndApplyUtils.getDateByOffsetDay(TimeServiceHelper.now(),30));
            this.getView().setVisible(false, "labelap3","dateto","replydate");
        }else{
            this.getModel().setValue("replydate", params.get("replydate"));
            // Read back from the data entity so the value is a Date after the model has stored it.
            Date endDate = this.getModel().getDataEntity().getDate("replydate");
            Date nowDate = TimeServiceHelper.now();
            // dateto shows the difference between the reply date and now, as formatted by
            // TndApplyUtils.getDatePoor.
            String dateDiff = TndApplyUtils.getDatePoor(endDate, nowDate);
            this.getModel().setValue("dateto",dateDiff);
        }

    }

    /**
     * 带出供应商已有报名信息
     * @param projectId 项目ID
     * @param supplierId 供应商ID
     * @return 是否存在报名单
     */
    public boolean getEnrollInfo(long projectId,long supplierId){
        //查询当前供应商是否已经有报名
        QFilter qFilter= new QFilter("billid", "=",projectId);
        qFilter=qFilter.and("supplier", "=",supplierId);
        String selectFields = "linkman,duty,phone,email,address,remark,bidattach,societycreditcode";
        // Loads one record matching project and supplier, with only the listed fields.
        DynamicObject enrollObj = BusinessDataServiceHelper.loadSingle("src_enrollsupplier",selectFields,new QFilter[]{qFilter});
        if (enrollObj != null) {
            this.getModel().setValue("linkman", enrollObj.getString("linkman"));
            this.getModel().setValue("duty", enrollObj.getString("duty"));
            this.getModel().setValue("phone", enrollObj.getString("phone"));
            this.getModel().setValue("address", enrollObj.getString("address"));
            this.getModel().setValue("email", enrollObj.getString("email"));
            this.getModel().setValue("remark", enrollObj.getString("remark"));
            this.getModel().setValue("societycreditcode", enrollObj.getString("societycreditcode"));
            // The attachment collection is put straight onto the data entity rather than through
            // setValue.
            this.getModel().getDataEntity().set("enrollbidattach", enrollObj.getDynamicObjectCollection("bidattach"));
            return true;
        }
        return false;
    }

    /**
     * 刷新报名状态
     */
    public void setEnrollStatus(){
        // Wraps the single supplier and project into lists because the TndApplyUtils helpers take
        // collections.
        long supplierId = SrmCommonUtil.getPkValue(this.getModel().getDataEntity().getDynamicObject("supplier"));
        List<Long> supplierIds = new ArrayList<Long>();
        supplierIds.add(supplierId);
        // Re-reads the project from the custom parameters, not from the model.
        long projectId = this.getProjectId();
        List<Long> projectIds = new ArrayList<>();
        projectIds.add(projectId);
        Set<Long> enrollIds = TndApplyUtils.getEnrollIds(supplierIds, projectIds);
        Set<Long> inviteIds = TndApplyUtils.getInviteIds(supplierIds, projectIds);
        // With project id 0 the status field is left untouched.
        if(projectId != 0){
            DynamicObject billObj = BusinessDataServiceHelper.loadSingle(projectId, "tnd_apply");
            // Status is computed from the tnd_apply bill, the enrollment and invitation id sets,
            // and the reply and bid-stop dates.
            String enrollstatus = TndApplyUtils.getEnrollStatus(billObj,enrollIds,inviteIds,this.getModel().getDataEntity().getDate("replydate"),this.getModel().getDataEntity().getDate("stopbiddate"));
            this.getModel().setValue("enrollstatus", enrollstatus);
        }
    }

    /**
     * 获取报名供应商
     * @return supplier.id
     */
    public long getEnrollSupplierId(long projectId){
        // Returns 0 unless one of the two branches below finds a supplier.
        long supplierId = 0L;
        //只获取有效供应商
        List<Long> supplierIds = BizPartnerUtil.getSupplierByUserOfBizPartner(PdsCommonUtils.buildSet("1"), null);
        // 查询当前用户的供应商在该项目下的报名记录
        QFilter qFilter = new QFilter("billid", "=", projectId);
        qFilter.and("supplier", "in", supplierIds);
        // queryOne yields a single enrollment record among the candidate suppliers, whose supplier
        // then wins over list order.
        DynamicObject enrollObj = QueryServiceHelper.queryOne("src_enrollsupplier", "suppliertype,supplier.id",
                new QFilter[]{qFilter});
        if (enrollObj != null){
            supplierId = enrollObj.getLong("supplier.id");
        }else if (CollectionUtils.isNotEmpty(supplierIds)) {
            // Fallback takes the first id in list order when this project has no enrollment
            // record.
            supplierId = supplierIds.get(0);
        }
        return supplierId;
    }
}
