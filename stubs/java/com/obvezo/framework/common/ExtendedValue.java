/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common;

/** A kind of extended value that a model output may carry. */
public interface ExtendedValue {
}
