/*
 * Static helpers for a random-forest style modeling extension, sharing only the constants at the
 * top. They map data-model measurement types to objective types and find the target field in a
 * data model, either from `DataModel` objects or from XML text read out of a `Container`. They
 * also pick score field names that do not collide with existing ones. Finally, they build a
 * comma-separated list of quoted `"name" : value` pairs from localized messages, escaped for
 * Python string literals. `generateUniqueScoreFieldsName` relies on `parseConflictFieldName`; the
 * other methods stand alone.
 */
package com.obvezo.rf.util;

import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.rf.common.ObjectiveTypes;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RFUtils {
    /**
     * `"$R"` is a prefix of both `"$RL"` and `"$RC"`, so code that tells them apart must test the
     * longer prefixes first.
     */
    private static final String SCORE_CATEGORY_LINEAR = "$RL";

    private static final String SCORE_CATEGORY_TREE = "$R";

    private static final String SCORE_CONFIDENCE_TREE = "$RC";

    public static final String RF_DATAMODEL = "rfdatamodel";

    /**
     * Each key is looked up in turn by `getAllLocalMessage`, and the output keeps this order.
     */
    private static String[] LOCAL_MESSAGES_KEYS = { "errMsg_invalid_con", "errMsg_invalid_data",
            "errMsg_invalid_data_model", "errMsg_invalid_input_data", "errMsg_categorical_field_value_invalid",
            "errMsg_field_not_exist", "errMsg_PI_unavailable_split", "errMsg_PI_unavailable", "fieldNameOnGraphic",
            "fieldNameOriginal", "fieldNamesValuesForShort" };

    public static ObjectiveTypes getFieldMeasureFromDM(MeasurementType mtype) {
        // A null `mtype` throws `NullPointerException` here. Any type other than the four named
        // ones maps to `DEFAULT`.
        if (mtype.equals(MeasurementType.continuous))
            return ObjectiveTypes.LINEAR;
        else if (mtype.equals(MeasurementType.flag)) {
            return ObjectiveTypes.FLAG;
        } else if (mtype.equals(MeasurementType.nominal) || mtype.equals(MeasurementType.ordinal)) {
            return ObjectiveTypes.MULTI;
        } else
            return ObjectiveTypes.DEFAULT;
    }

    public static MeasurementType getMeasureFromDataModel(DataModel dm) {
        MeasurementType result = null;
        // Scans fields in index order and returns the measurement of the first target. It returns
        // null when no field has the target role.
        for (int i = 0; i < dm.getFieldCount(); i++) {
            Field f = dm.getField(dm.getFieldName(i));
            if (f.getFieldRole().equals(RoleType.target)) {
                result = f.getFieldMeasurement();
                break;
            }
        }
        return result;
    }

    public static void updateObjectiveComboBox(ExtensionObject feature, ObjectiveTypes targetMeasure) {
    }

    /**
     * Appends the text of every entry whose key string contains `"rfdatamodel"`, so two matching
     * entries come back joined. Returns an empty string when the iterator is null or nothing
     * matches.
     */
    public static String DataModelConToString(Container dataModelContainer) {
        String result = "";
        Iterator<Container.Key> keyIter = dataModelContainer.getKeyIterator();
        if (keyIter != null) {
            while (keyIter.hasNext()) {
                Container.Key key = keyIter.next();
                if (key.toString().contains(RF_DATAMODEL)) {
                    try {
                        InputStream dataModelInputStream = dataModelContainer.getContentFromInputStream(key);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(dataModelInputStream, "UTF-8")); //$NON-NLS-1$
                        String line = null;

                        // `readLine` strips line terminators, so the lines are joined with no
                        // separators.
                        while ((line = reader.readLine()) != null) {
                            result += line;
                        }
                        reader.close();
                    } catch (Exception e1) {
                        // A read failure is printed and that entry is skipped, keeping any text
                        // already appended.
                        e1.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    public static String[] parseDataModelFromModeling(String inputDataModel) {
        // Slots hold the target's name, measurement name and storage name. Slots that are never
        // filled stay null.
        String[] result = new String[3];
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(inputDataModel));
            Document doc = db.parse(is);
            // Walks from the document's first child, to that node's first child, to its children,
            // and treats those as the field elements.
            NodeList fields = doc.getChildNodes().item(0).getChildNodes().item(0)
                    .getChildNodes();
            for (int i = 0; i < fields.getLength(); i++) {
                Node field = fields.item(i);
                // When several fields are targets, the last one overwrites the earlier values.
                if (field.getAttributes().getNamedItem("role") != null
                        && field.getAttributes().getNamedItem("role").getNodeValue().equals("target")) {
                    result[0] = field.getAttributes().getNamedItem("name").getNodeValue();
                    // `valueOf` throws `IllegalArgumentException` for a name outside the enum. The
                    // catch below then leaves the remaining slots as they were.
                    result[1] = MeasurementType.valueOf(field.getAttributes().getNamedItem("measure").getNodeValue())
                            .name();
                    result[2] = StorageType.valueOf(field.getAttributes().getNamedItem("storage").getNodeValue()).name();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Linear targets get one score name; all others get a category name and a confidence name that
     * share the same index. Existing fields are matched by prefix, an optional index and a name
     * ending in targetName.
     */
    public static List<String> generateUniqueScoreFieldsName(DataModel inputDataModel, String targetName,
            boolean isLinear) {
        // Example: for non-linear target `"Age"` with existing fields `"$R-Age"` and `"$RC3-Age"`,
        // the indexes parse to 0 and 3. The result is then `"$R4-Age"` and `"$RC4-Age"`. With no
        // such fields, the result is `"$R-Age"` and `"$RC-Age"`.
        List<String> result = new ArrayList<String>();
        if (isLinear)
            result.add(SCORE_CATEGORY_LINEAR + "-" + targetName);
        else {
            result.add(SCORE_CATEGORY_TREE + "-" + targetName);
            result.add(SCORE_CONFIDENCE_TREE + "-" + targetName);
        }
        int maxNum = -1;
        for (int i = 0; i < inputDataModel.getFieldCount(); i++) {
            boolean hasConflictFieldName = false;
            String fieldName = inputDataModel.getFieldName(i);
            if (isLinear) {
                // Only digits may sit between the prefix and the hyphen. So in the tree branch
                // `"$RL-Age"` fails both patterns, while `"$RC-Age"` matches the confidence one.
                if (fieldName.matches(Pattern.quote(SCORE_CATEGORY_LINEAR) + "\\d*-.*") && fieldName.endsWith(targetName)) {
                    hasConflictFieldName = true;
                }
            } else {
                if ((fieldName.matches(Pattern.quote(SCORE_CATEGORY_TREE) + "\\d*-.*")
                        || fieldName.matches(Pattern.quote(SCORE_CONFIDENCE_TREE) + "\\d*-.*"))
                        && fieldName.endsWith(targetName)) {
                    hasConflictFieldName = true;
                }
            }
            if (hasConflictFieldName) {
                int tempMax = parseConflictFieldName(inputDataModel.getFieldName(i));
                // An unindexed match counts as 0, so the next name gets index 1 rather than
                // reusing the bare prefix.
                maxNum = maxNum < tempMax ? tempMax : maxNum;
            }
        }
        // `-1` means no existing field matched, and the unindexed names built above are returned.
        if (maxNum != -1) {
            // Removing the list from itself empties it before the indexed names are added.
            result.removeAll(result);
            if (isLinear)
                result.add(SCORE_CATEGORY_LINEAR + (maxNum + 1) + "-" + targetName);
            else {
                result.add(SCORE_CATEGORY_TREE + (maxNum + 1) + "-" + targetName);
                result.add(SCORE_CONFIDENCE_TREE + (maxNum + 1) + "-" + targetName);
            }
        }
        return result;
    }

    /**
     * Returns the number between the prefix and the first hyphen, or 0 when nothing is there. For
     * example, `"$RL12-X"` gives 12.
     */
    private static int parseConflictFieldName(String fieldName) {
        int result = 0;
        int startIndex = 0;
        String str = "";
        // The two longer prefixes are tested before `"$R"`. Otherwise `"$RC2-X"` would leave
        // `"C2"`, and `parseInt` would throw.
        if (fieldName.startsWith(SCORE_CONFIDENCE_TREE)) {
            startIndex = SCORE_CONFIDENCE_TREE.length();
        } else if (fieldName.startsWith(SCORE_CATEGORY_LINEAR)) {
            startIndex = SCORE_CATEGORY_LINEAR.length();
        } else {
            startIndex = SCORE_CATEGORY_TREE.length();
        }
        str = fieldName.substring(startIndex);
        str = str.substring(0, str.indexOf("-"));
        if (!str.equals(""))
            result = Integer.parseInt(str);
        return result;
    }

    public static String getAllLocalMessage(ExtensionObject extensionObject) {
        // Example: a message `it's` under key `k` becomes `"k" : "it\'s",`. Every entry, including
        // the last, ends with a comma.
        StringBuffer msgs = new StringBuffer();
        for (String key : LOCAL_MESSAGES_KEYS) {
            addPara(msgs, getDefinition(key, escapePython(extensionObject.getLocalizedMessage(key, new Object[0]))));
        }
        return msgs.toString();
    }

    public static String escapePython(String py) {
        if (py == null) {
            return "";
        }
        // Backslashes are doubled first, so the backslashes added for quotes are not doubled
        // again.
        return py.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\\'");
    }

    public static void addPara(StringBuffer sb, String s) {
        sb.append(s);
        sb.append(",");
    }

    /**
     * Only this overload quotes the value. The numeric overloads write it bare, and the Boolean
     * one writes Python's `True` or `False`.
     */
    public static String getDefinition(String name, String value) {
        return wrapperName(name) + " : " + "\"" + value + "\"";
    }

    public static String getDefinition(String name, Integer value) {
        return wrapperName(name) + " : " + value;
    }

    public static String getDefinition(String name, Double value) {
        return wrapperName(name) + " : " + value;
    }

    public static String getDefinition(String name, Boolean value) {
        return wrapperName(name) + " : " + (value ? "True" : "False");
    }

    public static String wrapperName(String name) {
        return "\"" + name + "\"";
    }

    public static boolean isInput(Field field) {
        // A field with the input role still counts as input only when its storage is known.
        return field != null && field.getFieldRole() == RoleType.input && field.getFieldStorage() != StorageType.unknown;
    }

    public static boolean isTarget(Field field) {
        return field != null && field.getFieldRole() == RoleType.target;
    }

    public static boolean isSplit(Field field) {
        return field != null && field.getFieldRole() == RoleType.split;
    }

    public static boolean isPartition(Field field) {
        return field != null && field.getFieldRole() == RoleType.partition;
    }

    public static boolean exist(final Object strObj, final List<?> strObjList) {
        // Compares string forms ignoring case, so `"ABC"` matches `"abc"`. A null on either side
        // becomes `"null"`. An empty list gives false.
        for (Object obj : strObjList) {
            if (String.valueOf(strObj).equalsIgnoreCase(String.valueOf(obj))) {
                return true;
            }
        }
        return false;
    }
}
