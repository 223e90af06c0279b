/*
 * Schedules the MATLAB-side setup of connector help content and rewrites connector doc URLs.
 * initStaticContent queues three MATLAB commands through Matlab.whenMatlabReady, in this order:
 * docroot update, custom doc content, then search server configuration. Each one runs through
 * doMatlabEval. sanitizeConnectorEnglishRoute is a separate string helper.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.jmi.Matlab;

public class ConnectorHelpStaticContentManager {

    private static final String SLASH = "/";
    private static final String ENGLISH_DOC_ROOT_ROUTE = "en" + SLASH + "help";
    private static final String DOC_ROOT_ROUTE = "help" ;
    private static final String DOC_ROUTE = SLASH + "static" + SLASH + "help" + SLASH;
    private static final String ENGLISH_DOC_ROUTE = SLASH + "static" + SLASH + "en" + SLASH + "help" + SLASH;

    static void initStaticContent() {
        try {
            invokeDocStaticContentDeferredService();
            addCustomDocContentToConnector();
            updateSearchServer();
        } catch (Exception e) {
            System.out.println("Failed to init static content");
        }
    }

    private static void invokeDocStaticContentDeferredService() {
        Matlab.whenMatlabReady(new InvokeDocStaticContnetDeferredService());
    }

    private static void addCustomDocContentToConnector() {
        Matlab.whenMatlabReady(new UpdateCustomDocContent());
    }

    private static void updateSearchServer() {
        Matlab.whenMatlabReady(new Runnable() {
            @Override
            public void run() {
                doMatlabEval("matlab.internal.doc.search.configureSearchServer");
            }
        });
    }

    /**
     * Synchronized on the class so that queued commands are evaluated one at a time, each with a
     * new Matlab instance.
     */
    private static synchronized void doMatlabEval(String matlabCommand) {
        Matlab matlab = new Matlab();
        matlab.evalConsoleOutput(matlabCommand);
    }

    private static class InvokeDocStaticContnetDeferredService implements Runnable {
        public void run() {
            doMatlabEval("matlab.internal.doc.updateConnectorDocroot('')" + ";");
        }
    }

    private static class UpdateCustomDocContent implements Runnable {
        public void run() {
            doMatlabEval("matlab.internal.doc.updateCustomDocContent" + ";");
        }
    }

    /*
     * Replaces the English doc route with the general doc route.
     */
    public static String sanitizeConnectorEnglishRoute(String urlStr) {
        if (urlStr == null) {
            return urlStr;
        }
        // Replaces every occurrence, so /static/en/help/matlab/index.html becomes
        // /static/help/matlab/index.html. A null input is returned as it is.
        return urlStr.replace(ENGLISH_DOC_ROUTE, DOC_ROUTE);
    }

}
