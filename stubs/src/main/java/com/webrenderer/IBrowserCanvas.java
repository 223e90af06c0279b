// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer;

import com.webrenderer.dom.IDocument;
import com.webrenderer.dom.IElement;
import com.webrenderer.event.BrowserListener;
import com.webrenderer.event.KeyListener;
import com.webrenderer.event.MouseListener;
import com.webrenderer.event.NetworkListener;
import com.webrenderer.event.PrintListener;
import com.webrenderer.event.PromptListener;
import com.webrenderer.event.ProtocolListener;
import java.awt.Canvas;
import java.awt.Dimension;
import java.util.List;

/** A browser of the WebRenderer engine. */
public interface IBrowserCanvas {
    void setPrefProperty(String name, String value);

    void setPrefProperty(String name, boolean value);

    void setPrefProperty(String name, int value);

    void registerProtocol(String protocol, ProtocolListener listener);

    void addBrowserListener(BrowserListener listener);

    void addNetworkListener(NetworkListener listener);

    void enableDefaultContextMenu(boolean enable);

    void addMouseListener(MouseListener listener);

    void addPromptListener(PromptListener listener);

    void addKeyListener(KeyListener listener);

    Canvas getCanvas();

    boolean canGoBack();

    boolean canGoForward();

    void goBack();

    void goForward();

    void copy();

    String getURL();

    void reload(int flags);

    String getSelectedText();

    IDocument getDocument();

    void addPrintListener(PrintListener listener);

    void removePrintListener(PrintListener listener);

    void print(int mode);

    void stopLoad();

    void loadURL(String url);

    void loadHTML(String html, String url);

    List<?> getHistory();

    String getTitle();

    String getBrowserType();

    Dimension getPageSize();

    void executeScript(String script);

    String executeScriptWithReturn(String script);

    void destroy();

    IElement getElementAtCaretPosition(boolean onlyEditable);

    void grabFocus();

    void setProxyProtocol(ProxySetting setting);

    void enableProxy();

    void disableProxy();
}
