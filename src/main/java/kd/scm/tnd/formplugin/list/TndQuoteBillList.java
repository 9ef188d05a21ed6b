/*
 * Drives the quote bill list. It hides the online bidding hall control outside the bidder context
 * and limits bidders to quote bills of confirmed projects. After a successful "viehall" operation,
 * it opens the online bidding page for the selected bill, reusing a cached page id when one
 * exists.
 */
package kd.scm.tnd.formplugin.list;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.scm.common.plugin.AbstractTndListPlugin;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.tnd.common.util.TndListFilterUtil;

/**
 * 报价单列表插件 kd.scm.tnd.formplugin.list.TndQuoteBillList
 *  
 */
public class TndQuoteBillList extends AbstractTndListPlugin {

	/**
	 * 页面数据绑定后处理
	 * 
	 * @param e
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		final String appId = getView().getFormShowParameter().getAppId();
		String userType = RequestContext.get().getUserType();

		// The control stays visible only when PdsCommonUtils.isTnd accepts the app id and user
		// type.
		if (!PdsCommonUtils.isTnd(appId, userType)) {
			getView().setVisible(Boolean.FALSE, "tblviehall");
		}
	}

	/**
	 * 投标方只显示已确认项目的报价单
	 * 
	 * @param e
	 */
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		final String appId = getView().getFormShowParameter().getAppId();
		String userType = RequestContext.get().getUserType();
		if (PdsCommonUtils.isTnd(appId, userType)) {
			List<Long> projectIds = TndListFilterUtil.getProjectByIsConfirm();
			// The filter is added to the list's other filters, so a bidder only sees bills whose
			// project is in the confirmed list.
			QFilter projectFilter = new QFilter("project", "in", projectIds);
			e.getQFilters().add(projectFilter);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		if (Objects.equals(operateKey, "viehall")) {
			// A failed operation opens nothing and shows no tip.
			if (!afterDoOperationEventArgs.getOperationResult().isSuccess()) {
				return;
			}

			Map<String, Object> paraMap = PdsVieHelper.getQuoteBillMap(ListSelectUtils.selectOne(getView()));
			if (paraMap != null) {
				// Assumes the parameter map always holds projectid and vieturns.
				String projectId = paraMap.get("projectid").toString();
				String vieturns = paraMap.get("vieturns").toString();
				// The pool key ends with project and round, for example "100_2", so the same
				// bidding round reuses its page; with no cached id the target is "".
				String targetPageId = PdsCommonUtils.object2String(
						PdsObjectPools.getInstance(
								PdsCommonUtils.getPageIdKey(getView(), "tnd_quotebill", projectId + '_' + vieturns)),
						"");
				OpenFormUtils.openDynamicPage(getView(), "tnd_vie_online", ShowType.MainNewTabPage, paraMap, null,
						targetPageId);
			} else {
				// Shown when no parameter map can be built for the selected row.
				getView().showTipNotification(ResManager.loadKDString("请选择有效的电子竞价项目。", "TndQuoteBillList_1",
						"scm-tnd-formplugin", new Object[0]));
			}
		}
	}
}
