// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.factory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import com.mathworks.toolstrip.components.popups.PopupList;

/** The actions and custom components behind the tools of a tool set. */
public class TSToolSet {
    public enum ToolLocation { TOOLSTRIP_TAB, QUICK_ACCESS_BAR }

    /** Makes the component of a tool. */
    public interface ToolSupplier { JComponent createTool(ToolLocation location); }
    /** Adjusts the component of a tool after it is made. */
    public interface ToolDecorator { void decorateTool(JComponent tool, ToolLocation location); }
    /** Adjusts the popup list of a drop-down tool before it shows. */
    public interface ListDecorator { void decorateList(PopupList list); }
    /** Makes the gallery model of a gallery tool. */
    public interface GalleryModelCreator { default Object createGalleryModel() { return null; } }
    /** Hears actions come and go. */
    public interface Listener {
        void actionAdded(TSToolSet toolSet, String toolName);
        void actionRemoved(TSToolSet toolSet, String toolName);
    }

    private final TSToolSetContents fContents;
    private final Map<String, Action> fActions = new LinkedHashMap<String, Action>();
    private final Map<String, ToolSupplier> fSuppliers = new LinkedHashMap<String, ToolSupplier>();
    private final Map<String, List<ToolDecorator>> fDecorators = new LinkedHashMap<String, List<ToolDecorator>>();
    private final Map<String, ListDecorator> fListDecorators = new LinkedHashMap<String, ListDecorator>();
    private final List<Listener> fListeners = new CopyOnWriteArrayList<Listener>();
    private String fProductName;
    private String fProductVersion;

    public TSToolSet() { this(new TSToolSetContents("toolset")); }
    public TSToolSet(TSToolSetContents contents) { fContents = contents; }
    /** A tool set with the same contents and product as another, and no tools supplied yet. */
    public TSToolSet(TSToolSet other) { this(other.fContents, other.fProductName, other.fProductVersion); }
    public TSToolSet(TSToolSetContents contents, String productName) { fContents = contents; fProductName = productName; }

    /** A tool set of a product, with the product's name and version. */
    public TSToolSet(TSToolSetContents contents, String productName, String productVersion) { fContents = contents; fProductName = productName; fProductVersion = productVersion; }

    public String getProductVersion() { return fProductVersion; }

    /** Sets the tool set up after construction; subclasses add their actions here. */
    protected void init() { }

    public String getName() { return fContents.getName(); }
    public TSToolSetContents getContents() { return fContents; }
    public String getProductName() { return fProductName; }

    /** Gives the action the label, description and icon of its tool, then adds it. */
    public <T extends Action> T configureAndAdd(String toolName, T action) {
        if (action == null) return null;  // a tool without an action stays without one
        TSToolSetContents.Tool tool = fContents.getTool(toolName);
        if (tool != null) {
            if (tool.getLabel() != null && action.getValue(Action.NAME) == null) action.putValue(Action.NAME, tool.getLabel());
            if (tool.getLabel() != null) action.putValue("ToolstripLabel", tool.getLabel());
            if (tool.getDescription() != null) action.putValue(Action.SHORT_DESCRIPTION, tool.getDescription());
            if (tool.getIcon() instanceof Icon && action.getValue(Action.SMALL_ICON) == null) action.putValue(Action.SMALL_ICON, tool.getIcon());
        }
        addAction(toolName, action);
        return action;
    }

    public void addAction(String toolName, Action action) {
        fActions.put(toolName, action);
        for (Listener l : fListeners) l.actionAdded(this, toolName);
    }

    public void addTool(String toolName, Action action) { addAction(toolName, action); }

    public void removeAction(String toolName) {
        if (fActions.remove(toolName) != null) for (Listener l : fListeners) l.actionRemoved(this, toolName);
    }

    public void updateAction(String toolName, Action action) { fActions.put(toolName, action); }

    /** The tool's action takes the tool's present label, description and icon. */
    public void updateAction(String toolName) {
        Action a = fActions.get(toolName);
        TSToolSetContents.Tool t = fContents.getTool(toolName);
        if (a != null && t != null) t.configure(a);
    }

    public Action getAction(String toolName) { return fActions.get(toolName); }
    /** The actions of the tool set, each with its tool name. */
    public java.util.Set<Map.Entry<String, Action>> getActions() { return new java.util.LinkedHashSet<Map.Entry<String, Action>>(fActions.entrySet()); }
    public List<String> getActionNames() { return new ArrayList<String>(fActions.keySet()); }
    public TSToolSetContents.Tool getTool(String toolName) { return fContents.getTool(toolName); }

    public void addSupplier(String toolName, ToolSupplier supplier) { fSuppliers.put(toolName, supplier); }
    public ToolSupplier getSupplier(String toolName) { return fSuppliers.get(toolName); }

    public void addDecorator(String toolName, ToolDecorator decorator) {
        fDecorators.computeIfAbsent(toolName, k -> new ArrayList<ToolDecorator>()).add(decorator);
    }

    public List<ToolDecorator> getDecorators(String toolName) {
        List<ToolDecorator> l = fDecorators.get(toolName);
        return l == null ? new ArrayList<ToolDecorator>() : new ArrayList<ToolDecorator>(l);
    }

    public void addListDecorator(String toolName, ListDecorator decorator) { fListDecorators.put(toolName, decorator); }
    public ListDecorator getListDecorator(String toolName) { return fListDecorators.get(toolName); }

    public void addListener(Listener l) { fListeners.add(l); }
    public void removeListener(Listener l) { fListeners.remove(l); }

    public void dispose() {
        fActions.clear();
        fSuppliers.clear();
        fDecorators.clear();
        fListDecorators.clear();
        fListeners.clear();
    }

    public String toString() { return getName(); }
}
