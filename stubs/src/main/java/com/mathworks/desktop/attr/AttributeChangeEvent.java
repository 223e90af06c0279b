// Stand-in for the platform's attribute change events (com.mathworks.desktop.attr), written from its callers.
package com.mathworks.desktop.attr;

/** One attribute changed its value. */
public class AttributeChangeEvent extends java.util.EventObject {
    private final Attribute<?> fAttribute;
    private final Object fOldValue, fNewValue;

    public AttributeChangeEvent(Object source, Attribute<?> attribute, Object oldValue, Object newValue) {
        super(source);
        fAttribute = attribute;
        fOldValue = oldValue;
        fNewValue = newValue;
    }

    public Attribute<?> getAttribute() { return fAttribute; }
    public Object getOldValue() { return fOldValue; }
    public Object getNewValue() { return fNewValue; }
}
