// Stand-in of the host platform.
package kd.bos.form.control.events;

public interface UploadListener {
}
