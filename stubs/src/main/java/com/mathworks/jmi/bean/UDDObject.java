// Stand-in for the host engine's handle to an engine-side object (com.mathworks.jmi.bean.UDDObject); Octave hands no such handles out.
package com.mathworks.jmi.bean;

import java.util.HashMap;
import java.util.Map;

/** An engine object seen from Java: its class name and its property values by name. */
public class UDDObject {
    private final String fClassName;
    private final Map<String, Object> fProperties = new HashMap<>();

    public UDDObject(String className) {
        fClassName = className;
    }

    public String getClassName() {
        return fClassName;
    }

    public Object getPropertyValue(String name) {
        return fProperties.get(name);
    }

    /** The property's own object (valid only when this object has that property). */
    public UDDObject findProperty(String name) {
        return new UDDObject(fProperties.containsKey(name) ? name : null);
    }

    /** An object without a class (such as a property this object lacks) is not valid. */
    public boolean isValid() {
        return fClassName != null;
    }
}
