// Stand-in of the host platform.
package kd.bos.entity.operate.result;

public class OperationResult {
    private final boolean success;
    private boolean showMessage = true;

    public OperationResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Stored but never read in this stub; on the platform this flag decides whether the
     * operation's message is shown.
     */
    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
