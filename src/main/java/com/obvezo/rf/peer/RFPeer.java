/*
 * Builds a Python script that calls modeler_rf.fit_rf and stores it in the extension object's
 * pythonbuild.build_syntax property, keeping the script in step with the input data model and the
 * node's property settings. initExtensionObject must run first: it stores the extension object and
 * registers this peer for data model and property set changes. Every data model change, each
 * qualifying property change and each serverPreExecution event aimed at this peer rebuilds the
 * whole script from scratch in generatePythonScript. The isRegression field is shared state:
 * dataModelChanged and generatePythonScript both set it from the target field's measurement, and
 * generatePythonScript reads it when filling in the template.
 */
package com.obvezo.rf.peer;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.DataModelEvent;
import com.obvezo.framework.common.data.DataModelListener;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.data.ValidValueType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.framework.common.extension.spi.PaswDataModelException;
import com.obvezo.rf.util.RFUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RFPeer extends RFBasePeer implements OutputDataModelProvider, DataModelListener {

    /**
     * Localized message keys whose texts are passed to the script as its messages dict;
     * getAllLocalMessage adds one definition per key, in this order.
     */
    private static String[] LOCAL_MESSAGES_KEYS = {
            "RFModel.LABEL",
            "partitionInfo.LABEL",
            "partitionField.LABEL",
            "partitionValue.LABEL",
            "partitionedDataSize.LABEL",
            "trainingData.LABEL",
            "split.LABEL",
            "total.LABEL",
            "oneHotEncoding.LABEL",
            "inputFields.LABEL",
            "modelParameters.LABEL",
            "noImage.LABEL",
            "noModel.LABEL",
            "PI.LABEL",
            "fieldNameOnGraphic",
            "fieldNameOriginal",
            "fieldNamesValuesForShort",
            "err_RF_modeling.MESSAGE",
            "err_referUndefined.MESSAGE",
            "err_referUndefined_part_shown.MESSAGE",
            "err_blankDataset.MESSAGE",
            "err_noModelGenerated.MESSAGE",
    };

    /**
     * Storage types whose partition values are written into the script unquoted; any other storage
     * type gets each value escaped and wrapped in single quotes by wrapPartitionValues.
     */
    private static StorageType[] NUMERIC_TYPES = {
            StorageType.date,
            StorageType.time,
            StorageType.timestamp,
            StorageType.integer,
            StorageType.real
    };

    private ExtensionObject extensionObject;
    /**
     * Name of the field with the partition role in the latest data model, or null when
     * dataModelChanged finds none; it is only updated from the second change event on.
     */
    private String partitionFieldName = null;
    /**
     * Data model seen at the previous change event; while it is null, dataModelChanged skips the
     * role scan, so the first event only records the model and builds the script.
     */
    private DataModel preDM = null;
    /**
     * True when the target field is continuous; it persists between calls, so a build that finds
     * no target reuses the previous value.
     */
    private Boolean isRegression = false;

    /**
     * Must run before any event handler, since every script build reads extensionObject; both
     * casts expect the framework to pass a FeatureImpl.
     */
    @Override
    public void initExtensionObject(ExtensionObject feature, Properties properties, ExtensionObjectContext context) {
        extensionObject = feature;
        ((FeatureImpl) feature).getInputDataModelProvider().addDataModelListener(this);
        ((FeatureImpl) feature).addPropertySetListener(this);
    }

    @Override
    public void onExtensionObjectEvent(ExtensionObjectEvent event) {
        switch (event.getEventType())
        {
            // Only a pre-execution event whose data is this very peer (identity comparison)
            // rebuilds the script, so the stored syntax matches the latest state right before the
            // server runs it.
            case serverPreExecution: {
                ExtensionObjectPeer peer = (ExtensionObjectPeer) event.getEventData();
                if (peer!= null && peer == this) {
                    generatePythonScript();
                }
               break;
            }
            default:
              break;
        }
    }

    /**
     * Each angle-bracket placeholder is filled by generatePythonScript with String.replace, which
     * substitutes every occurrence; lists and dicts are written with trailing commas, which Python
     * accepts, e.g. input_names=["age","income",].
     */
    private static String PYTEMPLATE = "import modeler_rf\r\n" +
            "modeler_rf.fit_rf(input_names=[<inputnames>], model_paras={<paras>}, " +
            "split_names=[<splitnames>], partition_field=<partitionfield>, target_name='<targetname>'," +
            "extreme_random=<extremerandom>," +
            "is_regression=<isregression>," +
            "hpo={<hpo>}, " +
            "messages={<messages>})\r\n";

    /**
     * Fills PYTEMPLATE in a fixed sequence: field roles first, then model parameters, the extreme
     * and regression flags, HPO settings and messages, and finally writes the result to
     * pythonbuild.build_syntax.
     */
    private void generatePythonScript() {
        String pyTempGenerated = PYTEMPLATE;
        Properties properties = extensionObject.getProperties();
        DataModel dm = ((FeatureImpl) extensionObject).getInputDataModelProvider().getDataModel();
        int count = dm.getFieldCount();
        int idx = 0;
        Field field = null;
        ArrayList<String> inputNames = new ArrayList<>();
        ArrayList<String> splitNames = new ArrayList<>();
        String targetName = "";
        String partitionName = "";
        StorageType partitionFieldStorage = StorageType.string;
        List<Object> partitionValues = null;
        // The first pass collects split fields and the partition field whatever the roleUse
        // setting; if several fields carry the partition role, the last one wins.
        for (idx=0; idx<count; idx++) {
            field = dm.getField(dm.getFieldName(idx));
            if (RFUtils.isSplit(field)) {
                splitNames.add(RFUtils.escapePython(field.getFieldName()));
            }
            else if (RFUtils.isPartition(field)) {
                partitionName = RFUtils.escapePython(field.getFieldName());
                partitionFieldStorage = field.getFieldStorage();
                partitionValues = getPartitionValues(field);
            }
        }
        // When roleUse is false, inputs and target come from the field roles in the data model;
        // when it is true, they come from the rf.InputFields and rf.TargetField properties.
        Boolean role_use = (Boolean) properties.getProperty("roleUse");
        if (!role_use) {
            for (idx=0; idx<count; idx++) {
                field = dm.getField(dm.getFieldName(idx));
                if (RFUtils.isInput(field)) {
                    inputNames.add(RFUtils.escapePython(field.getFieldName()));
                }
                else if (RFUtils.isTarget(field)) {
                    targetName = RFUtils.escapePython(field.getFieldName());
                    MeasurementType mtype = field.getFieldMeasurement();
                    if (MeasurementType.continuous == mtype) {
                        isRegression = true;
                    }
                    else {
                        isRegression = false;
                    }
                }
            }
        }
        else {
            for (String name: (ArrayList<String>) properties.getProperty("rf.InputFields")) {
                inputNames.add(RFUtils.escapePython(name));
            }
            // The target name stays unescaped until after the loop so it can be matched against
            // field names, ignoring case; only then is it escaped for Python.
            targetName = properties.getProperty("rf.TargetField").toString();
            for (idx=0; idx<count; idx++) {
                field = dm.getField(dm.getFieldName(idx));
                if (field.getFieldName().equalsIgnoreCase(targetName)) {
                    MeasurementType mtype = field.getFieldMeasurement();
                    if (MeasurementType.continuous == mtype) {
                        isRegression = true;
                    }
                    else {
                        isRegression = false;
                    }
                }
            }
            targetName = RFUtils.escapePython(targetName);
        }

        // Each name becomes a double-quoted item followed by a comma, e.g. a and b give "a","b",
        // and an empty list gives an empty string, so the template yields input_names=[].
        String inputNamesStr = "";
        for (String name: inputNames) {
            inputNamesStr += "\"" + name + "\",";
        }

        String splitNamesStr = "";
        for (String name: splitNames) {
            splitNamesStr += "\"" + name + "\",";
        }

        pyTempGenerated = pyTempGenerated.replace("<inputnames>", inputNamesStr);
        pyTempGenerated = pyTempGenerated.replace("<splitnames>", splitNamesStr);
        pyTempGenerated = pyTempGenerated.replace("<targetname>", targetName);

        // Without a partition field the script receives Python None; otherwise a tuple of the name
        // and its training, testing and validation values, e.g. ('P', ['a', 'b', 'c', ]) for a
        // string field with values a, b and c.
        String partitionField = "None";
        if (!partitionName.isEmpty()) {
            partitionField = wrapPartitionValues(partitionFieldStorage, partitionValues);
            partitionField = "(" + "'" + partitionName + "', [" + partitionField + "])";
        }

        pyTempGenerated = pyTempGenerated.replace("<partitionfield>", partitionField);

        CFEnum splitfeatures = (CFEnum) properties.getProperty("rf.splitfeatures");
        Integer numTrees = (Integer) properties.getProperty("rf.numTrees");
        Integer maxDepth = (Integer) properties.getProperty("rf.maxDepth");
        Boolean specifyMaxDepth = (Boolean) properties.getProperty("rf.specifyMaxDepth");
        Integer minChildLeaf = (Integer) properties.getProperty("rf.minChildLeaf");
        Boolean oobScore = (Boolean) properties.getProperty("rf.oobScore");
        Boolean bootstrap = (Boolean) properties.getProperty("rf.bootstrap");
        Boolean extreme = (Boolean) properties.getProperty("rf.extreme");
        Boolean useRandomSeed = (Boolean) properties.getProperty("rf.useRandomSeed");
        Integer randomseed = (Integer) properties.getProperty("rf.randomseed");

        // Model parameters form a dict body built through RFUtils; max_depth and random_state are
        // included only when their enabling flags are set, otherwise they are left out entirely.
        StringBuffer paras = new StringBuffer();
        RFUtils.addPara(paras, RFUtils.getDefinition("max_features", splitfeatures.getLabel()));
        RFUtils.addPara(paras, RFUtils.getDefinition("n_estimators", numTrees));
        if (specifyMaxDepth) {
            RFUtils.addPara(paras, RFUtils.getDefinition("max_depth", maxDepth));
        }
        if (useRandomSeed) {
            RFUtils.addPara(paras, RFUtils.getDefinition("random_state", randomseed));
        }
        RFUtils.addPara(paras, RFUtils.getDefinition("min_samples_leaf", minChildLeaf));
        RFUtils.addPara(paras, RFUtils.getDefinition("oob_score", oobScore));
        RFUtils.addPara(paras, RFUtils.getDefinition("bootstrap", bootstrap));

        if (extreme) {
            pyTempGenerated = pyTempGenerated.replace("<extremerandom>", "True");
        }
        else {
            pyTempGenerated = pyTempGenerated.replace("<extremerandom>", "False");
        }

        // isRegression holds the value set in this build, or the one from an earlier call when no
        // field matched the target.
        if (isRegression) {
            pyTempGenerated = pyTempGenerated.replace("<isregression>", "True");
        }
        else {
            pyTempGenerated = pyTempGenerated.replace("<isregression>", "False");
        }

        pyTempGenerated = pyTempGenerated.replace("<paras>", paras.toString());

        // HPO settings always include enable_hpo; the objective and limits are added only when it
        // is on, e.g.
        // 'enable_hpo':True,'target_objval':0.9,'max_iterations':10,'max_evaluations':50,.
        Boolean enable_hpo = (Boolean) properties.getProperty("rf.enable_hpo");
        String hpo = "'enable_hpo':" + (enable_hpo ? "True" : "False") + ",";
        if (enable_hpo) {
            Double target_objval = (Double) properties.getProperty("rf.target_objval");
            Integer max_iterations = (Integer) properties.getProperty("rf.max_iterations");
            Integer max_evaluations = (Integer) properties.getProperty("rf.max_evaluations");
            hpo += "'target_objval':" + target_objval + ",";
            hpo += "'max_iterations':" + max_iterations + ",";
            hpo += "'max_evaluations':" + max_evaluations + ",";
        }
        pyTempGenerated = pyTempGenerated.replace("<hpo>", hpo);

        pyTempGenerated = pyTempGenerated.replace("<messages>", getAllLocalMessage());
        extensionObject.setProperty("pythonbuild.build_syntax", pyTempGenerated);
    }

    /**
     * Builds the messages dict body: each key's localized text, fetched with no format arguments,
     * is escaped for Python and added under its key.
     */
    private String getAllLocalMessage(){
        StringBuffer msgs = new StringBuffer();
        for (String key:LOCAL_MESSAGES_KEYS){
            RFUtils.addPara(msgs, RFUtils.getDefinition(key,
                    RFUtils.escapePython(extensionObject.getLocalizedMessage(key, new Object[0]))));
        }
        return msgs.toString();
    }


    /**
     * Adds no operations, so this node leaves the output data model as it receives it.
     */
    @Override
    public List<DataModelOperation> getDataModelOperations(DataModel dataModel, Properties properties)
            throws PaswDataModelException {
        List<DataModelOperation> operations = new ArrayList<DataModelOperation>();
        return operations;
    }

    @Override
    public void dataModelChanged(DataModelEvent event) {

        if (preDM != null) {
            DataModel dm = event.getDataModelProvider().getDataModel();
            boolean partitionFlag = false; // whether a partition field was found
            // Scans every field: the target sets isRegression and refreshes the objective combo
            // box from its measurement, and the partition role records that field's name.
            for (int i = 0; i < dm.getFieldCount(); i++) {
                Field field = dm.getField(dm.getFieldName(i));
                if (field.getFieldRole().equals(RoleType.target)) {
                    MeasurementType mtype = field.getFieldMeasurement();
                    if (MeasurementType.continuous == mtype) {
                        isRegression = true;
                    }
                    else {
                        isRegression = false;
                    }
                    RFUtils.updateObjectiveComboBox(extensionObject, RFUtils.getFieldMeasureFromDM(mtype));
                    continue;
                }
                else if (field.getFieldRole().equals(RoleType.partition)) {
                    partitionFieldName = field.getFieldName();
                    partitionFlag = true;
                    continue;
                }
            }
            // Clears the stored partition name when the new model has no partition field, so a
            // removed partition is not remembered.
            if (!partitionFlag) {
                partitionFieldName = null;
            }
        }
        // Stores the model so later events run the scan, then rebuilds the script on every change,
        // the first included.
        preDM = event.getDataModelProvider().getDataModel();
        generatePythonScript();
    }

    @Override
    public void propertySetChanged(PropertySetEvent event) {
        // Only changes to this node's own properties count: a batch of more than one property or
        // one holding pasw.annotation_id always rebuilds, while a single-property change rebuilds
        // only for the listed model parameters; any other single change, such as rf.enable_hpo,
        // waits for the next rebuild.
        if (event.getSource().equals(extensionObject)) {
            if (event.getProperties().containsProperty("pasw.annotation_id")
                    || event.getProperties().size() > 1) {
                generatePythonScript();
            }
            else if (1 == event.getProperties().size() &&
                    (event.getProperties().containsProperty("rf.splitfeatures") ||
                            event.getProperties().containsProperty("rf.numTrees") ||
                            event.getProperties().containsProperty("rf.specifyMaxDepth") ||
                            event.getProperties().containsProperty("rf.maxDepth") ||
                            event.getProperties().containsProperty("rf.minChildLeaf") ||
                            event.getProperties().containsProperty("rf.bootstrap") ||
                            event.getProperties().containsProperty("rf.oobScore") ||
                            event.getProperties().containsProperty("rf.extreme") ||
                            event.getProperties().containsProperty("rf.useRandomSeed") ||
                            event.getProperties().containsProperty("rf.randomseed")
                    )) {
                generatePythonScript();
            }
        }
    }

    /**
     * Returns the training, testing and validation values in that fixed order, which is the order
     * the script receives them in.
     */
    private List<Object> getPartitionValues(Field field) {
        ArrayList<Object> values = new ArrayList<>();
        values.add(field.getValidValueDescriptor().getValidValue(ValidValueType.partitionTraining));
        values.add(field.getValidValueDescriptor().getValidValue(ValidValueType.partitionTesting));
        values.add(field.getValidValueDescriptor().getValidValue(ValidValueType.partitionValidation));
        return values;
    }

    /**
     * Appends each value followed by a comma and a space; non-numeric storage escapes and
     * single-quotes every value, e.g. string values A and B give 'A', 'B', while integers 1 and 2
     * give 1, 2, .
     */
    private String wrapPartitionValues(StorageType type, List<Object> partitionValues) {
        List<StorageType> types = Arrays.asList(NUMERIC_TYPES);
        boolean isNumeric = types.contains(type);
        String values = "";
        for (Object v: partitionValues) {
            if (!isNumeric) {
                v = RFUtils.escapePython(String.valueOf(v));
                v = "'" + v + "'";
            }
            values +=  v + ", ";
        }
        return values;
    }

}
