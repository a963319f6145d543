/*
 * Checks RFScorePeer, the apply node. It tests which fields the peer adds for the model whose data
 * model file sits in the Outputs container under RFUtils.RF_DATAMODEL. It also tests the
 * predict_rf script the peer writes to pythonapply.score_syntax on a pre-execution event. Model
 * and input fields are given as in Host: name storage measure role.
 */
package com.obvezo.rf.peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvezo.core.extension.ExtensionHost;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.FieldBase;
import com.obvezo.rf.Host;
import com.obvezo.rf.util.RFUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RFScorePeerTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with a fresh node object and
     * peer.
     */
    private final FeatureImpl feature = ExtensionHost.newFeature();
    private final RFScorePeer peer = new RFScorePeer();

    /** The fields that the apply node adds to the input fields, with the model's fields in Outputs. */
    private List<String> addedFields(String[] model, String... input) throws Exception {
        // With no model fields, nothing is put in Outputs.
        if (model.length > 0) {
            feature.getContainer("Outputs").put(RFUtils.RF_DATAMODEL, Host.dataModelFile(model));
        }
        Host.start(peer, feature, input);
        DataModel dataModel = feature.getInputDataModelProvider().getDataModel();
        List<String> added = new ArrayList<>();
        for (DataModelOperation operation : peer.getDataModelOperations(dataModel, feature.getProperties())) {
            // Each operation is applied to an empty data model, so the field it adds is the first
            // one, and the list keeps the operations' order.
            DataModel output = operation.apply(new DataModel());
            FieldBase field = (FieldBase) output.getField(output.getFieldName(0));
            added.add(field.getFieldName() + " " + field.getFieldStorage() + " " + field.getFieldMeasurement() + " "
                    + field.getModelOutputDescriptor().getModelOutputRole());
        }
        return added;
    }

    private String script() {
        ExtensionHost.preExecute(peer);
        return (String) feature.getProperties().getProperty("pythonapply.score_syntax");
    }

    @Test
    public void addsPredictionAndConfidenceAndNamesThemInPredictCall() throws Exception {
        String[] model = {"A real continuous input", "T integer nominal target"};
        // A nominal target T gives a prediction with the target's integer storage and a real
        // continuous confidence, named $R-T and $RC-T.
        assertEquals("[$R-T integer nominal predictedValue, $RC-T real continuous probability]",
                addedFields(model, "A real continuous input").toString());
        assertEquals("import modeler_rf\r\nmodeler_rf.predict_rf(field_name_predictor=\"$R-T\","
                + "field_name_confidence=\"$RC-T\",fast_score=False,messages={\"err_referUndefined.MESSAGE\" : "
                + "\"A referenced field is undefined.\",\"err_referUndefined_part_shown.MESSAGE\" : \"Referenced "
                + "fields are undefined; only some are shown.\",\"cancel_currentOperation.MESSAGE\" : \"The current "
                + "operation was cancelled.\",\"err_RF_modeling.MESSAGE\" : \"Random forest modeling failed.\",})\r\n",
                script());
    }

    @Test
    public void continuousTargetGivesOneRealField() throws Exception {
        // The XML entity makes the target name T"; a continuous target gives a single real
        // prediction even though the target's storage is integer, and the quote is escaped in the
        // script.
        assertEquals("[$RL-T\" real continuous predictedValue]",
                addedFields(new String[] {"T&quot; integer continuous target"}).toString());
        assertTrue(script(), script().contains("field_name_predictor=\"$RL-T\\\"\","));
    }

    @Test
    public void namesInInputAreNumbered() throws Exception {
        // Both new names take one suffix: none clashes with $R-T and 1 with $RC1-T, so both get 2.
        assertEquals("[$R2-T string flag predictedValue, $RC2-T real continuous probability]",
                addedFields(new String[] {"T string flag target"}, "$R-T string flag none", "$RC1-T real continuous none")
                        .toString());
    }

    @Test
    public void emptyOutputsAddsNoField() throws Exception {
        assertTrue(addedFields(new String[0], "A real continuous input").isEmpty());
    }

    @Test
    public void fastScoreSetting() throws Exception {
        // Only starts the peer with no model or inputs; the fast score setting, changed after
        // start, shows up in the script built on pre-execution.
        addedFields(new String[0]);
        feature.setProperty("rf.fastScore", true);
        assertTrue(script().contains("fast_score=True"));
    }
}
