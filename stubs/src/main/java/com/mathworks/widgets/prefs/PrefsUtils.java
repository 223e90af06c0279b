// Stand-in for the platform's preferences dialog framework (com.mathworks.widgets.prefs), written from its callers.
package com.mathworks.widgets.prefs;

/** Finds nodes of the preferences tree by their names. */
public class PrefsUtils {
    /** The node at the path of names (separated by the delimiter), or null. */
    public static PrefsNode findByDelimitedPath(PrefsModel model, String path, String delimiter) {
        if (path == null) return null;
        PrefsNode n = model.getRoot();
        for (String name : path.split(java.util.regex.Pattern.quote(delimiter))) {
            n = n.getChild(name);
            if (n == null) return null;
        }
        return n;
    }

    /** The parent of the node at the path: the root for a one-name path. */
    public static PrefsNode findParentByDelimitedPath(PrefsModel model, String path, String delimiter) {
        int i = path.lastIndexOf(delimiter);
        return i < 0 ? model.getRoot() : findByDelimitedPath(model, path.substring(0, i), delimiter);
    }

    /** The page as a page of the current version; this framework has one version of the page interface. */
    public static VersionedPrefsEditorPanel convertToCurrentVersion(final PrefsEditorPanel panel) {
        if (panel instanceof VersionedPrefsEditorPanel) return (VersionedPrefsEditorPanel) panel;
        return new VersionedPrefsEditorPanel() {
            public void commitChanges(PrefsNode node) { panel.commitChanges(node); }
            public boolean validateChanges(PrefsNode node) { return panel.validateChanges(node); }
            public void cancelChanges(PrefsNode node) { panel.cancelChanges(node); }
            public boolean canDetectPendingEdits(PrefsNode node) { return panel.canDetectPendingEdits(node); }
            public boolean hasPendingEdits(PrefsNode node) { return panel.hasPendingEdits(node); }
            public PrefsHelp getHelp() { return panel.getHelp(); }
            public void doHelp() { panel.doHelp(); }
            public javax.swing.JComponent getComponent(PrefsNode node) { return panel.getComponent(node); }
            public void dispose() { panel.dispose(); }
        };
    }
}
