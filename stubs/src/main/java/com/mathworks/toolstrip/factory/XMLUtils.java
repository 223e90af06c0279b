// Stand-in for the platform's toolstrip XML helpers (com.mathworks.toolstrip.factory), written from its callers.
package com.mathworks.toolstrip.factory;

import java.util.ResourceBundle;

/** Helpers for the toolstrip's XML descriptions. */
public class XMLUtils {
    /** The bundle's string under the key made of the parts joined by dots, e.g. Tool.plot.Rule. */
    public static String getString(ResourceBundle resources, String... keyParts) {
        return resources.getString(String.join(".", keyParts));
    }
}
