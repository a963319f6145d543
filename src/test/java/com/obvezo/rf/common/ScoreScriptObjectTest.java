/*
 * Builds the scoring Python script from ScoreScriptObject on a default node object and checks that
 * it embeds the messages dictionary with the expected first entry, last entry and closing brace.
 */
package com.obvezo.rf.common;

import static org.junit.Assert.assertTrue;

import com.obvezo.core.extension.ExtensionHost;

import org.junit.Test;

public class ScoreScriptObjectTest {

    @Test
    public void scriptCarriesUtilsMessages() {
        String script = new ScoreScriptObject(ExtensionHost.newFeature()).generatePythonScript();
        assertTrue(script, script.contains("\nmessages = {\"errMsg_invalid_con\" : \"The model could not be loaded.\","));
        assertTrue(script, script.contains("\"fieldNamesValuesForShort\" : \"Field names and values shortened for display\",}\n"));
    }
}
