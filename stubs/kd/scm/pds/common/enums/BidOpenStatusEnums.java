// Replacement of a shared purchasing library: a tender project's open statuses that end it.
package kd.scm.pds.common.enums;

public enum BidOpenStatusEnums {
    DECISION("E"), ARCHIVED("F"), TERMINATED("G");

    private final String value;

    BidOpenStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
