/*
 * Holds the description of one model output as plain values fixed at construction (role, rule
 * feature type, target field, value, group and tag), each returned unchanged by its getter.
 * Extended values are not supported: each extended-value call reports nothing or discards its
 * input.
 */
package com.obvezo.rf.common;

import com.obvezo.framework.common.ExtendedValue;
import com.obvezo.framework.common.data.ModelOutputDescriptor;
import com.obvezo.framework.common.data.ModelOutputRole;
import com.obvezo.framework.common.data.RuleFeatureType;

import java.util.Iterator;

public class RFModelOutputDescriptor implements ModelOutputDescriptor {
	private ModelOutputRole fOutputRole = ModelOutputRole.unknown;
	private RuleFeatureType fRFType;
	private String fTarget;
	private Object fValue;
	private String fGroup;
	private String fTag;
	
	/**
	 * The constructor overwrites the unknown default of fOutputRole, so passing null as role
	 * leaves the role null.
	 */
	public RFModelOutputDescriptor(ModelOutputRole role, RuleFeatureType type, String target, Object value, String group, String tag)
	{
		this.fOutputRole = role;
		this.fRFType = type;
		this.fTarget = target;
		this.fValue = value;
		this.fGroup = group;
		this.fTag = tag;
	}

	@Override
	public boolean containsExtendedValue(ExtendedValue extendedValue) {
		return false;
	}

	@Override
	public Iterator<ExtendedValue> extendedValueTypes() {
		// Callers get null here rather than an empty iterator and must check before iterating.
		return null;
	}

	@Override
	public Object getExtendedValue(ExtendedValue extendedValue) {
		// Always null, which matches containsExtendedValue answering false for every key.
		return null;
	}

	@Override
	public String getGroupID() {
		return this.fGroup;
	}

	@Override
	public ModelOutputRole getModelOutputRole() {
		return this.fOutputRole;
	}

	@Override
	public RuleFeatureType getRuleFeatureType() {
		return this.fRFType;
	}

	@Override
	public String getTag() {
		return this.fTag;
	}

	@Override
	public String getTargetField() {
		return this.fTarget;
	}

	@Override
	public Object getValue() {
		return this.fValue;
	}

	@Override
	public void setExtendedValue(ExtendedValue extendedValue, Object value) {
		// extended values are not stored
	}

}
