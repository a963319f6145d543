/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.extension.data;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;

public class DataModelSupport {
    /** The operation that gives a copy of its input with the field added under the name. */
    public DataModelOperation newAddField(String name, Field field) {
        return input -> {
            DataModel output = new DataModel(input);
            output.addField(name, field);
            return output;
        };
    }
}
