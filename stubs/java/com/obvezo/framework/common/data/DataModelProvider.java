/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.data;

import java.util.ArrayList;
import java.util.List;

/** Holds a data model and tells every listener when a new one is set. */
public class DataModelProvider {
    private final List<DataModelListener> listeners = new ArrayList<>();
    private DataModel dataModel;

    public DataModel getDataModel() {
        return dataModel;
    }

    public void addDataModelListener(DataModelListener listener) {
        listeners.add(listener);
    }

    public void setDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
        DataModelEvent event = new DataModelEvent(this);
        for (DataModelListener listener : listeners) {
            listener.dataModelChanged(event);
        }
    }
}
