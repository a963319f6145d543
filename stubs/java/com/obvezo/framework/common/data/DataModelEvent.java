/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.data;

/** Tells that the data model of a provider was set. */
public class DataModelEvent {
    private final DataModelProvider provider;

    public DataModelEvent(DataModelProvider provider) {
        this.provider = provider;
    }

    public DataModelProvider getDataModelProvider() {
        return provider;
    }
}
