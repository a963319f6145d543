/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.data;

import com.obvezo.framework.common.ExtendedValue;

import java.util.Iterator;

/** Describes what a field added by a model holds. */
public interface ModelOutputDescriptor {
    boolean containsExtendedValue(ExtendedValue extendedValue);

    Iterator<ExtendedValue> extendedValueTypes();

    Object getExtendedValue(ExtendedValue extendedValue);

    String getGroupID();

    ModelOutputRole getModelOutputRole();

    RuleFeatureType getRuleFeatureType();

    String getTag();

    String getTargetField();

    Object getValue();

    void setExtendedValue(ExtendedValue extendedValue, Object value);
}
