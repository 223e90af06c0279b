// Stand-in for the platform's grid classes (com.jidesoft.grid), written from their callers.
package com.jidesoft.grid;

public class Property extends com.jidesoft.introspector.BeanProperty {
    public java.lang.Object getName() { return null; }
    public java.lang.Object getCategory() { return null; }
    public java.lang.Object getValue() { return null; }
    public com.jidesoft.converter.ConverterContext getConverterContext() { return null; }
    public java.lang.Object getType() { return null; }
    public java.lang.Object getDescription() { return null; }
    public java.lang.Object setValue(java.lang.Object a0) { return null; }
    public void setDisplayName(java.lang.String a0) {  }
    public java.lang.Object setCategory(java.lang.String a0) { return null; }
    public void setDescription(java.lang.String a0) {  }
}
