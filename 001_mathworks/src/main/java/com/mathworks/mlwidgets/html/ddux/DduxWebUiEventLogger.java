/*
 * Records that a web page was opened, noting which tool the request came from and which tool shows
 * it. Callers use the static logUIEvent overloads. String names become WebTool constants, and when
 * no destination is given it is the system or internal browser according to the HTMLPrefs
 * preference. buildMap gathers origination, destination, that preference and any extra output
 * arguments into a map. The unmodifiable map goes to the WebDduxCommandWrapper of one lazily
 * created instance, with externalSite selecting the element ID.
 */
package com.mathworks.mlwidgets.html.ddux;

import com.mathworks.mlwidgets.html.HTMLPrefs;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DduxWebUiEventLogger {
    public static enum WebTool {
        // Identifiers for external UI elements
        WEBBROWSER("WebBrowser"),       // Internal web browser
        WEB("web"),                     // MATLAB web command
        SYSTEMBROWSER("SystemBrowser"); // External system browser

        private String fName;

        WebTool(String name) {
            fName = name;
        }

        private String getName() {
            return fName;
        }

        private static WebTool toWebTool(String name) {
            WebTool result;

            if (name != null && !name.isEmpty()) {
                try {
                    // The lookup matches constant names, not fName: "SystemBrowser" or
                    // "systembrowser" both upper-case to SYSTEMBROWSER. Locale.ENGLISH keeps the
                    // case mapping independent of the default locale. An unknown name becomes an
                    // IllegalArgumentException that carries the name.
                    result = WebTool.valueOf(name.toUpperCase(Locale.ENGLISH));
                } catch (Exception ignored) {
                    throw new IllegalArgumentException("Invalid location string: " + name);
                }
            } else {
                // A null or empty name is rejected before valueOf is reached.
                throw new IllegalArgumentException("Empty name string.");
            }

            return result;
        }
    }

    private static DduxWebUiEventLogger sInstance = null;
    private final WebDduxCommandWrapper fWebDduxCommandWrapper = new WebDduxCommandWrapper();

    private static DduxWebUiEventLogger getInstance() {
        // The instance is created on the first logging call and reused afterwards; it only exists
        // to hold the command wrapper.
        if (sInstance == null) {
            sInstance = new DduxWebUiEventLogger();
        }

        return sInstance;
    }

    public static void logUIEvent(String originationString, boolean externalSite) {
        WebTool origination = WebTool.toWebTool(originationString);
        DduxWebUiEventLogger.logUIEvent(origination, externalSite);
    }

    public static void logUIEvent(WebTool origination, boolean externalSite) {
        // The destination follows the current preference: true gives SYSTEMBROWSER, false gives
        // WEBBROWSER.
        boolean preferenceIsSystemBrowser = HTMLPrefs.isSystemBrowserForExternalSites();
        WebTool destination = getDestination(preferenceIsSystemBrowser);
        DduxWebUiEventLogger.logUIEvent(origination, destination, externalSite);
    }

    public static void logUIEvent(String originationString, String destinationString, boolean externalSite, Object[] moreData) {
        WebTool origination = WebTool.toWebTool(originationString);
        WebTool destination = WebTool.toWebTool(destinationString);

        Map<String, String> values = Collections.unmodifiableMap(buildMap(origination, destination, moreData));
        getInstance().fWebDduxCommandWrapper.logUIEvent(externalSite, values);
    }

    public static void logUIEvent(WebTool origination, WebTool destination, boolean externalSite) {
        Map<String, String> values = Collections.unmodifiableMap(buildMap(origination, destination));
        getInstance().fWebDduxCommandWrapper.logUIEvent(externalSite, values);
    }

    private static Map<String, String> buildMap(DduxWebUiEventLogger.WebTool origination, DduxWebUiEventLogger.WebTool destination) {
        return buildMap(origination, destination, null);
    }

    private static Map<String, String> buildMap(WebTool origination, WebTool destination, Object[] moreData) {
        Map<String, String> values = new HashMap<>();

        values.put("origination", origination.getName());
        values.put("destination", destination.getName());
        // The preference is read again here and stored as the text "true" or "false".
        values.put("systemBrowserForExternalSites", Boolean.toString(HTMLPrefs.isSystemBrowserForExternalSites().booleanValue()));

        // Only used for commands that use the output arguments of the web command.
        String moreDataString = getOutputArgString(moreData);
        if (moreDataString != null) {
            // trim drops the trailing space the loop leaves; for example, moreData {1, "ok"}
            // builds "1 ok " and stores "1 ok".
            values.put("webCommandOutputArgs", moreDataString.trim());
        }

        return values;
    }

    private static String getOutputArgString(Object[] moreData) {
        // A null or empty array returns null, so the webCommandOutputArgs key is left out of the
        // map.
        if (moreData != null && moreData.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (Object moreDatum : moreData) {
                // Each element's toString is appended, followed by one space.
                sb.append(moreDatum.toString()).append(" ");
            }

            return sb.toString();
        } else {
            return null;
        }
    }

    private static WebTool getDestination(boolean preferenceIsSystemBrowser) {
        WebTool result;

        if (preferenceIsSystemBrowser) {
            result = WebTool.SYSTEMBROWSER;
        } else {
            result = WebTool.WEBBROWSER;
        }

        return result;
    }
}
