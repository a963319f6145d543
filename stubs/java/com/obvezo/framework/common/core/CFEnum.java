/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.core;

/** The value of an enumerated setting. */
public class CFEnum {
    private final String label;

    public CFEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
