/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.data;

import java.util.EnumMap;
import java.util.Map;

/** The valid values of a field, such as the training, testing and validation values of a partition. */
public class ValidValueDescriptor {
    private final Map<ValidValueType, Object> values = new EnumMap<>(ValidValueType.class);

    public Object getValidValue(ValidValueType type) {
        return values.get(type);
    }

    public void setValidValue(ValidValueType type, Object value) {
        values.put(type, value);
    }
}
