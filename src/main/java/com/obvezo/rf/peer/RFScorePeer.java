/*
 * Builds a Python script that calls modeler_rf.predict_rf and stores it in
 * pythonapply.score_syntax, and declares the output fields that scoring adds to the data model.
 * The script is rebuilt on every data model change, every property change of any source, and on a
 * serverPreExecution event aimed at this peer. getDataModelOperations reads the target name,
 * measurement and storage from the Outputs container, picks unique names for the prediction field
 * and, for flag, nominal or ordinal targets, a confidence field, and stores those names for the
 * next script build. So the script carries the names from the latest getDataModelOperations call,
 * or the $R-CLASS and $RC-CLASS defaults before any such call.
 */
package com.obvezo.rf.peer;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.DataModelEvent;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.ModelOutputRole;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.DataModelSupport;
import com.obvezo.framework.common.extension.data.FieldBase;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.framework.common.extension.spi.PaswDataModelException;
import com.obvezo.rf.common.RFModelOutputDescriptor;
import com.obvezo.rf.util.RFUtils;

import java.util.ArrayList;
import java.util.List;

public class RFScorePeer extends RFBasePeer implements OutputDataModelProvider{
    private ExtensionObject extensionObject;
    /**
     * Target details parsed by getDataModelOperations; null until that method has found a
     * non-empty model string.
     */
    private StorageType targetStorage = null;
    private MeasurementType targetMeasurement = null;
    private String targetName = null;

    /**
     * Localized message keys passed to the scoring script's messages dict, one definition per key.
     */
    private static String[] LOCAL_MESSAGES_KEYS = {
              "err_referUndefined.MESSAGE",
            "err_referUndefined_part_shown.MESSAGE",
            "cancel_currentOperation.MESSAGE",
              "err_RF_modeling.MESSAGE"
    };

    /**
     * Default output field names, used until getDataModelOperations replaces them with unique
     * names.
     */
    private static String FIELD_RF_PREDICTOR = "$R-CLASS";
    private static String FIELD_RF_CONFIDENCE = "$RC-CLASS";

    /**
     * Names written into the scoring script; the confidence name is only replaced for flag,
     * nominal or ordinal targets, so other targets keep the default or an earlier value.
     */
    private String fieldNamePredictor = FIELD_RF_PREDICTOR;
    private String fieldNamePredictorConfidence = FIELD_RF_CONFIDENCE;

    /**
     * Both field names are escaped by buildScoringScript and go inside double quotes. Messages are
     * escaped by getAllLocalMessage.
     */
    private static String PYTEMPLATE = "import modeler_rf\r\n" +
            "modeler_rf.predict_rf(field_name_predictor=\"<fieldNamePredictor>\",field_name_confidence=\"<fieldNamePredictorConfidence>\",fast_score=<fastscore>,messages={<messages>})\r\n";

    /**
     * Must run before any event handler, since each script build reads extensionObject; both casts
     * expect a FeatureImpl.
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
            // rebuilds the script just before the server runs it.
            case serverPreExecution: {
                ExtensionObjectPeer peer = (ExtensionObjectPeer) event.getEventData();
                if (peer!= null && peer == this) {
                    buildScoringScript();
                }
               break;
            }
            default:
              break;
        }
    }


    @Override
    public void dataModelChanged(DataModelEvent event) {
        // Rebuilds whatever changed, so the script always carries the latest stored field names
        // and fast-score setting.
        buildScoringScript();

    }

    @Override
    public void propertySetChanged(PropertySetEvent event) {
        buildScoringScript();
    }

    /**
     * Escapes both field names and inserts them with the messages and fast-score flag into
     * PYTEMPLATE; the names are those last set by getDataModelOperations.
     */
    private void buildScoringScript() {
        String pyTempGenerated = PYTEMPLATE;
        Properties properties = extensionObject.getProperties();
        pyTempGenerated = pyTempGenerated.replace("<fieldNamePredictor>", RFUtils.escapePython(fieldNamePredictor));
        pyTempGenerated = pyTempGenerated.replace("<fieldNamePredictorConfidence>",
                RFUtils.escapePython(fieldNamePredictorConfidence));
        pyTempGenerated = pyTempGenerated.replace("<messages>", getAllLocalMessage());

        // Maps rf.fastScore to the Python literal True or False for fast_score.
        Boolean useFastScore = (Boolean) properties.getProperty("rf.fastScore");
        if ( useFastScore) {
            pyTempGenerated = pyTempGenerated.replace("<fastscore>", "True");
        }
        else {
            pyTempGenerated = pyTempGenerated.replace("<fastscore>", "False");
        }

        extensionObject.setProperty("pythonapply.score_syntax", pyTempGenerated);
    }

