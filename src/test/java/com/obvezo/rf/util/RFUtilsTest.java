/*
 * Checks RFUtils helpers: escaping text for Python string literals, reading the model's data model
 * out of a container, finding its target, and mapping a measurement to an objective type.
 */
package com.obvezo.rf.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.rf.Host;
import com.obvezo.rf.common.ObjectiveTypes;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class RFUtilsTest {

    @Test
    public void escapePython() {
        // Backslash, double quote and single quote each get a backslash; null gives an empty
        // string.
        assertEquals("a\\\\b\\\"c\\'d", RFUtils.escapePython("a\\b\"c'd"));
        assertEquals("", RFUtils.escapePython(null));
    }

    @Test
    public void dataModelConToStringReadsOnlyModelKeysAndParseFindsTarget() {
        Container container = new Container();
        // The content under "other" is skipped; only the rfdatamodel content is read, and the
        // result is that file with its line breaks dropped.
        container.put("other", "<x/>".getBytes(StandardCharsets.UTF_8));
        container.put("rfdatamodel", Host.dataModelFile("A real continuous input", "T string flag target"));
        String model = RFUtils.DataModelConToString(container);
        assertEquals("<DataModel><Fields><Field name=\"A\" storage=\"real\" measure=\"continuous\" role=\"input\" />"
                + "<Field name=\"T\" storage=\"string\" measure=\"flag\" role=\"target\" /></Fields></DataModel>", model);
        // The target comes back as name, measure and storage, in that order.
        assertArrayEquals(new String[] {"T", "flag", "string"}, RFUtils.parseDataModelFromModeling(model));
    }

    @Test
    public void parseWithoutTargetGivesNulls() {
        String model = new String(Host.dataModelFile("A real continuous input"), StandardCharsets.UTF_8);
        // Line breaks are removed first to match the form DataModelConToString returns; with no
        // target, all three entries are null.
        assertArrayEquals(new String[3], RFUtils.parseDataModelFromModeling(model.replace("\n", "")));
    }

    @Test
    public void getFieldMeasureFromDM() {
        // Continuous maps to LINEAR, flag to FLAG, and both nominal and ordinal to MULTI.
        assertEquals(ObjectiveTypes.LINEAR, RFUtils.getFieldMeasureFromDM(MeasurementType.continuous));
        assertEquals(ObjectiveTypes.FLAG, RFUtils.getFieldMeasureFromDM(MeasurementType.flag));
        assertEquals(ObjectiveTypes.MULTI, RFUtils.getFieldMeasureFromDM(MeasurementType.nominal));
        assertEquals(ObjectiveTypes.MULTI, RFUtils.getFieldMeasureFromDM(MeasurementType.ordinal));
    }
}
