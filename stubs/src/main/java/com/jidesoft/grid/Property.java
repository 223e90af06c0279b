// Stand-in for the commercial grid library's property (com.jidesoft.grid): a named, typed value shown in a property table row.
package com.jidesoft.grid;

public class Property {
    private String fName, fDisplayName, fCategory, fDescription;
    private Class<?> fType = Object.class;
    private Object fValue;
    private com.jidesoft.converter.ConverterContext fConverterContext;

    public Property() { }
    public Property(String name, String description, Class<?> type, String category) {
        fName = name; fDescription = description; fType = type; fCategory = category;
    }

    public String getName() { return fName; }
    public void setName(String name) { fName = name; }
    public String getDisplayName() { return fDisplayName != null ? fDisplayName : fName; }
    public void setDisplayName(String name) { fDisplayName = name; }
    public String getCategory() { return fCategory; }
    public void setCategory(String category) { fCategory = category; }
    public String getDescription() { return fDescription; }
    public void setDescription(String description) { fDescription = description; }
    public Class<?> getType() { return fType; }
    public void setType(Class<?> type) { fType = type; }
    public Object getValue() { return fValue; }
    public void setValue(Object value) { fValue = value; }
    public com.jidesoft.converter.ConverterContext getConverterContext() { return fConverterContext; }
    public void setConverterContext(com.jidesoft.converter.ConverterContext context) { fConverterContext = context; }
}
