package com.mathworks.mlwidgets.help.messages;

import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.html.ChildUrlRelativizer;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.net.MalformedURLException;

/**
 * Handle a call to the 'get service preferences' message from the
 * browser.
 */
public class ServicePreferenceHandler implements BrowserMessageHandler {
    /**
     * "rnservice" and "messagechannel" are always listed. "webservice" and "messageservice" are
     * listed only when their checks pass.
     */
    public void handle(HtmlRequestMessage message, BrowserMessageResponseListener listener) {
        JsonArray data = new JsonArray();
        if (isWebDocPage(message.getData().toString())) {
            data.addString("webservice");
        }
        if (isBleveEnabled()) {
            data.addString("messageservice");
        }
        data.addString("rnservice");
        data.addString("messagechannel");
        listener.publishResponse(message, data);
    }

    public static boolean isBleveEnabled() {
        // A value starting with "0", "f" or "F" disables the server. Any other value, including an
        // empty one, leaves it enabled.
        String enableBleve = System.getenv("ENABLE_DOCSEARCH_SERVER");
        if (enableBleve != null) {
            // if disabled via 0/false then return false
            return !(enableBleve.startsWith("0") || enableBleve.toLowerCase().startsWith("f"));
        }

        // enabled by default when the env variable is not set
        return true;
    }

    /**
     * Only web URLs under the doc center web root count. If either the page URL or the root is
     * malformed, the result is false.
     */
    private static boolean isWebDocPage(String docPage) {
        boolean webSvc = false;
        try {
            Url url = Url.parse(docPage);
            if (url.getType() == Url.UrlType.WEB) {
                // Is it a child of the doc center web root? Then we can use the webservice
                Url docCenterWebRoot = Url.parse(HelpPrefs.getDocCenterWebRoot());
                ChildUrlRelativizer relativizer = new ChildUrlRelativizer(docCenterWebRoot);
                webSvc = relativizer.isChild(url);
            }
        } catch (MalformedURLException e) {
            webSvc = false;
        }

        return webSvc;
    }
}
