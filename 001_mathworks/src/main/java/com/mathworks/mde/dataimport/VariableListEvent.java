/*
 * Event object naming a worksheet for its source; the name stays changeable through a public
 * setter.
 */
package com.mathworks.mde.dataimport;

import java.util.EventObject;

public class VariableListEvent extends EventObject {
    private String fWorksheetName;

    VariableListEvent(Object source, String worksheetName) {
        super(source);
        // The constructor goes through the setter, so both paths store the name the same way.
        setWorksheetName(worksheetName);
    }

    public String getWorksheetName() {
        return (fWorksheetName);
    }

    public void setWorksheetName(String workSheetName) {
        fWorksheetName = workSheetName;
    }

}
