/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.extension.data;

import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.ModelOutputDescriptor;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.data.ValidValueDescriptor;

/** A field that a node or the host fills in. */
public class FieldBase implements Field {
    private final ValidValueDescriptor validValueDescriptor = new ValidValueDescriptor();
    private String fieldName;
    private StorageType storageType;
    private MeasurementType measurementType;
    private RoleType role = RoleType.none;
    private ModelOutputDescriptor modelOutputDescriptor;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public StorageType getFieldStorage() {
        return storageType;
    }

    public void setStorageType(StorageType storageType) {
        this.storageType = storageType;
    }

    public MeasurementType getFieldMeasurement() {
        return measurementType;
    }

    public void setMeasurementType(MeasurementType measurementType) {
        this.measurementType = measurementType;
    }

    public RoleType getFieldRole() {
        return role;
    }

    public void setFieldRole(RoleType role) {
        this.role = role;
    }

    public ValidValueDescriptor getValidValueDescriptor() {
        return validValueDescriptor;
    }

    public ModelOutputDescriptor getModelOutputDescriptor() {
        return modelOutputDescriptor;
    }

    public void setModelOutputDescriptor(ModelOutputDescriptor modelOutputDescriptor) {
        this.modelOutputDescriptor = modelOutputDescriptor;
    }
}
