/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.core.property;

public interface PropertySetListener {
    void propertySetChanged(PropertySetEvent event);
}
