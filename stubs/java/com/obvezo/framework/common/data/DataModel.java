/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The fields of a data source, in order, each under its name. */
public class DataModel {
    private final Map<String, Field> fields = new LinkedHashMap<>();

    public DataModel() {
    }

    public DataModel(DataModel source) {
        fields.putAll(source.fields);
    }

    public void addField(String name, Field field) {
        fields.put(name, field);
    }

    public int getFieldCount() {
        return fields.size();
    }

    public String getFieldName(int index) {
        return new ArrayList<>(fields.keySet()).get(index);
    }

    public Field getField(String name) {
        return fields.get(name);
    }
}
