/*
 * Fills the to-do, done and closed task columns of bid project list rows. handleNodeStatus gives
 * fixed labels to rows whose open status is decision, archived or terminated, and passes the rest
 * to getNodeStatusByThreads. That method splits them into chunks and runs getNodeStatus for each
 * chunk on the shared pool, waiting for all of them. Each chunk queries its projects and loads the
 * cached flow nodes from getBizNodes. It runs one node status handler per node into a context per
 * project, then turns the contexts into column text.
 */
package kd.scm.tnd.formplugin.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusData;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandlerFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.tnd.common.util.TndListFilterUtil;

/**
 * 投标项目列表 - 流程状态列处理 kd.scm.tnd.formplugin.list.TndProjectListHandler
 *  
 */
public class TndProjectListHandler implements IExtendPlugin {

	private static final long serialVersionUID = 1L;

	/**
	 * 节点状态计算线程池
	 */
	private static ExecutorService threadPool = ThreadPools.newCachedExecutorService("TndProjectListHandler",
			10, 50);

	/**
	 * Returns the same collection it was given; rows in a final state never reach the node status
	 * computation.
	 */
	public DynamicObjectCollection handleNodeStatus(DynamicObjectCollection rows) {
		DynamicObjectCollection todoRows = new DynamicObjectCollection();
		for (DynamicObject row : rows) {
			String openStatus = row.getString("openstatus");
			if (BidOpenStatusEnums.DECISION.getValue().equals(openStatus)) {
				row.set("todotask", "--");
				row.set("donetask", ResManager.loadKDString("已定标", "TndProjectListHandler_0", "scm-tnd-formplugin"));
			} else if (BidOpenStatusEnums.ARCHIVED.getValue().equals(openStatus)) {
				row.set("todotask", "--");
				row.set("donetask", ResManager.loadKDString("已归档", "TndProjectListHandler_1", "scm-tnd-formplugin"));
			} else if (BidOpenStatusEnums.TERMINATED.getValue().equals(openStatus)) {
				row.set("todotask", "--");
				// A terminated project shows its label in closetask, not donetask.
				row.set("closetask", ResManager.loadKDString("已终止", "TndProjectListHandler_2", "scm-tnd-formplugin"));
			} else {
				todoRows.add(row);
			}

		}
		// Skipping when empty matters because getNodeStatusByThreads reads the row type from its
		// first row.
		if (todoRows.size() > 0) {
			getNodeStatusByThreads(todoRows);
		}
		return rows;
	}

	private void getNodeStatusByThreads(DynamicObjectCollection rows) {
		// Each sublist becomes one asynchronous task, so one slow chunk does not hold up the
		// others.
		List<List<DynamicObject>> splitList = PdsCommonUtils.splitList(rows, 10);
		CompletableFuture<?>[] futures = new CompletableFuture[splitList.size()];
		for (int i = 0; i < splitList.size(); i++) {
			// The sublist collection takes the row type of the first row, which the caller's size
			// check guarantees exists.
			DynamicObjectCollection splitRows = new DynamicObjectCollection(rows.get(0).getDynamicObjectType(), null,
					splitList.get(i));
			futures[i] = CompletableFuture.runAsync(() -> getNodeStatus(splitRows), threadPool);
		}
		try {
			// Waits at most 60 seconds for all chunks; a timeout, an interrupt or a failure in any
			// chunk cancels every future, restores the interrupt flag when needed, and rethrows as
			// IllegalStateException.
			CompletableFuture.allOf(futures).get(60, TimeUnit.SECONDS);
		} catch (Exception e) {
			Arrays.stream(futures).forEach(f -> f.cancel(true));
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			throw new IllegalStateException(e);
		}
	}

	private void getNodeStatus(DynamicObjectCollection rows) {
		Set<Long> projectIds = rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
		QFilter qfilter = new QFilter("id", "in", projectIds);
		String selectFields = "id,tendertype,srctypeid.isneedinvite,srctypeid.id,isneedinvite";
		// A single query covers the whole chunk. Projects it does not return get no context, so
		// their task columns keep earlier values.
		DynamicObjectCollection projectObjs = QueryServiceHelper.query("tnd_project", selectFields, qfilter.toArray());
		if (null == projectObjs || projectObjs.size() == 0) {
			return;
		}
		// Local to this chunk, so no state is shared between pool threads.
		Map<Long, SrcNodeStatusContext> nodeStatusMap = new HashMap<>(projectObjs.size());
		for (DynamicObject projectObj : projectObjs) {
			getProjectNodeStatus(projectObj, nodeStatusMap);
		}
		setTaskStatusInfo(rows, nodeStatusMap);
	}

	private void getProjectNodeStatus(DynamicObject projectObj, Map<Long, SrcNodeStatusContext> nodeStatusMap) {
		List<DynamicObject> bizNodes = this.getBizNodes(projectObj);
		if (null == bizNodes || bizNodes.size() == 0) {
			return;
		}
		// 项目或者流程配置多次查询，可以改成一次查询
		SrcNodeStatusContext context = createNodeStatusContext();
		// Each project gets a fresh context and node list, so results from one project never mix
		// into another.
		context.setProjectId(projectObj.getLong("id"));
		context.setNodeList(new ArrayList<>());

		// Runs before the node loop, so whatever it sets on the context is seen by every node
		// handler.
		TndListFilterUtil.isConfirm(projectObj, context);

		// 逐个节点设置当前节点和序号后处理节点状态
		int index = 0;
		for (DynamicObject bizNode : bizNodes) {
			context.setNodeObj(bizNode);
			// Sequence numbers start at 0. The index still advances when no handler exists, so the
			// sequence always matches the node's position in the flow.
			context.setNodeSeq(index);
			SrcNodeStatusHandler nodeHandler = SrcNodeStatusHandlerFactory.getStrategyInstance(context);
			if (nodeHandler != null) {
				nodeHandler.nodeStatusHandle(context);
			}
			index++;
		}
		nodeStatusMap.put(projectObj.getLong("id"), context);
	}

