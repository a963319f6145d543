package com.obvezo.rf;

import com.obvezo.core.extension.ExtensionHost;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;

import java.nio.charset.StandardCharsets;

/**
 * Joins a peer to a node object as the host does. A field is given as "name storage measure role",
 * and a partition field may add its values: training="1" testing="2" validation="3".
 */
public class Host {

    public static byte[] dataModelFile(String... fields) {
        StringBuilder file = new StringBuilder("<DataModel>\n<Fields>\n");
        for (String field : fields) {
            String[] a = (field + " ").split(" ", 5);
            file.append("<Field name=\"" + a[0] + "\" storage=\"" + a[1] + "\" measure=\"" + a[2] + "\" role=\"" + a[3]
                    + "\" " + a[4] + "/>\n");
        }
        return file.append("</Fields>\n</DataModel>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    public static DataModel dataModel(String... fields) throws Exception {
        return ExtensionHost.readDataModel(dataModelFile(fields));
    }

    /** Initialises the peer on the node object and sets the node's input data model. */
    public static <P extends ExtensionObjectPeer> P start(P peer, FeatureImpl feature, String... fields) throws Exception {
        peer.initExtensionObject(feature, feature.getProperties(), null);
        feature.getInputDataModelProvider().setDataModel(dataModel(fields));
        return peer;
    }
}
