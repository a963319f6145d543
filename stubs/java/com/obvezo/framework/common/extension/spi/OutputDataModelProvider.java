/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.extension.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.data.DataModelOperation;

import java.util.List;

/** A peer that tells the host how its node changes the data model. */
public interface OutputDataModelProvider {
    List<DataModelOperation> getDataModelOperations(DataModel dataModel, Properties properties)
            throws PaswDataModelException;
}