	public List<DynamicObject> getBizNodes(DynamicObject projectObj) {
		// Uses "1" as the default when the project has no tender type.
		String tendertype = PdsCommonUtils.object2String(projectObj.get("tendertype"), "1");

		boolean isNeedInvite = projectObj.getBoolean("srctypeid.isneedinvite");

		if (!isNeedInvite) {
			// Falls back to the project's own field when the source type does not require
			// invitation.
			isNeedInvite = "2".equals(projectObj.getString("isneedinvite"));
		}

		/* 通过供应商身份及招标类型查询流程配置 */
		QFilter srctypeFilter = new QFilter("issupplier", "=", '1');
		srctypeFilter.and("tendertype", "=", tendertype);

		StringBuilder key = new StringBuilder();
		// Key example: tender type 1 without invitation gives
		// "TndProjectListHandler|pds_flowconfig|1|0". The cached list is shared by all callers and
		// threads, so it must not be modified.
		key.append(TndProjectListHandler.class.getSimpleName()).append('|').append("pds_flowconfig").append('|')
				.append(tendertype).append('|').append(isNeedInvite ? 1 : 0);
		List<DynamicObject> bizNodeList = (List<DynamicObject>) PdsObjectPools.getInstance(key.toString());
		if (null != bizNodeList) {
			return bizNodeList;
		}
		// 获取供应商身份对应的流程配置
		DynamicObject flowConfigRow = QueryServiceHelper.queryOne("pds_flowconfig", "id", srctypeFilter.toArray());
		if (null == flowConfigRow) {
			// Null results are not cached, so a missing configuration is queried again on every
			// call.
			return null;
		}
		DynamicObject flowConfigObj = BusinessDataServiceHelper.loadSingle(flowConfigRow.getLong("id"), "pds_flowconfig");
		DynamicObjectCollection bizNodes = flowConfigObj.getDynamicObjectCollection("entrynode");
		if (null == bizNodes || bizNodes.size() == 0) {
			return null;
		}

		if (isNeedInvite) {
			bizNodeList = bizNodes;
		} else {
			// Without invitation, nodes whose biznode.number is "34" are dropped from the flow.
			bizNodeList = bizNodes.stream().filter(e -> !e.getString("biznode.number").equals("34"))
					.collect(Collectors.toList());
		}
		PdsObjectPools.putInstance(key.toString(), bizNodeList);
		return bizNodeList;
	}

	/**
	 *
	 * @param bizStatusSet
	 * @param isTodoTask   true-待办任务，false-已办、终止任务
	 * @return
	 */
	public String getTaskNameByBizStatus(SrcNodeStatusContext context, List<String> bizStatusSet, boolean isTodoTask) {
		// Keeps only the node results whose business status is in bizStatusSet, in node order.
		List<SrcNodeStatusData> tasks = context.getNodeList().stream()
				.filter(e -> bizStatusSet.contains(e.getBizStatus())).collect(Collectors.toList());
		if (null == tasks || tasks.size() == 0) {
			if (isTodoTask) {
				// An empty to-do column is blank, while the done and closed columns show "--".
				return "";
			}
			return "--";
		}
		StringBuilder sb = new StringBuilder();
		for (SrcNodeStatusData task : tasks) {
			// 待办任务带上业务单据标识+id，用于解析跳转的业务单据
			if (isTodoTask) {
				sb.append(task.getEntityName()).append('|').append(task.getBillId());
			} else {
				sb.append(task.getNodeName());
			}
			sb.append(',');
		}
		// Drops the trailing comma: two to-do tasks give "e1|5,e2|7," and become "e1|5,e2|7".
		return sb.substring(0, sb.toString().lastIndexOf(','));
	}

	private void setTaskStatusInfo(DynamicObjectCollection rows, Map<Long, SrcNodeStatusContext> nodeStatusMap) {
		for (DynamicObject row : rows) {
			// The row primary key matches the project id that keys the map.
			SrcNodeStatusContext context = nodeStatusMap.get(PdsCommonUtils.object2Long(row.getPkValue()));
			if (null != context) {
				// 待办任务
				String todoTask = this.getTaskNameByBizStatus(context, Arrays.asList("A", "B"), true);
				row.set("todotask", todoTask);
				// 已办任务
				String doneTask = this.getTaskNameByBizStatus(context, Collections.singletonList("C"), false);
				row.set("donetask", doneTask);
				// 关闭任务
				String closeTask = this.getTaskNameByBizStatus(context, Arrays.asList("D", "E"), false);
				row.set("closetask", closeTask);
			}
		}
	}

	private SrcNodeStatusContext createNodeStatusContext() {
		SrcNodeStatusContext context = new SrcNodeStatusContext();
		// Runs once per project, so each context carries the supplier list of the current user's
		// business partner.
		List<Long> supplierList = PdsCommonUtils.getSupplierByUserOfBizPartner();
		context.setSupplierList(supplierList);
		context.setSupplierType("bd_supplier");
		return context;
	}
}
