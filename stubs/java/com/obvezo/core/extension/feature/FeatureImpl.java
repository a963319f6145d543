/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.core.extension.feature;

import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModelProvider;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.Session;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

/** The host's object for one node: its settings, containers, input data model and messages. */
public class FeatureImpl implements Feature {
    private final ResourceBundle messages;
    private final Properties properties = new Properties();
    private final Map<String, Container> containers = new HashMap<>();
    private final DataModelProvider inputDataModelProvider = new DataModelProvider();
    private final Session session = new Session();
    private final List<PropertySetListener> listeners = new ArrayList<>();

    /** messages: the extension's resource bundle. */
    public FeatureImpl(ResourceBundle messages) {
        this.messages = messages;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperty(String name, Object value) {
        Properties values = new Properties();
        values.setProperty(name, value);
        setProperties(values);
    }

    /** Sets every value and tells the listeners once, with the values that changed. */
    public void setProperties(Properties values) {
        Properties changed = new Properties();
        for (String name : values.getPropertyNames()) {
            Object value = values.getProperty(name);
            if (!Objects.equals(value, properties.getProperty(name))) {
                properties.setProperty(name, value);
                changed.setProperty(name, value);
            }
        }
        if (changed.size() > 0) {
            PropertySetEvent event = new PropertySetEvent(this, changed);
            for (PropertySetListener listener : new ArrayList<>(listeners)) {
                listener.propertySetChanged(event);
            }
        }
    }

    public void addPropertySetListener(PropertySetListener listener) {
        listeners.add(listener);
    }

    public String getLocalizedMessage(String key, Object[] args) {
        return MessageFormat.format(messages.getString(key), args);
    }

    /** The container of that name, empty until something is put in it. */
    public Container getContainer(String name) {
        return containers.computeIfAbsent(name, n -> new Container());
    }

    public DataModelProvider getInputDataModelProvider() {
        return inputDataModelProvider;
    }

    public Session getSession() {
        return session;
    }
}
