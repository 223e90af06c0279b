// Stand-in for the platform's data view API (com.mathworks.matlab.api.dataview): names of a document for the user interface, kept in fields.
package com.mathworks.matlab.api.dataview;

public class BasicUiInfoProvider implements UiInfoProvider {
    private final java.beans.PropertyChangeSupport fSupport = new java.beans.PropertyChangeSupport(this);
    private String fShortName, fLongName, fUniqueKey;

    public String getShortName() { return fShortName; }
    public String getLongName() { return fLongName; }
    public String getUniqueKey() { return fUniqueKey; }
    public void setShortName(Object name) { String old = fShortName; fShortName = name == null ? null : name.toString(); fSupport.firePropertyChange("shortName", old, fShortName); }
    public void setLongName(Object name) { String old = fLongName; fLongName = name == null ? null : name.toString(); fSupport.firePropertyChange("longName", old, fLongName); }
    public void setUniqueKey(Object key) { fUniqueKey = key == null ? null : key.toString(); }
    public void addPropertyChangeListener(java.beans.PropertyChangeListener l) { fSupport.addPropertyChangeListener(l); }
    public void addPropertyChangeListener(String property, java.beans.PropertyChangeListener l) { fSupport.addPropertyChangeListener(property, l); }
    public void removePropertyChangeListener(java.beans.PropertyChangeListener l) { fSupport.removePropertyChangeListener(l); }
}
