/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.core.property;

import com.obvezo.framework.common.core.Properties;

import java.util.EventObject;

/** Tells that properties of the source changed; it holds only the changed ones. */
public class PropertySetEvent extends EventObject {
    private final Properties properties;

    public PropertySetEvent(Object source, Properties properties) {
        super(source);
        this.properties = properties;
    }

    public Properties getProperties() {
        return properties;
    }
}
