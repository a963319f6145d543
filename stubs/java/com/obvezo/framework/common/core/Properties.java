/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Named values, in the order they were first set. */
public class Properties {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object getProperty(String name) {
        return values.get(name);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public int size() {
        return values.size();
    }

    public void setProperty(String name, Object value) {
        values.put(name, value);
    }

    public Set<String> getPropertyNames() {
        return values.keySet();
    }
}
