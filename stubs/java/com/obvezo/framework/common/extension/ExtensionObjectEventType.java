/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.extension;

public enum ExtensionObjectEventType {
    /** Sent just before the host runs a node on the server. */
    serverPreExecution
}
