/*
 * Acts as a minimal peer that keeps a reference to its extension object between init and dispose.
 * It ignores every extension-object, data-model and property-set event it is notified of.
 * Subclasses can read extensionObject after initExtensionObject and must expect null once
 * disposeExtensionObject has run.
 */
package com.obvezo.rf.peer;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModelEvent;
import com.obvezo.framework.common.data.DataModelListener;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;

/**
 * Base peer for Feature objects.
 * 
 */
public class RFBasePeer 
	implements 
		ExtensionObjectPeer, 
		PropertySetListener, 
		DataModelListener
{

	/** The extension object. */
	protected ExtensionObject extensionObject = null;

	public void disposeExtensionObject() {
		extensionObject = null;
	}

	public void initExtensionObject(
			ExtensionObject extObj, 
			Properties props,
			ExtensionObjectContext aContext) {
		// The cast throws ClassCastException unless the object is a FeatureImpl; the properties
		// and context arguments are not kept.
		extensionObject = (FeatureImpl) extObj;
	}

	public void onExtensionObjectEvent(ExtensionObjectEvent event) {
		// do nothing
	}

	public void dataModelChanged(DataModelEvent event) {
		// do nothing
	}

	public void propertySetChanged(PropertySetEvent event) {
		// do nothing
	}

	
}
