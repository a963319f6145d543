/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.extension;

/** Where the host creates an extension object. */
public interface ExtensionObjectContext {
}