    @Override
    public List<DataModelOperation> getDataModelOperations(DataModel inputDataModel, Properties properties)
            throws PaswDataModelException {
        DataModelSupport dataModelSupport = ((Feature) extensionObject).getSession().getFrameworkSessionSupport().getDataModelSupport();
        List<DataModelOperation> operations = new ArrayList<DataModelOperation>();

        // An empty model string yields no output fields and leaves the target details and field
        // names at their previous values.
        String dataModelString = RFUtils.DataModelConToString(extensionObject.getContainer("Outputs"));
        if (dataModelString.equals("")) {
            return operations;
        }
        // The parsed array holds target name, measurement name and storage name in that order;
        // valueOf throws IllegalArgumentException unless the last two match enum constant names
        // exactly.
        String[] targetFieldInfo = RFUtils.parseDataModelFromModeling(dataModelString);
        targetName = targetFieldInfo[0];
        targetMeasurement = MeasurementType.valueOf(targetFieldInfo[1]);
        targetStorage = StorageType.valueOf(targetFieldInfo[2]);

        // Asks for names that don't clash with the input fields; the flag marks a continuous
        // target, index 0 is the prediction name and index 1 is read only for categorical targets.
        List<String> names = RFUtils.generateUniqueScoreFieldsName(inputDataModel, targetName,
                MeasurementType.continuous == targetMeasurement);

        FieldBase catInfoField = new FieldBase();
        fieldNamePredictor = names.get(0);
        catInfoField.setFieldName(fieldNamePredictor);
        // A continuous target's prediction is stored as real whatever the target's storage; other
        // targets keep it, e.g. a string nominal target yields a string prediction field.
        catInfoField.setStorageType(
                (MeasurementType.continuous == targetMeasurement ? StorageType.real : targetStorage));
        catInfoField.setMeasurementType(targetMeasurement);

        // set the model output descriptor
        RFModelOutputDescriptor rfmod = new RFModelOutputDescriptor(
                ModelOutputRole.predictedValue,
                null,
                targetName,
                null,
                names.get(0),
                null);
        catInfoField.setModelOutputDescriptor(rfmod);
        operations.add(dataModelSupport.newAddField(catInfoField.getFieldName(), catInfoField));

        // Only flag, nominal and ordinal targets get a second field holding the prediction
        // confidence, stored as continuous real and marked with the probability role.
        if (targetMeasurement.equals(MeasurementType.flag)
                || targetMeasurement.equals(MeasurementType.nominal)
                || targetMeasurement.equals(MeasurementType.ordinal))
        {
            FieldBase percentageField = new FieldBase();
            fieldNamePredictorConfidence = names.get(1);
            percentageField.setFieldName(fieldNamePredictorConfidence);
            percentageField.setStorageType(StorageType.real);
            percentageField.setMeasurementType(MeasurementType.continuous);
            // set the model output descriptor
            rfmod = new RFModelOutputDescriptor(
                    ModelOutputRole.probability,
                    null,
                    targetName,
                    null,
                    names.get(1),
                    null);
            percentageField.setModelOutputDescriptor(rfmod);
            operations.add(dataModelSupport.newAddField(percentageField.getFieldName(), percentageField));
        }
        return operations;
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
}
