package com.mathworks.mlwidgets.help.lightweight;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.html.FileUrl;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.html.Url;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.LightweightHelpPanel;
import com.mathworks.mlwidgets.help.messages.DocConnectorPrefs;
import com.mathworks.mlwidgets.html.messages.HtmlTextHandler;
import com.mathworks.services.Prefs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Basic Lightweight browser utils for displaying html text
 */
@Deprecated
public class LightweightBrowserUtils {
    private static final String TEMP_HTML_FILE_PREFIX = "temp_html_file";
    private static final String TEMP_HTML_FILE_SUFFIX = ".html";
    private static final String TEMP_HTML_FILE = TEMP_HTML_FILE_PREFIX + TEMP_HTML_FILE_SUFFIX;
    private static boolean sIsTest = false;

    /**
     * In the JavaScript browser mode the help services scripts are inlined into the text before it
     * is registered. Otherwise the text is written to a file. A null url, which means the file
     * write failed, leaves the panel's location unchanged.
     */
    @Deprecated
    public static void setHtmlText(LightweightHelpPanel panel, String htmlText) {
        String url;
        if (new DocConnectorPrefs().getIsUsingJavaScriptHelpBrowser()) {
            // The script text is computed from the original text, so tags already present in it
            // are not added a second time.
            url = getHtmlTextWidgetUrl(insertHelpServicesScript(htmlText, getInsertIncludedScriptText(htmlText)));
        } else {
            url = getHtmlTextFileUrl(htmlText);
        }
        if (url != null) {
            panel.setCurrentLocation(url);
        }
    }

    /**
     * Null text is ignored. Unlike the panel overload, this one never inserts the help services
     * scripts.
     */
    @Deprecated
    public static void setHtmlText(LightweightBrowser lwBrowser, String htmlText) {
        if (htmlText == null) {
            return;
        }
        String url;
        if (new DocConnectorPrefs().getIsUsingJavaScriptHelpBrowser()) {
            url = getHtmlTextWidgetUrl(htmlText);
        } else {
            url = getHtmlTextFileUrl(htmlText);
        }
        if (url != null) {
            lwBrowser.load(url);
        }
    }

    /**
     *
     * @param htmlText to display in LW htmltext widget
     * @return connector url to prepopulate with the registered html text
     */
    private static String getHtmlTextWidgetUrl(String htmlText) {
        int id = HtmlTextHandler.registerText(htmlText);
        String htmlTextUrl = "ui/lightweightbrowser/htmltext/index";
        // Example: id 7 gives "ui/lightweightbrowser/htmltext/index.html?id=7", or
        // "index-debug.html?id=7" after setTest(true).
        htmlTextUrl += (sIsTest) ? "-debug.html" : ".html";
        return Connector.getUrl(htmlTextUrl + "?id=" + id);
    }

    /**
     * Insert the help services script directly in the head element in the htmltext. This will allow the JavaScript
     * code
     * to run as soon as the DOM is constructed.
     *
     * @param htmlText   html text to insert the script into
     * @param scriptText script to insert into the head of the htmltext
     *
     * @return html text with the script tags inline in the head
     */
    private static String insertHelpServicesScript(String htmlText, String scriptText) {
        // Null or empty text is returned unchanged.
        if (htmlText == null || htmlText.isEmpty()) {
            return htmlText;
        }

        // Only the first exact, case-sensitive "<head>" or "<html>" is matched, so "<HEAD>" or
        // "<head lang=...>" falls through. With neither tag present, the text is returned without
        // the scripts. Example: "<html><body>x</body></html>" becomes "<html>" + scriptText +
        // "<body>x</body></html>".
        if (htmlText.contains("<head>")) {
            int index = htmlText.indexOf("<head>") + "<head>".length();
            return htmlText.substring(0, index) + scriptText + htmlText.substring(index, htmlText.length());
        } else if (htmlText.contains("<html>")) {
            int index = htmlText.indexOf("<html>") + "<html>".length();
            return htmlText.substring(0, index) + scriptText + htmlText.substring(index, htmlText.length());
        } else {
            return htmlText;
        }
    }

    /**
     * Adds a script tag only for each script the text does not already mention. When the text has
     * no head tags, the result is wrapped in "<head>...</head>".
     */
    @NotNull
    private static String getInsertIncludedScriptText(String htmlText) {
        DocConfig docConfig = DocCenterDocConfig.getConnectorConfig();
        StringBuilder includesSb = new StringBuilder();
        if (!htmlText.contains("<head>")) {
            includesSb.append("<head>");
        }
        if (!htmlText.contains("jquery-latest.js")) {
            Url jqueryUrl = docConfig.getDocRoot()
                    .buildGlobalPageUrl("includes/product/scripts/jquery/jquery-latest.js");
            includesSb.append("<script type=\"text/javascript\" src=\"").append(jqueryUrl).append("\"></script>");
        }
        if (!htmlText.contains("helpservices.js")) {
            Url helpServicesScript = docConfig.getDocRoot()
                    .buildGlobalPageUrl(
                            "includes/shared/scripts/helpservices.js");
            includesSb.append("<script type=\"text/javascript\" src=\"").append(helpServicesScript).append("\"></script>");
        }
        if (!htmlText.contains("</head>")) {
            includesSb.append("</head>");
        }
        return includesSb.toString();
    }

    /**
     * Write htmlText to an html file in MATLAB_JVM_PREFERENCES
     * Create the HTML file in temp directory
     *
     * @param htmlText to display in LW
     * @return url for file
     */
    private static String getHtmlTextFileUrl(String htmlText) {
        // Any IOException yields null, and callers then skip loading.
        try {
            File tempfile = createTempFile();

            try (BufferedWriter output = new BufferedWriter(new FileWriter(tempfile))) {
                output.write(htmlText);
            }
            return new FileUrl(tempfile).toString();
        } catch (IOException ignore) {
        }
        return null;
    }

    /**
     * Create the HTML file in MATLAB_JVM_PREFERENCES, or use system's temp
     *
     * @return file to write htmlText to
     * @throws IOException return from createTempFile
     */
    private static File createTempFile() throws IOException {
        String prefDir = Prefs.getPropertyDirectory();
        // Make sure we can at least write to the preferences directory
        if (prefDir != null) {
            File tempLocation = new File(prefDir);
            if (tempLocation.exists() && tempLocation.canWrite()) {
                // Ensure LightweightBrowser directory exists
                tempLocation = new File(tempLocation, "LightweightBrowser");
                if (tempLocation.exists()) {
                    // The file name is fixed, so each call overwrites the page written by the
                    // previous call. This file is not deleted on exit.
                    return new File(tempLocation, TEMP_HTML_FILE);
                } else if (tempLocation.mkdir()) {
                    return new File(tempLocation, TEMP_HTML_FILE);
                }
            }
        }
        // Fallback when the preferences directory is null, missing or not writable, or when the
        // subdirectory cannot be created. Here each call gets a unique name, removed when the JVM
        // exits.
        File tempLocation = File.createTempFile(TEMP_HTML_FILE_PREFIX, TEMP_HTML_FILE_SUFFIX);
        tempLocation.deleteOnExit();
        return tempLocation;
    }

    /**
     * Helper method for testing
     *
     * @param isTest true if unit testing html text widget
     */
    public static void setTest(boolean isTest) {
        // A static flag, so it switches the widget URL for every caller.
        sIsTest = isTest;
    }
}
