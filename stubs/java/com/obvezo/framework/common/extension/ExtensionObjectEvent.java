/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.extension;

/** An event that the host sends to every peer; the data is the peer that it concerns. */
public class ExtensionObjectEvent {
    private final ExtensionObjectEventType eventType;
    private final Object eventData;

    public ExtensionObjectEvent(ExtensionObjectEventType eventType, Object eventData) {
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public ExtensionObjectEventType getEventType() {
        return eventType;
    }

    public Object getEventData() {
        return eventData;
    }
}
