/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.data;

/** The rule feature of a model output; the peers name none. */
public enum RuleFeatureType {
}
