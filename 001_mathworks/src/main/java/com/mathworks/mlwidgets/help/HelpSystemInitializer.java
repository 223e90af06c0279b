package com.mathworks.mlwidgets.help;

import com.mathworks.helpsearch.json.JsonObject;

/**
 * Sends the docroot initialization message to the help system until it succeeds once.
 */
public class HelpSystemInitializer {

    /**
     * Read and written only under the class lock, inside the synchronized
     * ensureHelpSystemInitialized.
     */
    private static boolean sInitialized = false;

    public static synchronized void ensureHelpSystemInitialized() {
        if(!sInitialized){
            initializeDocroot();
        }
    }

    /**
     *  Initialise the Docroot
     */
    private static void initializeDocroot() {
        final JsonObject docRootObject = new JsonObject();
        docRootObject.addStringProperty("docroot", "");
        try {
            ConnectorRequestUtils.sendRequestResponse("DocrootMessage", docRootObject);
            // Set only after the request returns normally, so a failure leaves it false and the
            // next call tries again.
            sInitialized = true;
        } catch (Throwable ignored) {}
    }
}
