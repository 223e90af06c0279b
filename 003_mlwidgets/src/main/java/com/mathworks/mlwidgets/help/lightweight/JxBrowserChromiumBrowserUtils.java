/*
 * Static helpers that work on the Chromium Browser inside a LightweightChromiumBrowser.
 * getUnderlyingBrowser reaches that Browser by reflection, and the other two helpers take the
 * Browser it returns. findInPage runs or clears a text search, and getSelectedText queues a
 * selection-reading script. The find panel handlers use the clearing branch of findInPage when the
 * find UI closes.
 */
package com.mathworks.mlwidgets.help.lightweight;

import com.mathworks.html.BrowserQueue;
import com.mathworks.html.FindOption;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.jxbrowser.chromium.ActiveBrowserRegistry;
import com.mathworks.html.jxbrowser.chromium.JavaScriptRunnable;
import com.mathworks.html.jxbrowser.chromium.LightweightChromiumBrowser;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.SearchParams;
import com.teamdev.jxbrowser.chromium.SearchResult;
import com.teamdev.jxbrowser.chromium.StopFindAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

class JxBrowserChromiumBrowserUtils {
    /**
     * Script that returns the page's own selection if it has non-blank text. Otherwise it checks
     * each iframe in order, using getSelection or the older document.selection range API, and
     * returns the first non-blank one. If none is found it returns the last value it read, which
     * may be blank or undefined.
     */
    private static final String GET_SELECTION_SCRIPT = "(function() {\n" +
                    "    var selectionText;\n" +
                    "    if (window.getSelection) {\n" +
                    "        selectionText = window.getSelection().toString();\n" +
                    "        if (selectionText && selectionText.trim().length) {\n" +
                    "            return selectionText;\n" +
                    "        }\n" +
                    "    }\n" +
                    "    var iframes = document.getElementsByTagName('iframe');\n" +
                    "    for (var i = 0; i < iframes.length; i++) {\n" +
                    "      var iframe = iframes[i];\n" +
                    "      var win = iframe.contentWindow;\n" +
                    "      var doc = iframe.contentDocument || win.document;\n" +
                    "      if (win.getSelection) {\n" +
                    "        selectionText = win.getSelection().toString();\n" +
                    "      } else if (doc.selection && doc.selection.createRange) {\n" +
                    "        selectionText = doc.selection.createRange().text;\n" +
                    "      }\n" +
                    "      if (selectionText && selectionText.trim().length) {\n" +
                    "            return selectionText;\n" +
                    "      }\n" +
                    "    }\n" +
                    "    return selectionText;\n" +
                    "})();";

    /**
     * Calls the non-public getBrowser method by reflection. getDeclaredMethod only sees methods
     * declared on the runtime class itself, not inherited ones. A missing method, an access
     * failure or an exception thrown inside getBrowser all yield null.
     */
    static Browser getUnderlyingBrowser(LightweightChromiumBrowser lightweightBrowser) {
        try {
            Method underlyingBrowser = lightweightBrowser.getClass().getDeclaredMethod("getBrowser");
            underlyingBrowser.setAccessible(true);
            return  (Browser) underlyingBrowser.invoke(lightweightBrowser);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return null;
        }
    }

    /**
     * Does nothing, and does not notify the listener, unless the registry reports the browser as
     * active. Null or empty text clears the current find highlight instead of searching.
     */
    static void findInPage(Browser browser, String text, Collection<FindOption> options, HtmlDataListener<Boolean> result) {
        if (!ActiveBrowserRegistry.isActive(browser)) {
            return;
        }
        if (text != null && !text.isEmpty()) {
            // Searches forward and case-insensitively unless the options say otherwise. For
            // example, options {SEARCH_BACKWARDS} give forward=false and caseSensitive=false. The
            // options collection must be non-null whenever the text is non-empty.
            boolean forward = !options.contains(FindOption.SEARCH_BACKWARDS);
            boolean caseSensitive = options.contains(FindOption.MATCH_CASE);
            SearchResult searchResult = browser.findText(new SearchParams(text, caseSensitive, forward));
            if (result != null) {
                // The listener is optional. It receives true when at least one match was found.
                result.dataRetrieved(searchResult.getNumberOfMatches() > 0);
            }
        } else {
            browser.stopFindingText(StopFindAction.CLEAR_SELECTION);
        }
    }

    /**
     * Hands the script, the browser and the listener to a JavaScriptRunnable queued on
     * BrowserQueue, so the work happens later rather than on the calling thread.
     */
    static void getSelectedText(Browser iBrowser, HtmlDataListener<String> selectedText) {
        BrowserQueue.invokeLater(new JavaScriptRunnable(iBrowser, GET_SELECTION_SCRIPT, selectedText));
    }
}
