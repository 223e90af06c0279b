/*
 * Connects M-Lint message tags to help documentation and gives MLintTip a helper for it. A tag is
 * turned into a key, looked up in a context-sensitive help topic map, and the resulting ID becomes
 * an HTML path whose source can be fetched. The topic map is read from disk again on every lookup.
 * The nested helper also runs MATLAB commands off the calling thread.
 */
package com.mathworks.mlwidgets.text.mcode;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.CSHelpTopicMap;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.MLintTip;

import java.io.File;

public class MatlabDocUtils {
    /**
     * One shared helper instance; MatlabMKit registers it with MLintTip when that class loads.
     */
    private static final MatlabDocHelper DOC_HELPER = new MatlabDocHelper();
    private static final String TAG_PREFIX = "mlint_"; //$NON-NLS-1$

    private MatlabDocUtils() {
    }

    public static MLintTip.DocHelper getDocHelper() {
        return DOC_HELPER;
    }

    public static String getDocURL(final MLint.MessageDefinition d) {
        return getDocURL(d.getTag());
    }

    private static String getDocURL(final String tag) {
        final String docID = getMapID(tag);

        // Callers should first check hasExtendedHelp; with assertions disabled, a null ID is
        // passed on to HelpUtils.
        assert docID != null : "Null topic map, should not ask for extend help if no help available."; //$NON-NLS-1$

        return HelpUtils.getPrefixForHtmlPath(docID);
    }

    private static String getExtendedHelp(final String tag) {
        final String docURL = getDocURL(tag);

        assert docURL != null : "Null path, but valid map"; //$NON-NLS-1$

        final String docSource = HTMLUtils.getSource(docURL);

        assert docSource != null : "Null source html, but valid map"; //$NON-NLS-1$

        return docSource;
    }

    /**
     * Retrieves the help topic map ID for the given message tag, or
     * {@code null} if there is none.
     */
    private static String getMapID(final String tag) {
        // getTopicMap builds a new map each time it is called, so one lookup may read the map file
        // twice.
        if (MatlabDocHelper.getTopicMap() == null) {
            return null;
        } else {
            // For example, the tag "ABC" becomes the key "mlint_abc".
            final String key = (TAG_PREFIX + tag).toLowerCase(); //$NON-NLS-1$
            return MatlabDocHelper.getTopicMap().mapID(key);
        }
    }

    /**
     * Determines if documentation exists elsewhere on the help browser for the given
     * {@link MLint.Message}.
     */
    private static boolean hasExtendedHelp(final String tag) {
        // This is false when the map file is missing or the key has no entry.
        return getMapID(tag) != null;
    }

    public static boolean hasExtendedHelp(final MLint.MessageDefinition d) {
        return hasExtendedHelp(d.getTag());
    }

    public static String getExtendedHelp(final MLint.MessageDefinition d) {
        return getExtendedHelp(d.getTag());
    }

    private static class MatlabDocHelper implements MLintTip.DocHelper {
        private final static String MLINT_PRODUCT = "matlab"; //$NON-NLS-1$
        private final static String MLINT_MAP = "matlab_mlint_csh"; //$NON-NLS-1$

        private static CSHelpTopicMap getTopicMap() {
            CSHelpTopicMap topicMap = null;
            final String mapFileLocation = MLHelpServices.getMapfileName(MLINT_PRODUCT, MLINT_MAP);

            // If the map file name is null or the file does not exist, null is returned, and
            // getMapID then reports no help.
            if (mapFileLocation != null && new File(mapFileLocation).exists()) {
                topicMap = new CSHelpTopicMap(mapFileLocation);
            }
            return topicMap;
        }

        public boolean hasExtendedHelp(final MLint.Message message) {
            return MatlabDocUtils.hasExtendedHelp(message.getTag());
        }

        public String getExtendedHelp(final MLint.Message message) {
            return MatlabDocUtils.getExtendedHelp(message.getTag());
        }

        /**
         * The command is evaluated on the MATLAB thread. Any exception is only logged, so the
         * caller gets no result or error back.
         */
        public void runMLCommand(final String command) {
            new MatlabWorker() {
                public Object runOnMatlabThread() throws Exception {
                    try {
                        eval(command);
                    } catch (Exception e) {
                        Log.logException(e);
                    }

                    return null;
                }

                public void runOnAWTEventDispatchThread(final Object returnValue) {
                    // We don't need to run anything on the AWT EDT.
                }
            }.start();
        }
    }
}
