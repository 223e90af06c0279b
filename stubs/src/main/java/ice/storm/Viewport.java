// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.storm;

import com.mathworks.html.EditorPaneBrowser;
import ice.pilots.html4.ThePilot;
import java.awt.Component;
import java.awt.Container;
import java.util.Collections;
import java.util.Enumeration;

/** A place where the engine shows content: a top-level window or panel, with its pilot and browser. */
public class Viewport {

    private final String fId;
    private final String fName;
    private final EditorPaneBrowser fBrowser = new EditorPaneBrowser();
    private final ThePilot fPilot = new ThePilot(fBrowser);
    private Container fContainer;
    private volatile boolean fStopped;

    Viewport(String id, String name) {
        fId = id;
        fName = name == null ? id : name;
    }

    public EditorPaneBrowser getBrowser() {
        return fBrowser;
    }

    void setStopped(boolean stopped) {
        fStopped = stopped;
    }

    boolean isStopped() {
        return fStopped;
    }

    void setContainer(Container container) {
        fContainer = container;
    }

    public String getId() {
        return fId;
    }

    public String getName() {
        return fName;
    }

    public Pilot getPilot() {
        return fPilot;
    }

    public String getLocation() {
        String loc = fBrowser.getLocation();
        return loc == null || loc.isEmpty() ? null : loc;
    }

    public String getBaseUrl() {
        return fBrowser.getBase() != null ? fBrowser.getBase().toString() : getLocation();
    }

    public Container getContainer() {
        return fContainer;
    }

    public Container getTopLevelContainer() {
        Container c = fContainer;
        while (c != null && c.getParent() != null) {
            c = c.getParent();
        }
        return c;
    }

    public boolean isTopLevel() {
        return true;
    }

    public Component getPilotComponent() {
        return fBrowser.getEditorPane();
    }

    /** Frames inside this viewport; the stand-in shows no frames. */
    public Enumeration<Viewport> getChildren() {
        return Collections.emptyEnumeration();
    }
}
