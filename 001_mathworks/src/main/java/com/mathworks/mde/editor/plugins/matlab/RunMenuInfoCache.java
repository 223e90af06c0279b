package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;

import java.util.HashMap;
import java.util.Map;

/**
 * Keep track of per-editor run menu data that are prefetched in the back end
 * and published on a message service channel.
 */
public class RunMenuInfoCache {
    private static final String DATA_CHANNEL = "/editor/runconfigs/info";

    /**
     * This class represents all the data we need for the facility
     * to work.
     */
    public static class RunInfoData {
        // Filename of the default configuration associated with the file.
        private String defaultFilename;

        // A string representing the state of all relevant data.
        private String signature;

        /**
         * Simple constructor.
         */
        public RunInfoData(String defaultFilename, String signature) {
            this.defaultFilename = defaultFilename;
            this.signature = signature;
        }

        /**
         * @return the default configuration that this file is known to be associated with.
         * null is returned if no such configuration is found.
         */
        String getDefaultFilename() {
            // The back end sends "" to mean no value; a null field throws NullPointerException
            // here.
            return defaultFilename.equals("") ? null : defaultFilename;
        }

        /**
         * @return a string representing the current state of relevant data. If
         *         not fetched, returns null.
         */
        String getSignature() {
            return signature.equals("") ? null : signature;
        }
    }

    /**
     * Simple map from editor ids to prefetched data.
     */
    private static Map<String, RunInfoData> sDataMap = new HashMap<String, RunInfoData>();

    /**
     * Flag to keep track of whether this cache has been initialized.
     */
    private static boolean isInitialized = false;

    /**
     * Keep a reference to the pubsub subscriber object to keep it alive.
     */
    private static Subscriber sSubscriber = null;

    /**
     * Initialize this facility.
     */
    public static synchronized void initialize() {
        // Ignore if already initialized
        if (isInitialized) {
            return;
        }
        isInitialized = true;

        // The subscriber is kept in a static field so it stays reachable for as long as the
        // subscription lasts.
        sSubscriber = new Subscriber() {
            public void handle(Message message) {
                // Message data is expected to be a map with String values under editorId,
                // defaultFilename and signature; any other type fails the casts.
                Map data = (Map) message.getData();
                RunMenuInfoCache.setData((String) data.get("editorId"), (String) data.get("defaultFilename"),
                                         (String) data.get("signature"));
            }
        };
        MessageServiceFactory.getMessageService().subscribe(DATA_CHANNEL, sSubscriber);
    }

    /**
     * Store the prefetched run information for the given editor.
     *
     * @param editorId the unique identifier for the editor associated with the file whose menu
     *                   data was fetched.
     * @param defaultFilename filename of the default configuration.
     * @param signature signature of the data set.
     */
    private static synchronized void setData(String editorId, String defaultFilename, String signature) {
        // A newer message for the same editor replaces the older entry.
        sDataMap.put(editorId, new RunInfoData(defaultFilename, signature));
    }

    /**
     * @return cached info for the given editor id. null if the data is not cached.
     */
    public static synchronized RunInfoData getData(String editorId) {
        return sDataMap.get(editorId);
    }

    /**
     * Remove the cached entry for the given editor id.
     */
    public static synchronized void removeData(String editorId) {
        sDataMap.remove(editorId);
    }
}
