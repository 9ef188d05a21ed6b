// Replacement of a shared purchasing library: works out a flow node's status for a project.
package kd.scm.pds.common.nodestatus;

public interface SrcNodeStatusHandler {
    void nodeStatusHandle(SrcNodeStatusContext context);
}
