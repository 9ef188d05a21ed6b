// Stand-in of the host platform.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.operate.result.OperationResult;

public class AfterDoOperationEventArgs extends EventObject {
    private final OperationResult result;

    public AfterDoOperationEventArgs(String operateKey, OperationResult result) {
        super(operateKey);
        this.result = result;
    }

    public String getOperateKey() {
        return (String) getSource();
    }

    public OperationResult getOperationResult() {
        return result;
    }
}
