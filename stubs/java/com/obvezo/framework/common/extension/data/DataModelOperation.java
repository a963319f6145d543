/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.extension.data;

import com.obvezo.framework.common.data.DataModel;

/** A change that the host applies to the input data model to get the output data model. */
public interface DataModelOperation {
    DataModel apply(DataModel input);
}
