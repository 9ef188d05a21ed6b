// Stand-in of the host platform.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
