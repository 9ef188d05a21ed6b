// Stand-in of the host platform.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent extends EventObject {
    private final MessageBoxResult result;

    public MessageBoxClosedEvent(String callBackId, MessageBoxResult result) {
        super(callBackId);
        this.result = result;
    }

    public String getCallBackId() {
        return (String) getSource();
    }

    public MessageBoxResult getResult() {
        return result;
    }
}
