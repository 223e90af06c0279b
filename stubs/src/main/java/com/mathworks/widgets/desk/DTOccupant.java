// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import javax.swing.Icon;

/** A client or a group of the desktop: a name, a title, an icon and properties. */
public abstract class DTOccupant {
    protected final PropertyChangeSupport fChangeSupport = new PropertyChangeSupport(this);
    private final Map<Object, Object> fProperties = new HashMap<Object, Object>();
    private Desktop fDesktop;
    private String fName;
    private String fTitle;
    private Icon fIcon;
    private boolean fSelected;
    private boolean fShowing;
    private boolean fDocked = true;
    private boolean fConsideringSelection;
    private DTLocation fLocation;

    protected DTOccupant(Desktop desktop, String name, String title) {
        fDesktop = desktop;
        fName = name;
        fTitle = title;
    }

    public Desktop getDesktop() { return fDesktop; }
    void setDesktop(Desktop desktop) { fDesktop = desktop; }
    public String getName() { return fName; }
    public String getTitle() { return fTitle; }
    public String getShortTitle() { Object s = getProperty(DTProperty.SHORT_TITLE); return s != null ? s.toString() : fTitle; }
    public void setTitle(String title) {
        String old = fTitle;
        fTitle = title;
        fChangeSupport.firePropertyChange(DTProperty.TITLE.toString(), old, title);
    }
    public Icon getIcon() { return fIcon; }
    public void setIcon(Icon icon) { fIcon = icon; }
    public boolean isSelected() { return fSelected; }
    void setSelected(boolean selected) {
        boolean old = fSelected;
        fSelected = selected;
        fChangeSupport.firePropertyChange("Occupant Selected", old, selected);
    }
    public boolean isShowing() { return fShowing; }
    void setShowing(boolean showing) { fShowing = showing; }
    public boolean isDocked() { return fDocked; }
    void setDocked(boolean docked) { fDocked = docked; }
    public DTLocation getLocation() { return fLocation; }
    void setLocation(DTLocation location) { fLocation = location; }
    public boolean isConsideringSelection() { return fConsideringSelection; }
    public void setConsideringSelection(boolean considering) { fConsideringSelection = considering; }

    public Object getProperty(Object key) {
        synchronized (fProperties) { return fProperties.get(key); }
    }

    public void setProperty(Object key, Object value) {
        Object old;
        synchronized (fProperties) { old = fProperties.put(key, value); }
        fChangeSupport.firePropertyChange(String.valueOf(key), old, value);
    }

    public boolean getBooleanProperty(Object key, boolean defaultValue) {
        Object v = getProperty(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) { fChangeSupport.addPropertyChangeListener(l); }
    public void removePropertyChangeListener(PropertyChangeListener l) { fChangeSupport.removePropertyChangeListener(l); }

    public String toString() { return fName; }
}
