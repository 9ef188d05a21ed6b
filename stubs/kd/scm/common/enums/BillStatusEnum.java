// Replacement of the purchasing application's shared library (not to be had here): bill statuses.
package kd.scm.common.enums;

public enum BillStatusEnum {
    SAVE("A"), AUDIT("C");

    private final String val;

    BillStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
