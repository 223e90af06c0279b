// Stand-in for the platform's attribute keys (com.mathworks.desktop.attr), written from its callers.
package com.mathworks.desktop.attr;

/** A named key of an attribute whose value has type T. */
public class Attribute<T> {
    private final String fName;
    private final Class<?> fType;

    public Attribute(String name, Class<?> type) { fName = name; fType = type; }
    public Attribute(String name) { this(name, Object.class); }

    public String getName() { return fName; }
    public Class<?> getType() { return fType; }
    public String toString() { return fName; }
}
