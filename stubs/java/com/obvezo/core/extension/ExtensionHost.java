/* Stand-in for the host: plays its part for the build node and the apply node, and no more. */
package com.obvezo.core.extension;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.data.ValidValueType;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.ExtensionObjectEventType;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.FieldBase;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.rf.common.ScoreScriptObject;
import com.obvezo.rf.peer.RFPeer;
import com.obvezo.rf.peer.RFScorePeer;
import com.obvezo.rf.util.RFUtils;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs both nodes on a data model file: java com.obvezo.core.extension.ExtensionHost FILE [name=value ...]
 */
public class ExtensionHost {

    /** The nodes' settings and their defaults; a name=value argument is parsed to its default's type. */
    private static final Object[] DEFAULTS = {
            "roleUse", false, "rf.InputFields", new ArrayList<String>(), "rf.TargetField", "",
            "rf.splitfeatures", new CFEnum("auto"), "rf.numTrees", 10, "rf.specifyMaxDepth", false,
            "rf.maxDepth", 10, "rf.minChildLeaf", 1, "rf.oobScore", false, "rf.bootstrap", true,
            "rf.extreme", false, "rf.useRandomSeed", false, "rf.randomseed", 1, "rf.enable_hpo", false,
            "rf.target_objval", 1.0, "rf.max_iterations", 1000, "rf.max_evaluations", 300, "rf.fastScore", false,
    };

    public static void main(String[] args) throws Exception {
        byte[] file = Files.readAllBytes(Paths.get(args[0]));
        String[] settings = Arrays.copyOfRange(args, 1, args.length);

        FeatureImpl buildFeature = newFeature(settings);
        RFPeer buildPeer = new RFPeer();
        buildPeer.initExtensionObject(buildFeature, buildFeature.getProperties(), null);
        buildFeature.getInputDataModelProvider().setDataModel(readDataModel(file));
        preExecute(buildPeer);
        System.out.println("== pythonbuild.build_syntax ==");
        System.out.println(buildFeature.getProperties().getProperty("pythonbuild.build_syntax"));

        FeatureImpl applyFeature = newFeature(settings);
        applyFeature.getContainer("Outputs").put(RFUtils.RF_DATAMODEL, file);
        RFScorePeer applyPeer = new RFScorePeer();
        applyPeer.initExtensionObject(applyFeature, applyFeature.getProperties(), null);
        DataModel input = readDataModel(file);
        applyFeature.getInputDataModelProvider().setDataModel(input);
        System.out.println("== added fields ==");
        DataModel output = input;
        for (DataModelOperation operation : applyPeer.getDataModelOperations(input, applyFeature.getProperties())) {
            output = operation.apply(output);
        }
        for (int i = input.getFieldCount(); i < output.getFieldCount(); i++) {
            FieldBase field = (FieldBase) output.getField(output.getFieldName(i));
            System.out.println(field.getFieldName() + " " + field.getFieldStorage() + " " + field.getFieldMeasurement()
                    + " " + field.getModelOutputDescriptor().getModelOutputRole());
        }
        preExecute(applyPeer);
        System.out.println("== pythonapply.score_syntax ==");
        System.out.println(applyFeature.getProperties().getProperty("pythonapply.score_syntax"));

        System.out.println("== ScoreScriptObject ==");
        System.out.println(new ScoreScriptObject(applyFeature).generatePythonScript());
    }

    /** A node's object with the extension's messages, the defaults and each name=value setting given. */
    public static FeatureImpl newFeature(String... settings) {
        Properties values = new Properties();
        for (int i = 0; i < DEFAULTS.length; i += 2) {
            values.setProperty((String) DEFAULTS[i], DEFAULTS[i + 1]);
        }
        for (String setting : settings) {
            String name = setting.substring(0, setting.indexOf('='));
            String text = setting.substring(name.length() + 1);
            Object type = values.getProperty(name);
            Object value = text;
            if (type instanceof Boolean) {
                value = Boolean.valueOf(text);
            } else if (type instanceof Integer) {
                value = Integer.valueOf(text);
            } else if (type instanceof Double) {
                value = Double.valueOf(text);
            } else if (type instanceof CFEnum) {
                value = new CFEnum(text);
            } else if (type instanceof ArrayList) {
                value = new ArrayList<>(Arrays.asList(text.split(",")));
            }
            values.setProperty(name, value);
        }
        FeatureImpl feature = new FeatureImpl(ResourceBundle.getBundle("com.obvezo.rf.messages"));
        feature.setProperties(values);
        return feature;
    }

    /**
     * Reads a data model file: DataModel, Fields, then one Field element a line with name, storage,
     * measure and role, and training, testing and validation values on a partition field.
     */
    public static DataModel readDataModel(byte[] file) throws Exception {
        NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(file)).getElementsByTagName("Field");
        DataModel dataModel = new DataModel();
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            FieldBase field = new FieldBase();
            field.setFieldName(element.getAttribute("name"));
            field.setStorageType(StorageType.valueOf(element.getAttribute("storage")));
            field.setMeasurementType(MeasurementType.valueOf(element.getAttribute("measure")));
            field.setFieldRole(RoleType.valueOf(element.getAttribute("role")));
            field.getValidValueDescriptor().setValidValue(ValidValueType.partitionTraining, element.getAttribute("training"));
            field.getValidValueDescriptor().setValidValue(ValidValueType.partitionTesting, element.getAttribute("testing"));
            field.getValidValueDescriptor().setValidValue(ValidValueType.partitionValidation, element.getAttribute("validation"));
            dataModel.addField(field.getFieldName(), field);
        }
        return dataModel;
    }

    /** Sends the event that comes just before the host runs the peer's node. */
    public static void preExecute(ExtensionObjectPeer peer) {
        peer.onExtensionObjectEvent(new ExtensionObjectEvent(ExtensionObjectEventType.serverPreExecution, peer));
    }
}
