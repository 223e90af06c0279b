// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.services.Prefs;

/** Lists of recently used files, one per tool, kept in the preferences. */
public class RecentFiles {
    /** Opens a file in a tool. */
    public interface Opener { void open(String filename); }
    /** Gives the icon of a file. */
    public interface IconSupplier { Icon getFileIcon(String filename); }

    /** A tool that keeps a list of recent files. */
    public static class Tool {
        private final String fName, fLabel, fPrefKey;
        private final Opener fOpener;
        private final IconSupplier fIcons;
        private int fLimit;

        public Tool(String name, String label, Opener opener, IconSupplier icons, String prefKey, int limit) {
            fName = name; fLabel = label; fOpener = opener; fIcons = icons; fPrefKey = prefKey; fLimit = limit;
        }

        public String getName() { return fName; }
        public String getLabel() { return fLabel; }
    }

    private final Map<String, Tool> fTools = new LinkedHashMap<String, Tool>();

    public void addTool(String name, String label, Opener opener, IconSupplier icons, String prefKey, int limit) {
        addTool(new Tool(name, label, opener, icons, prefKey, limit));
    }

    public void addTool(Tool tool) { fTools.put(tool.fName, tool); }

    public List<String> getToolNames() { return new ArrayList<String>(fTools.keySet()); }

    public String getToolLabel(String name) {
        Tool t = fTools.get(name);
        return t == null ? null : t.fLabel;
    }

    public void setLimit(String name, int limit) {
        Tool t = fTools.get(name);
        if (t != null) {
            t.fLimit = limit;
            List<String> files = getFiles(name);
            if (files.size() > limit) store(t, files.subList(0, Math.max(0, limit)));
        }
    }

    /** The recent files of a tool, newest first. */
    public List<String> getFiles(String name) {
        List<String> result = new ArrayList<String>();
        Tool t = fTools.get(name);
        if (t == null || t.fPrefKey == null) return result;
        String s = Prefs.getStringPref(t.fPrefKey, "");
        for (String f : s.split(java.io.File.pathSeparator)) if (!f.isEmpty()) result.add(f);
        return result;
    }

    public void addFile(String name, String filename) {
        Tool t = fTools.get(name);
        if (t == null) t = fTools.get("default");
        if (t == null || filename == null) return;
        List<String> files = getFiles(t.fName);
        files.remove(filename);
        files.add(0, filename);
        while (files.size() > t.fLimit) files.remove(files.size() - 1);
        store(t, files);
    }

    private static void store(Tool t, List<String> files) {
        Prefs.setStringPref(t.fPrefKey, String.join(java.io.File.pathSeparator, files));
    }

    /** One action per recent file of the tool; each opens its file. */
    public List<Action> getReopenActions(String name) {
        List<Action> actions = new ArrayList<Action>();
        final Tool t = fTools.get(name);
        if (t == null) return actions;
        int i = 1;
        for (final String f : getFiles(name)) {
            Action a = new AbstractAction((i++) + " " + f, t.fIcons == null ? null : t.fIcons.getFileIcon(f)) {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    if (t.fOpener != null) t.fOpener.open(f);
                }
            };
            a.putValue(Action.SHORT_DESCRIPTION, f);
            actions.add(a);
        }
        return actions;
    }

    /** The recent-file tools that a contributed tool set names ({@code <recentFiles name="" label="" pref=""/>}). */
    public static List<Tool> getTools(SimpleElement toolSetElement) {
        List<Tool> tools = new ArrayList<Tool>();
        if (toolSetElement == null) return tools;
        SimpleNodeList list = toolSetElement.getChildrenByTagName("recentFiles");
        for (int i = 0; i < list.getLength(); i++) {
            SimpleElement e = (SimpleElement) list.item(i);
            final String command = e.getAttribute("command");
            Opener opener = command == null ? null : new Opener() {
                public void open(String filename) {
                    com.mathworks.mlservices.MLExecuteServices.consoleEval(command + "('" + filename.replace("'", "''") + "')");
                }
            };
            tools.add(new Tool(e.getAttribute("name"), e.getAttribute("label"), opener, null, e.getAttribute("pref"), 10));
        }
        return tools;
    }
}
