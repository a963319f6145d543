/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.data;

/** The role of a field; none for a field with no role. */
public enum RoleType {
    input, target, split, partition, none
}
