// Stand-in for the platform's dataview classes (com.mathworks.matlab.api.dataview), written from their callers.
package com.mathworks.matlab.api.dataview;

public interface UiInfoProvider {
    default void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {  }
    default java.lang.String getShortName() { return null; }
    default java.lang.String getLongName() { return null; }
    default void addPropertyChangeListener(java.lang.String propertyName, java.beans.PropertyChangeListener listener) {  }
    default java.lang.String getUniqueKey() { return null; }
}
