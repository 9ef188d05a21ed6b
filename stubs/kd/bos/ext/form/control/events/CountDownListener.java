// Stand-in of the host platform.
package kd.bos.ext.form.control.events;

public interface CountDownListener {
    void onCountDownEnd(CountDownEvent e);
}
