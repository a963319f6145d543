/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.extension;

import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Properties;

/** A node that the host shows and runs; its peer builds what the node does. */
public interface ExtensionObject {
    Properties getProperties();

    void setProperty(String name, Object value);

    String getLocalizedMessage(String key, Object[] args);

    Container getContainer(String name);
}
