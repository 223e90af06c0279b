// Stand-in for the platform's preferences dialog framework (com.mathworks.widgets.prefs), written from its callers.
package com.mathworks.widgets.prefs;

import java.util.ArrayList;
import java.util.List;

/** A node of the preferences tree: a name, children, and the page its factory makes on first use. */
public class PrefsNode {
    private final PrefsNode fParent;
    private final String fName;
    private final PrefsHelp fHelp;
    private final PrefsEditorPanelFactory fFactory;
    private final List<PrefsNode> fChildren = new ArrayList<PrefsNode>();
    private PrefsEditorPanel fPanel;
    private boolean fProductNode;

    public PrefsNode(PrefsNode parent, String name, PrefsHelp help, PrefsEditorPanelFactory factory) {
        fParent = parent;
        fName = name;
        fHelp = help;
        fFactory = factory;
    }

    public PrefsNode getParent() { return fParent; }
    public String getName() { return fName; }
    public PrefsHelp getHelp() { return fHelp; }

    /** The names from the top node down to this one, joined by dots. */
    public String getLongName() {
        return fParent == null || fParent.fParent == null ? fName : fParent.getLongName() + "." + fName;
    }

    public synchronized List<PrefsNode> getChildren() { return new ArrayList<PrefsNode>(fChildren); }
    public synchronized void addChild(PrefsNode child) { fChildren.add(child); }
    public synchronized void removeChild(PrefsNode child) { fChildren.remove(child); }

    public synchronized PrefsNode getChild(String name) {
        for (PrefsNode c : fChildren) if (c.fName.equals(name)) return c;
        return null;
    }

    public boolean isProductNode() { return fProductNode; }
    public void setProductNode(boolean product) { fProductNode = product; }
    public boolean hasPanel() { return fPanel != null; }
    /** Whether the node has a page, made or not. */
    boolean hasComponent() { return fFactory != null; }

    /** The node's page, made the first time it is asked for; null when the node has none. */
    public PrefsEditorPanel getPanel() {
        if (fPanel == null && fFactory != null) {
            try {
                fPanel = fFactory.createPanel();
            } catch (Exception e) {
                Throwable t = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.err.println("Preferences page " + getLongName() + " not made: " + t);
            }
        }
        return fPanel;
    }

    void disposePanel() {
        if (fPanel != null) fPanel.dispose();
        fPanel = null;
    }

    public String toString() { return fName; }
}
