// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/** The windows of the desktop, in the order they were added. */
public class DTWindowRegistry {
    private static final DTWindowRegistry sInstance = new DTWindowRegistry();
    private final List<Window> fWindows = new ArrayList<Window>();

    public static DTWindowRegistry getInstance() { return sInstance; }

    public synchronized void addWindow(Window w) { if (!fWindows.contains(w)) fWindows.add(w); }
    public synchronized void removeWindow(Window w) { fWindows.remove(w); }
    public synchronized List<Window> getWindows() { return new ArrayList<Window>(fWindows); }

    private final List<DTWindowActivator> fActivators = new ArrayList<DTWindowActivator>();
    private final List<Runnable> fNameListeners = new ArrayList<Runnable>();

    public synchronized void addActivator(DTWindowActivator a) { if (!fActivators.contains(a)) fActivators.add(a); }
    public synchronized void removeActivator(DTWindowActivator a) { fActivators.remove(a); }
    public synchronized List<DTWindowActivator> getActivators() { return new ArrayList<DTWindowActivator>(fActivators); }

    /** Tells the window list that the activator's title changed. */
    public void nameChange(DTWindowActivator a) {
        List<Runnable> l;
        synchronized (this) { l = new ArrayList<Runnable>(fNameListeners); }
        for (Runnable r : l) r.run();
    }

    public synchronized void addNameChangeListener(Runnable r) { fNameListeners.add(r); }

    private final List<DTWindowCloser> fClosers = new ArrayList<DTWindowCloser>();

    public synchronized void addCloser(DTWindowCloser closer) { fClosers.add(closer); }
    public synchronized void removeCloser(DTWindowCloser closer) { fClosers.remove(closer); }
    public synchronized List<DTWindowCloser> getClosers() { return new ArrayList<DTWindowCloser>(fClosers); }
}
