/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.data;

public enum ValidValueType {
    partitionTraining, partitionTesting, partitionValidation
}
