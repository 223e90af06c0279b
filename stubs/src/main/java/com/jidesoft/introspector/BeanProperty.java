// Stand-in for the platform's introspector classes (com.jidesoft.introspector), written from their callers.
package com.jidesoft.introspector;

public class BeanProperty {
    public java.lang.Object getName() { return null; }
    public java.lang.Object getValue() { return null; }
}
