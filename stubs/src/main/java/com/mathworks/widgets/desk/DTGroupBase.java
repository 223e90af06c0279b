// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.util.HashMap;
import java.util.Map;
import javax.swing.Action;
import javax.swing.Icon;
import com.mathworks.toolstrip.ToolstripTab;

/** The settings of a group that a tool supplies; the desktop makes a DTGroup of them. */
public class DTGroupBase implements DTGroupPropertyProvider {
    private final Map<Object, Object> fProps = new HashMap<Object, Object>();
    private final Map<Object, Object> fVetoes = new HashMap<Object, Object>();
    private Icon fIcon;

    public DTGroupBase() { }
    public DTGroupBase(String name) { setGroupName(name); }

    // The name and title are kept as the group's NAME and TITLE properties, which subclasses read
    // through getGroupProperty. The accessors below stay package-private: subclasses declare their
    // own static getGroupName()/getTitle(), which an inherited public instance method would clash with.
    String groupName() { return (String) fProps.get(DTProperty.NAME); }
    String groupTitle() { return (String) fProps.get(DTProperty.TITLE); }
    public void setGroupName(String name) {
        fProps.put(DTProperty.NAME, name);
        if (groupTitle() == null) fProps.put(DTProperty.TITLE, name);
    }
    public void setTitle(String title) { fProps.put(DTProperty.TITLE, title); }
    public void setIcon(Icon icon) { fIcon = icon; }
    public void setSmallIcon(Icon icon) { fProps.put("SmallIcon", icon); }
    public void setNewAction(Action a) { fProps.put("NewAction", a); }
    public void setDropListener(Object l) { fProps.put("DropListener", l); }
    public void setContextMenu(java.lang.Object menu) { fProps.put(DTProperty.CONTEXT_MENU, menu); }
    public void setToolstripTabs(ToolstripTab[] tabs) { fProps.put(DTProperty.TOOLSTRIP_TABS, tabs); if (fGroup != null) fGroup.setProperty(DTProperty.TOOLSTRIP_TABS, tabs); }
    public void setQuickAccessToolBarFilter(Object filter) { fProps.put(DTGroupProperty.QUICK_ACCESS_TOOL_BAR_FILTER, filter); }
    public Object getGroupProperty(Object key) { return fProps.get(key); }
    public void setDontMergeMenu(boolean b) { fProps.put("DontMergeMenu", b); }
    public void setShowSingleEntryDocumentBar(boolean b) { fProps.put("ShowSingleEntryDocumentBar", b); }
    public void setDockable(boolean b) { fProps.put("Dockable", b); }
    public void setIsGuest(boolean b) { fProps.put("IsGuest", b); }
    /** Vetoes the close that is waiting for an answer. */
    public void vetoClose() { vetoClose(fProps.get("CloseToken")); }
    public void setIsSessionGuest(boolean b) { fProps.put("IsSessionGuest", b); }
    public void setHeavyweight(boolean b) { fProps.put("Heavyweight", b); }
    public void setCloseUponeEmpty(boolean b) { fProps.put("CloseUponeEmpty", b); }
    public void setPermitUserFloat(boolean b) { fProps.put("PermitUserFloat", b); }
    public void setWillSupplyToolstripTabs(boolean b) { fProps.put("WillSupplyToolstripTabs", b); }
    public void setPermitUserTile(boolean b) { fProps.put("PermitUserTile", b); }
    public void setPlaceToolBarsWithDocumentBar(boolean b) { fProps.put("PlaceToolBarsWithDocumentBar", b); }
    public void setOfferToolBarToggles(boolean b) { fProps.put("OfferToolBarToggles", b); }
    public void setNeverReopenEmpty(boolean b) { fProps.put("NeverReopenEmpty", b); }
    public void setAppendDocumentTitle(boolean b) { fProps.put("AppendDocumentTitle", b); }

    /** A close of the group waits for approveClose or vetoClose. */
    public void deferClose() { fProps.put("CloseDeferred", Boolean.TRUE); }
    public void approveClose(Object token) { fVetoes.remove(token); fProps.put("CloseDeferred", Boolean.FALSE); }
    public void vetoClose(Object token) { fVetoes.put(token, Boolean.TRUE); fProps.put("CloseDeferred", Boolean.FALSE); }
    public boolean isCloseVetoed() { return !fVetoes.isEmpty(); }

    /** The desktop's group made from this one (it takes later tab changes too). */
    private DTGroup fGroup;

    DTGroup toGroup(Desktop desktop) {
        DTGroup g = new DTGroup(desktop, groupName(), groupTitle());
        fGroup = g;
        g.setIcon(fIcon);
        for (Map.Entry<Object, Object> e : fProps.entrySet()) g.setProperty(e.getKey(), e.getValue());
        return g;
    }
    protected void setParentDesktop(Desktop desktop) { fProps.put("ParentDesktop", desktop); }
}
