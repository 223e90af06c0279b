// Stand-in for the platform's introspector classes (com.jidesoft.introspector), written from their callers.
package com.jidesoft.introspector;

public class BeanIntrospector {
    public BeanIntrospector() { }
    public BeanIntrospector(java.lang.Class a0, java.io.InputStream a1) { }
    public java.util.List<com.jidesoft.grid.Property> createPropertyList(java.lang.Object a0) { return null; }
}
