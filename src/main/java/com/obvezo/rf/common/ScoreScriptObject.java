/*
 * Builds, as one string, a Python scoring script that loads a saved RF model and checks the
 * incoming data model against the model's fields. It then predicts each row and writes the row
 * back with its prediction appended. The constructor fetches the localized message text once, and
 * generatePythonScript embeds it as a Python dict literal. Python block structure comes entirely
 * from the tab constants, so each line's prefix must match the nesting of its statement.
 */
package com.obvezo.rf.common;

import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.rf.util.RFUtils;

public class ScoreScriptObject
{

    /**
     * Line break appended after every generated Python line; the script relies on these to
     * separate statements.
     */
    public static String C_ENTER = "\n";
    /**
     * Each TAB_n constant is n tab characters, giving n levels of Python indentation: class body
     * at level 1, method body at 2, nested blocks deeper.
     */
    public static String C_TAB_1 = "\t";
    public static String C_TAB_2 = "\t\t";
    public static String C_TAB_3 = "\t\t\t";
    public static String C_TAB_4 = "\t\t\t\t";
    public static String C_TAB_5 = "\t\t\t\t\t";

    private String messagesDict = null;

    public ScoreScriptObject(ExtensionObject activeObject)
    {
        messagesDict = RFUtils.getAllLocalMessage(activeObject);
    }

