// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.storm;

import java.util.List;

/** Back and forward history of the viewports of a StormBase. */
public class HistoryManager {

    private final StormBase fBase;
    private int fBackSize = Integer.MAX_VALUE;
    private int fForwardSize = Integer.MAX_VALUE;

    HistoryManager(StormBase base) {
        fBase = base;
    }

    public void setBackHistorySize(int size) {
        fBackSize = size;
    }

    public void setForwardHistorySize(int size) {
        fForwardSize = size;
    }

    public void clearAllHistories() {
        for (Viewport v : fBase.getViewports()) {
            v.getBrowser().clearHistory();
        }
    }

    private static HistoryEntry[] entries(List<String> locations) {
        HistoryEntry[] e = new HistoryEntry[locations.size()];
        for (int i = 0; i < e.length; i++) {
            e[i] = new HistoryEntry(locations.get(i));
        }
        return e;
    }

    public HistoryEntry[] getBackEntries(String viewportName) {
        Viewport v = fBase.findViewportByName(viewportName);
        return v == null || fBackSize == 0 ? new HistoryEntry[0] : entries(v.getBrowser().getBackLocations());
    }

    public HistoryEntry[] getForwardEntries(String viewportName) {
        Viewport v = fBase.findViewportByName(viewportName);
        return v == null || fForwardSize == 0 ? new HistoryEntry[0] : entries(v.getBrowser().getForwardLocations());
    }

    public boolean canGoBack(String viewportName) {
        Viewport v = fBase.findViewportByName(viewportName);
        return v != null && fBackSize > 0 && v.getBrowser().canGoBack();
    }

    public boolean canGoForward(String viewportName) {
        Viewport v = fBase.findViewportByName(viewportName);
        return v != null && fForwardSize > 0 && v.getBrowser().canGoForward();
    }

    public void goBack(String viewportName) {
        if (canGoBack(viewportName)) {
            Viewport v = fBase.findViewportByName(viewportName);
            fBase.fireContentRequest(v, null);
            v.getBrowser().goBack();
        }
    }

    public void goForward(String viewportName) {
        if (canGoForward(viewportName)) {
            Viewport v = fBase.findViewportByName(viewportName);
            fBase.fireContentRequest(v, null);
            v.getBrowser().goForward();
        }
    }

    public void reload(String viewportName) {
        Viewport v = fBase.findViewportByName(viewportName);
        if (v != null) {
            fBase.fireContentRequest(v, null);
            v.getBrowser().reload();
        }
    }
}
