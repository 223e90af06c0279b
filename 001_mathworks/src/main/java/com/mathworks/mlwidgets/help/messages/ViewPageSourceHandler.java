/*
 * Shows the HTML source of a Help Browser page in a view-source window. handle takes "pageUrl"
 * from the message data and ignores it when null or blank. It maps the URL to a source path
 * through DocUrlUtils and reads that source with automatic charset detection on the calling
 * thread. Only then does it hand the text to a MatlabViewSourceHandler on the Swing event thread.
 * No response is published to the listener.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.help.helpui.DocPage;
import com.mathworks.html.CharsetDetectionStrategy;
import com.mathworks.html.HtmlSourceReader;
import com.mathworks.html.ViewSourceHandler;
import com.mathworks.mlwidgets.html.MatlabViewSourceHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.util.Map;

import javax.swing.SwingUtilities;

public class ViewPageSourceHandler implements BrowserMessageHandler {

    private DocPage fCurrentDocPage = null;

    public void handle(HtmlRequestMessage message, BrowserMessageResponseListener listener) {
        Map dataMap = message.getDataMap();
        if (dataMap.containsKey("pageUrl")) {
            final String url = (String) dataMap.get("pageUrl");
            if (url != null && !url.trim().isEmpty()) {
                final String src = getSourceForUrl(DocUrlUtils.getDocUrlSourcePath(url));
                final MatlabViewSourceHandler viewSourceHandler = new MatlabViewSourceHandler(null);
                // The window is opened through invokeLater because Swing components must be
                // touched on the event dispatch thread; the file read has already finished, so
                // that thread does no I/O.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewSourceHandler) viewSourceHandler).doViewSource(url, src);
                    }
                });
            }
        }
    }

    private static String getSourceForUrl(String source) {
        return HtmlSourceReader.getSource(source, CharsetDetectionStrategy.getAutoDetectStrategy());
    }
}
