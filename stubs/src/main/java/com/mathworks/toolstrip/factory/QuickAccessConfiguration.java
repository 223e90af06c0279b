// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.factory;

import java.util.ArrayList;
import java.util.List;

/** The tools of the quick access bar, in order; its listeners hear each change. */
public class QuickAccessConfiguration {
    /** A tool of the bar. */
    public static class Tool {
        private final TSToolPath fPath;
        private boolean fLabelVisible;

        public Tool(TSToolPath path) { fPath = path; fLabelVisible = path.isLabelVisible(); }
        public TSToolPath getPath() { return fPath; }
        public boolean isLabelVisible() { return fLabelVisible; }
    }

    private final List<Tool> fTools = new ArrayList<Tool>();
    private final List<javax.swing.event.ChangeListener> fListeners = new java.util.concurrent.CopyOnWriteArrayList<javax.swing.event.ChangeListener>();

    public void addChangeListener(javax.swing.event.ChangeListener l) { fListeners.add(l); }
    public void removeChangeListener(javax.swing.event.ChangeListener l) { fListeners.remove(l); }

    private void changed() {
        javax.swing.event.ChangeEvent e = new javax.swing.event.ChangeEvent(this);
        for (javax.swing.event.ChangeListener l : fListeners) l.stateChanged(e);
    }

    /** The configuration kept in the preferences under the key (else the defaults), kept there again on each change. */
    public static QuickAccessConfiguration keptInPreferences(final String key, QuickAccessConfiguration defaults) {
        String kept = com.mathworks.services.Prefs.getStringPref(key, null);
        final QuickAccessConfiguration conf = kept == null ? defaults : new QuickAccessConfiguration();
        if (kept != null) {
            for (String line : kept.split("\n")) {
                String[] f = line.split("\t");
                if (f.length < 5) continue;
                TSToolPath path = new TSToolPath(orNull(f[0]), orNull(f[1])).appendTool(orNull(f[2]), orNull(f[3]));
                conf.addTool(path);
                conf.setLabelVisible(path, Boolean.parseBoolean(f[4]));
            }
        }
        conf.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent e) {
                StringBuilder sb = new StringBuilder();
                for (Tool t : conf.getTools()) {
                    TSToolPath p = t.getPath();
                    for (String part : new String[]{p.getTabName(), p.getSectionName(), p.getToolName(), p.getToolSetName()})
                        sb.append(part == null ? "" : part).append('\t');
                    sb.append(t.isLabelVisible()).append('\n');
                }
                com.mathworks.services.Prefs.setStringPref(key, sb.toString());
            }
        });
        return conf;
    }

    private static String orNull(String part) { return part.isEmpty() ? null : part; }

    public void addTool(TSToolPath path) { fTools.add(new Tool(path)); changed(); }
    public void insertTool(int index, TSToolPath path) { fTools.add(Math.max(0, Math.min(index, fTools.size())), new Tool(path)); changed(); }
    public boolean containsTool(TSToolPath path) { return indexOfTool(path) >= 0; }

    public int indexOfTool(TSToolPath path) {
        for (int i = 0; i < fTools.size(); i++) if (fTools.get(i).fPath.equals(path)) return i;
        return -1;
    }

    public void removeTool(TSToolPath path) {
        int i = indexOfTool(path);
        if (i >= 0) fTools.remove(i);
        changed();
    }

    public void replaceTool(TSToolPath oldPath, TSToolPath newPath) {
        int i = indexOfTool(oldPath);
        if (i >= 0) fTools.set(i, new Tool(newPath));
        changed();
    }

    public List<Tool> getTools() { return new ArrayList<Tool>(fTools); }

    public boolean isLabelVisible(TSToolPath path) {
        int i = indexOfTool(path);
        return i >= 0 && fTools.get(i).fLabelVisible;
    }

    public void setLabelVisible(TSToolPath path, boolean visible) {
        int i = indexOfTool(path);
        if (i >= 0) fTools.get(i).fLabelVisible = visible;
        changed();
    }

    /** Puts the tool of the path in place of the tool at the index. */
    public void replaceTool(int index, TSToolPath path) {
        if (index >= 0 && index < fTools.size()) fTools.set(index, new Tool(path));
        changed();
    }
}
