/*
 * Checks the fit script that RFPeer writes into the node's pythonbuild.build_syntax setting. Each
 * test makes a node object with ExtensionHost.newFeature, whose name=value settings override the
 * defaults. Host.start then initialises the peer and sets the input data model from field strings
 * of the form name storage measure role. The tests cover how roles and settings become fit_rf
 * arguments, and which changes make the peer rebuild the script.
 */
package com.obvezo.rf.peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvezo.core.extension.ExtensionHost;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.ExtensionObjectEventType;
import com.obvezo.rf.Host;

import org.junit.Test;

public class RFPeerTest {

    private static String script(FeatureImpl feature) {
        return (String) feature.getProperties().getProperty("pythonbuild.build_syntax");
    }

    /**
     * Reads the script straight after Host.start with no pre-execution event, so the tests that
     * use it expect the script to exist once the input data model is set.
     */
    private static String build(String[] settings, String... fields) throws Exception {
        FeatureImpl feature = ExtensionHost.newFeature(settings);
        Host.start(new RFPeer(), feature, fields);
        return script(feature);
    }

    @Test
    public void buildsFitCallFromRolesAndSettings() throws Exception {
        FeatureImpl feature = ExtensionHost.newFeature();
        RFPeer peer = Host.start(new RFPeer(), feature, "A integer continuous input", "B string nominal input",
                "S string flag split", "P string nominal partition training=\"1_T\" testing=\"2_E\" validation=\"3_V\"",
                "T string nominal target");
        ExtensionHost.preExecute(peer);
        // With default settings, max_depth and random_state are absent because their switches are
        // off. Inputs keep field order, the string partition values are quoted, and the nominal
        // target T gives is_regression=False.
        assertTrue(script(feature), script(feature).startsWith("import modeler_rf\r\nmodeler_rf.fit_rf("
                + "input_names=[\"A\",\"B\",], model_paras={\"max_features\" : \"auto\",\"n_estimators\" : 10,"
                + "\"min_samples_leaf\" : 1,\"oob_score\" : False,\"bootstrap\" : True,}, split_names=[\"S\",], "
                + "partition_field=('P', ['1_T', '2_E', '3_V', ]), target_name='T',extreme_random=False,"
                + "is_regression=False,hpo={'enable_hpo':False,}, messages={\"RFModel.LABEL\" : \"Random Forest Model\","));
        assertTrue(script(feature).contains("\"err_noModelGenerated.MESSAGE\" : \"No model was generated.\",})"));
        // For an empty data model the build peer returns no data model operations.
        assertTrue(peer.getDataModelOperations(Host.dataModel(), feature.getProperties()).isEmpty());
    }

    @Test
    public void continuousTargetIsRegression() throws Exception {
        assertTrue(build(new String[0], "A real continuous input", "T real continuous target")
                .contains("is_regression=True"));
    }

    @Test
    public void roleUseTakesInputsAndTargetFromSettings() throws Exception {
        // With roleUse on, inputs and target come from rf.InputFields and rf.TargetField: B\" is
        // written as B\\\" inside double quotes and o'a as o\'a inside single quotes. Regression
        // is expected although the role target C is nominal.
        String script = build(new String[] {"roleUse=true", "rf.InputFields=B\\\"", "rf.TargetField=o'a"},
                "O'A real continuous input", "B string nominal input", "C string nominal target");
        assertTrue(script, script.contains("input_names=[\"B\\\\\\\"\",]"));
        assertTrue(script, script.contains("target_name='o\\'a'") && script.contains("is_regression=True"));
    }

    @Test
    public void numericPartitionIsBareAndUnknownStorageInputIsLeftOut() throws Exception {
        // U has unknown storage and is left out of input_names, and the integer partition's values
        // are written unquoted.
        String script = build(new String[0], "A real continuous input", "U unknown continuous input",
                "P integer nominal partition training=\"1\" testing=\"2\" validation=\"3\"", "T string flag target");
        assertTrue(script, script.contains("input_names=[\"A\",]"));
        assertTrue(script, script.contains("partition_field=('P', [1, 2, 3, ])"));
    }

    @Test
    public void switchesAddTheirEntries() throws Exception {
        FeatureImpl feature = ExtensionHost.newFeature();
        Host.start(new RFPeer(), feature, "A real continuous input", "T string flag target");
        Properties switches = new Properties();
        switches.setProperty("rf.specifyMaxDepth", true);
        switches.setProperty("rf.useRandomSeed", true);
        switches.setProperty("rf.enable_hpo", true);
        // max_depth and random_state take the defaults 10 and 1 and sit between n_estimators and
        // min_samples_leaf. Because hpo changed in the same call as these model switches, it shows
        // as enabled without a pre-execution event.
        feature.setProperties(switches);
        assertTrue(script(feature), script(feature).contains("\"n_estimators\" : 10,\"max_depth\" : 10,"
                + "\"random_state\" : 1,\"min_samples_leaf\""));
        assertTrue(script(feature), script(feature).contains("hpo={'enable_hpo':True,'target_objval':1.0,"
                + "'max_iterations':1000,'max_evaluations':300,}"));
    }

    @Test
    public void rebuildsOnModelParameterAndOnOwnPreExecutionOnly() throws Exception {
        FeatureImpl feature = ExtensionHost.newFeature();
        RFPeer peer = Host.start(new RFPeer(), feature, "A real continuous input", "T string flag target");
        // Changing the tree count alone rebuilds the script at once.
        feature.setProperty("rf.numTrees", 50);
        assertTrue(script(feature), script(feature).contains("\"n_estimators\" : 50,"));
        feature.setProperty("rf.enable_hpo", true);
        String before = script(feature);
        // The hpo change alone did not rebuild the script, and a pre-execution event from a
        // different RFPeer leaves it unchanged too.
        peer.onExtensionObjectEvent(new ExtensionObjectEvent(ExtensionObjectEventType.serverPreExecution, new RFPeer()));
        assertEquals(before, script(feature));
        assertFalse(before.contains("'enable_hpo':True"));
        // Only the peer's own pre-execution event picks up the hpo setting.
        ExtensionHost.preExecute(peer);
        assertTrue(script(feature).contains("'enable_hpo':True"));
    }
}
