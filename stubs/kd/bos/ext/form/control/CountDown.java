// Stand-in of the host platform: a countdown control; the host ends it.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class CountDown extends Control {
    private final List<CountDownListener> listeners = new ArrayList<>();
    private int duration;

    public CountDown(String key, IFormView view) {
        super(key, view);
    }

    public void addCountDownListener(CountDownListener listener) {
        listeners.add(listener);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int seconds) {
        this.duration = seconds;
    }

    /**
     * Listeners run only when a caller invokes end() in this stub; the platform's control ends by
     * itself once its duration has elapsed.
     */
    public void end() {
        listeners.forEach(l -> l.onCountDownEnd(new CountDownEvent(this)));
    }
}
