// Replacement of a shared purchasing library: what the node status handlers of a project work on.
package kd.scm.pds.common.nodestatus;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class SrcNodeStatusContext {
    private long projectId;
    private List<SrcNodeStatusData> nodeList;
    private DynamicObject nodeObj;
    private int nodeSeq;
    private List<Long> supplierList;
    private String supplierType;
    private boolean confirm;

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public List<SrcNodeStatusData> getNodeList() {
        return nodeList;
    }

    public void setNodeList(List<SrcNodeStatusData> nodeList) {
        this.nodeList = nodeList;
    }

    public DynamicObject getNodeObj() {
        return nodeObj;
    }

    public void setNodeObj(DynamicObject nodeObj) {
        this.nodeObj = nodeObj;
    }

    public int getNodeSeq() {
        return nodeSeq;
    }

    public void setNodeSeq(int nodeSeq) {
        this.nodeSeq = nodeSeq;
    }

    public List<Long> getSupplierList() {
        return supplierList;
    }

    public void setSupplierList(List<Long> supplierList) {
        this.supplierList = supplierList;
    }

    public void setSupplierType(String supplierType) {
        this.supplierType = supplierType;
    }

    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }
}
