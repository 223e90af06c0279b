// Stand-in for the desktop services layer (com.mathworks.mlservices): the File Exchange service, written from its callers.
package com.mathworks.mlservices;

/** Searches the File Exchange: runs the engine's web command for the search page in the system browser. */
public class FileExchangeServices {
    public static void search(String text) {
        String q;
        try {
            q = java.net.URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            q = "";
        }
        MLExecuteServices.consoleEval("web('https://www.mathworks.com/matlabcentral/fileexchange/?term=" + q.replace("'", "''") + "', '-browser')");
    }
}
