// Replacement of the purchasing application's shared library (not to be had here): works out a flow node's status for a project.
package kd.scm.pds.common.nodestatus;

public interface SrcNodeStatusHandler {
    void nodeStatusHandle(SrcNodeStatusContext context);
}
