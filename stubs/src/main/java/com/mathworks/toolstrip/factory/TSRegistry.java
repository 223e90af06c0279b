// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.factory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Every tab configuration, tool set contents and tool set that the toolstrip knows, by name. */
public class TSRegistry {
    public enum UpdateType { ADDED_TAB_CONFIGURATION, ADDED_TOOL_SET_CONTENTS, ADDED_TOOL_SET, REPLACED }

    /** A change of the registry. */
    public static class UpdateEvent {
        private final UpdateType fType;
        private final Object fChanged;

        public UpdateEvent(UpdateType type, Object changed) { fType = type; fChanged = changed; }
        public UpdateType getType() { return fType; }
        public Object getChanged() { return fChanged; }
    }

    /** Hears changes of the registry. */
    public interface Listener { void registryUpdated(UpdateEvent event); }

    private final Map<String, TSTabConfiguration> fTabs = new LinkedHashMap<String, TSTabConfiguration>();
    private final Map<String, TSToolSetContents> fContents = new LinkedHashMap<String, TSToolSetContents>();
    private final Map<String, TSToolSet> fToolSets = new LinkedHashMap<String, TSToolSet>();
    private final CopyOnWriteArrayList<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

    public void addTabConfiguration(TSTabConfiguration tab) {
        if (tab == null) return;
        synchronized (this) {
            fTabs.put(tab.getName(), tab);
        }
        fire(UpdateType.ADDED_TAB_CONFIGURATION, tab);
    }

    public void replaceTabConfiguration(TSTabConfiguration tab) {
        fire(UpdateType.REPLACED, tab);
    }

    public void addToolSetContents(TSToolSetContents contents) {
        if (contents == null) return;
        synchronized (this) {
            fContents.put(contents.getName(), contents);
            for (TSToolSetContents c : fContents.values()) c.joinOuterDependents(fContents);
        }
        fire(UpdateType.ADDED_TOOL_SET_CONTENTS, contents);
    }

    public void replaceToolSetContents(TSToolSetContents contents) {
        fire(UpdateType.REPLACED, contents);
    }

    public void addToolSet(TSToolSet toolSet) {
        if (toolSet == null) return;
        synchronized (this) {
            fToolSets.put(toolSet.getName(), toolSet);
            if (!fContents.containsKey(toolSet.getName())) fContents.put(toolSet.getName(), toolSet.getContents());
            for (TSToolSetContents c : fContents.values()) c.joinOuterDependents(fContents);
        }
        fire(UpdateType.ADDED_TOOL_SET, toolSet);
    }

    public void replaceToolSet(TSToolSet toolSet) {
        fire(UpdateType.REPLACED, toolSet);
    }

    public synchronized TSTabConfiguration getTabConfiguration(String name) { return fTabs.get(name); }
    public synchronized TSToolSetContents getToolSetContents(String name) { return fContents.get(name); }
    public synchronized TSToolSet getToolSet(String name) { return fToolSets.get(name); }
    public synchronized Map<String, TSToolSet> getToolSetMap() { return new LinkedHashMap<String, TSToolSet>(fToolSets); }

    public void addListener(Listener l) { fListeners.add(l); }
    public void removeListener(Listener l) { fListeners.remove(l); }

    private void fire(UpdateType type, Object changed) {
        UpdateEvent e = new UpdateEvent(type, changed);
        for (Listener l : fListeners) l.registryUpdated(e);
    }
}
