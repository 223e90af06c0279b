// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.factory;

import java.util.ArrayList;
import java.util.List;

/** The tools of the quick access bar, in order. */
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

    public void addTool(TSToolPath path) { fTools.add(new Tool(path)); }
    public void insertTool(int index, TSToolPath path) { fTools.add(Math.max(0, Math.min(index, fTools.size())), new Tool(path)); }
    public boolean containsTool(TSToolPath path) { return indexOfTool(path) >= 0; }

    public int indexOfTool(TSToolPath path) {
        for (int i = 0; i < fTools.size(); i++) if (fTools.get(i).fPath.equals(path)) return i;
        return -1;
    }

    public void removeTool(TSToolPath path) {
        int i = indexOfTool(path);
        if (i >= 0) fTools.remove(i);
    }

    public void replaceTool(TSToolPath oldPath, TSToolPath newPath) {
        int i = indexOfTool(oldPath);
        if (i >= 0) fTools.set(i, new Tool(newPath));
    }

    public List<Tool> getTools() { return new ArrayList<Tool>(fTools); }

    public boolean isLabelVisible(TSToolPath path) {
        int i = indexOfTool(path);
        return i >= 0 && fTools.get(i).fLabelVisible;
    }

    public void setLabelVisible(TSToolPath path, boolean visible) {
        int i = indexOfTool(path);
        if (i >= 0) fTools.get(i).fLabelVisible = visible;
    }

    /** Puts the tool of the path in place of the tool at the index. */
    public void replaceTool(int index, TSToolPath path) {
        if (index >= 0 && index < fTools.size()) fTools.set(index, new Tool(path));
    }
}