    public String generatePythonScript()
    {
        // The pieces are concatenated in the order Python executes definitions, so the class is
        // fully emitted before the module-level code that instantiates it.
        String result = "";
        result += "#! /usr/bin/python" + C_ENTER;
        result += "import rf as xgb" + C_ENTER;
        result += "import modelerpy" + C_ENTER;
        result += "import rfUtils" + C_ENTER;
        result += "import numpy as np" + C_ENTER;
        result += "import ibm_spss_modeler as modeler" + C_ENTER + C_ENTER;
        // The message text goes between the braces as is, so it must already be valid Python
        // dict-entry syntax, with key-value pairs separated by commas.
        result += "messages = {" + messagesDict + "}" + C_ENTER;

        // define RFScore class
        result += "class RFScore:" + C_ENTER;
        // __init__
        result += C_TAB_1 + "def __init__(self, dm):" + C_ENTER;
        result += C_TAB_2 + "# load model and data model" + C_ENTER;
        result += C_TAB_2 + "try:" + C_ENTER;
        result += C_TAB_3 + "self.model = modelerpy.loadModel('RFModel')" + C_ENTER;
        result += C_TAB_3 + "dm_org = self.model.getDataModel()" + C_ENTER;
        result += C_TAB_3 + "self.bst = self.model.getModel()" + C_ENTER;
        result += C_TAB_3 + "self.bst_prob=self.model.getModelProb()" + C_ENTER;
        result += C_TAB_3 + "self.scoreType = self.model.getObjType()" + C_ENTER;
        result += C_TAB_2 + "except:" + C_ENTER;
        result += C_TAB_3 + "modelerpy.err(rfUtils.get_localized_message(messages, 'errMsg_invalid_con'))" + C_ENTER;

        result += C_TAB_2 + "#check input data model" + C_ENTER;
        result += C_TAB_2 + "self.dm = dm" + C_ENTER;
        result += C_TAB_2 + "self.boostData = rfUtils.RFData(self.dm)" + C_ENTER;
        result += C_TAB_2 + "self.predictorFields = dm_org.getFields()" + C_ENTER;
        // pop removes the last field of the saved data model and treats it as the target, leaving
        // only predictors in the list, so the saved model must list the target last.
        result += C_TAB_2 + "self.targetField = self.predictorFields.pop()" + C_ENTER;
        result += C_TAB_2 + "self.predictorFieldMap = self.boostData.checkInputDataModel(self.predictorFields, modelerpy,messages)" + C_ENTER + C_ENTER;

        result += C_TAB_2 + "#get valid featureName and featureType" + C_ENTER;
        result += C_TAB_2 + "self.predictorNames = []" + C_ENTER;
        result += C_TAB_2 + "for field in self.predictorFields:" + C_ENTER;
        result += C_TAB_3 + "self.predictorNames.append(field.getName())" + C_ENTER;
        result += C_TAB_2 + "self.predictorsMap = self.boostData.getPredictorsMap(self.predictorNames)" + C_ENTER;
        result += C_TAB_2 + "(self.featureNames, self.featureTypes) = self.boostData.createFeatureNames(dm_org, self.predictorNames)" + C_ENTER + C_ENTER;

        result += C_TAB_2 + "#get output datamodel" + C_ENTER;
        result += C_TAB_2
                + "self.outputDM = self.boostData.getScoreOutputDataModel(modelerpy,self.targetField, self.scoreType, self.model.getBoosterType())"
                + C_ENTER + C_ENTER;

        // get split index
        result += C_TAB_2 + "if self.model.getSplitNames() != None:" + C_ENTER;
        // splitIndexList is only assigned when split names exist, and score only reads it in the
        // branch taken under the same condition.
        result += C_TAB_3 + "self.splitIndexList=self.boostData.getSplitFieldIndex(self.model.getSplitNames())" + C_ENTER;

        // define function outputDataModel
        result += C_TAB_1 + "#output data model" + C_ENTER;
        result += C_TAB_1 + "def getOutputDataModel(self):" + C_ENTER;
        result += C_TAB_2 + "return self.outputDM" + C_ENTER + C_ENTER;

        // define function score()
        result += C_TAB_1 + "def score(self, dataSet):" + C_ENTER;// score begin

        result += C_TAB_2 + "testX = None" + C_ENTER;
        result += C_TAB_2 + "predicted = None" + C_ENTER;
        result += C_TAB_2 + "predicted_prob = None" + C_ENTER;
        result += C_TAB_2 + "splitValue = None" + C_ENTER;

        // build input records
        result += C_TAB_2 + "if self.model.getSplitNames() == None:" + C_ENTER;
        // Without splits getExpandAll returns just the feature rows; with splits it returns a pair
        // of split value and rows, which is why the two calls unpack differently.
        result += C_TAB_3 + "testX = self.boostData.getExpandAll(dataSet, self.predictorsMap, self.predictorFieldMap)" + C_ENTER;
        result += C_TAB_2 + "else:" + C_ENTER;
        result += C_TAB_3
                + "(splitValue, testX) = self.boostData.getExpandAll(dataSet, self.predictorsMap, self.predictorFieldMap, self.splitIndexList)" + C_ENTER;
        result += C_TAB_2
                + "xg_test = xgb.DMatrix(np.array(testX), label=None, feature_names=self.featureNames, feature_types=self.featureTypes)" + C_ENTER;

        // prediction
        result += C_TAB_2 + "if splitValue == None:" + C_ENTER;
        // With no split value the first booster is used; otherwise the booster at the split
        // value's position within the model's split values, so bst and getSplitValues must share
        // one order.
        result += C_TAB_3 + "predicted = self.bst[0].predict(xg_test)" + C_ENTER + C_ENTER;
        result += C_TAB_2 + "else:" + C_ENTER;
        result += C_TAB_3 + "index = splitValue.indexIn(self.model.getSplitValues())" + C_ENTER;
        result += C_TAB_3 + "predicted = self.bst[index].predict(xg_test)" + C_ENTER + C_ENTER;

        result += C_TAB_2 + "# compute probality for categorical type" + C_ENTER;
        result += C_TAB_2 + "predicted_prob = None" + C_ENTER;
        // Class probabilities are computed only for the 'multi' score type, from bst_prob boosters
        // chosen the same way as bst; for other types predicted_prob stays None.
        result += C_TAB_2 + "if self.scoreType == 'multi':" + C_ENTER;
        result += C_TAB_3 + "if splitValue == None:" + C_ENTER;
        result += C_TAB_4 + "predicted_prob = self.bst_prob[0].predict(xg_test)" + C_ENTER + C_ENTER;
        result += C_TAB_3 + "else:" + C_ENTER;
        result += C_TAB_4 + "index = splitValue.indexIn(self.model.getSplitValues())" + C_ENTER;
        result += C_TAB_4 + "predicted_prob = self.bst_prob[index].predict(xg_test)" + C_ENTER + C_ENTER;

        // add score result
        result += C_TAB_2 + "# add prediction to input data" + C_ENTER;
        result += C_TAB_2
                + "dataSet = self.boostData.addScoreResul(dataSet,self.targetField,self.scoreType,predicted,predicted_prob)"
                + C_ENTER;
        result += C_TAB_2 + "return dataSet" + C_ENTER + C_ENTER;

        // score one
        result += C_TAB_1 + "# score one record" + C_ENTER;
        result += C_TAB_1 + "def scoreOne(self, row):" + C_ENTER;
        // One row is wrapped in a single-element list so the batch score path can be reused, and
        // the first element of the result is returned.
        result += C_TAB_2 + "dataSet=[]" + C_ENTER;
        result += C_TAB_2 + "dataSet.append(row)" + C_ENTER;
        result += C_TAB_2 + "dataSet = self.score(dataSet)" + C_ENTER;
        result += C_TAB_2 + "return dataSet[0]" + C_ENTER + C_ENTER;

        // score All
        result += C_TAB_1 + "#score all data" + C_ENTER;
        result += C_TAB_1 + "def scoreAll(self):" + C_ENTER;
        result += C_TAB_2 + "dataSet = modelerpy.readAll()" + C_ENTER;
        result += C_TAB_2 + "dataSet = self.score(dataSet)" + C_ENTER;
        result += C_TAB_2 + "modelerpy.writeAll(dataSet)" + C_ENTER + C_ENTER;

        // getBoostData
        result += C_TAB_1 + "def getBoostData(self):" + C_ENTER;
        result += C_TAB_2 + "return self.boostData" + C_ENTER + C_ENTER;

        // getDataModel
        result += "dm = modelerpy.getDataModel()" + C_ENTER;
        result += "scorer = RFScore(dm)" + C_ENTER;
        result += "def startScore():" + C_ENTER;
        result += C_TAB_1 + "try:" + C_ENTER;
        // When Modeler only needs the output fields, the data model is published and no rows are
        // read.
        result += C_TAB_2 + "if modelerpy.isComputeDataModelOnly():" + C_ENTER;
        result += C_TAB_3 + "modelerpy.setOutputDataModel(scorer.getOutputDataModel())" + C_ENTER;
        result += C_TAB_2 + "else:" + C_ENTER;
        result += C_TAB_3 + "counter = 0" + C_ENTER;
        result += C_TAB_3 + "row = modelerpy.read()" + C_ENTER;
        result += C_TAB_3 + "while row is not None:" + C_ENTER;
        result += C_TAB_4 + "counter += 1" + C_ENTER;
        // Cancellation is checked every 100 rows, e.g. after rows 100, 200 and 300, rather than on
        // each row.
        result += C_TAB_4 + "if counter % 100 == 0:" + C_ENTER;
        result += C_TAB_5 + "modelerpy.checkCancel()" + C_ENTER;
        result += C_TAB_4 + "newRow = scorer.scoreOne(row)" + C_ENTER;
        result += C_TAB_4 + "modelerpy.write(newRow)" + C_ENTER;
        result += C_TAB_4 + "row = modelerpy.read()" + C_ENTER;

        // A user cancel ends scoring quietly, while any other exception is reported through
        // modelerpy.err before returning.
        result += C_TAB_1 + "except modeler.UserCancelledError as e:" + C_ENTER;
        result += C_TAB_2 + "return" + C_ENTER;

        result += C_TAB_1 + "except Exception as e:" + C_ENTER;
        result += C_TAB_2 + "modelerpy.err(e.message)" + C_ENTER;
        result += C_TAB_2 + "return" + C_ENTER + C_ENTER;
        result += "startScore()" + C_ENTER;

        return result;
    }
}
