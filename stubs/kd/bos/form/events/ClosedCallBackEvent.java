// Stand-in of the host platform.
package kd.bos.form.events;

import java.util.EventObject;

public class ClosedCallBackEvent extends EventObject {
    private final Object returnData;

    public ClosedCallBackEvent(String actionId, Object returnData) {
        super(actionId);
        this.returnData = returnData;
    }

    public String getActionId() {
        return (String) getSource();
    }

    public Object getReturnData() {
        return returnData;
    }
}
