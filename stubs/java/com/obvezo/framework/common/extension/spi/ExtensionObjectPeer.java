/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.extension.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;

/** The extension's own side of a node: the host creates it, initialises it and sends it events. */
public interface ExtensionObjectPeer {
    void initExtensionObject(ExtensionObject extObj, Properties props, ExtensionObjectContext aContext);

    void disposeExtensionObject();

    void onExtensionObjectEvent(ExtensionObjectEvent event);
}
