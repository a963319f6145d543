/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.extension;

public interface Feature extends ExtensionObject {
    Session getSession();
}
