/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.extension;

import com.obvezo.framework.common.extension.data.DataModelSupport;

public class FrameworkSessionSupport {
    private final DataModelSupport dataModelSupport = new DataModelSupport();

    public DataModelSupport getDataModelSupport() {
        return dataModelSupport;
    }
}
