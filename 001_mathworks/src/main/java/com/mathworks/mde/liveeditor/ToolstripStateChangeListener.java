package com.mathworks.mde.liveeditor;

/**
 *  <p>
 * Receives changes of toolstrip state as a property key and its new value.
 * </p>
 */
public interface ToolstripStateChangeListener {
    /**
     * The value's type depends on propertyId; implementers must cast accordingly.
     */
    void setProperty(String propertyId, Object value);
}
