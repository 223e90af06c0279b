// Stand-in for the platform's attribute sets (com.mathworks.desktop.attr), written from its callers.
package com.mathworks.desktop.attr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Values by attribute key; tells its listeners of each change. */
public class Attributes {
    private final Map<Attribute<?>, Object> fValues = new HashMap<Attribute<?>, Object>();
    private final List<AttributeChangeListener> fListeners = new CopyOnWriteArrayList<AttributeChangeListener>();
    private final Object fSource;

    public Attributes() { fSource = this; }
    public Attributes(Object source) { fSource = source; }

    @SuppressWarnings("unchecked")
    public <T> T getAttribute(Attribute<T> key) {
        synchronized (fValues) { return (T) fValues.get(key); }
    }

    public <T> void setAttribute(Attribute<T> key, T value) {
        Object old;
        synchronized (fValues) { old = fValues.put(key, value); }
        if (old == null ? value != null : !old.equals(value)) {
            AttributeChangeEvent e = new AttributeChangeEvent(fSource, key, old, value);
            for (AttributeChangeListener l : fListeners) l.attributeChange(e);
        }
    }

    public boolean hasAttribute(Attribute<?> key) {
        synchronized (fValues) { return fValues.containsKey(key); }
    }

    public void addAttributeChangeListener(AttributeChangeListener l) { fListeners.add(l); }
    public void removeAttributeChangeListener(AttributeChangeListener l) { fListeners.remove(l); }
}
