// Stand-in for the commercial grid library's bean property (com.jidesoft.introspector): a property read from and written to a bean through its descriptor.
package com.jidesoft.introspector;

public class BeanProperty extends com.jidesoft.grid.Property {
    private final Object fBean;
    private final java.beans.PropertyDescriptor fDescriptor;

    public BeanProperty(Object bean, java.beans.PropertyDescriptor descriptor) {
        fBean = bean;
        fDescriptor = descriptor;
        setName(descriptor.getName());
        setType(descriptor.getPropertyType());
    }

    public java.beans.PropertyDescriptor getDescriptor() { return fDescriptor; }

    public Object getValue() {
        try {
            return fDescriptor.getReadMethod() == null ? null : fDescriptor.getReadMethod().invoke(fBean);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public void setValue(Object value) {
        // A value typed as text (the table's text editor) is read into the property's type, as the grid's typed editors hand it back.
        if (value instanceof String && getType() != String.class)
            value = com.jidesoft.converter.ObjectConverterManager.fromString((String) value, getType(), getConverterContext());
        try {
            if (fDescriptor.getWriteMethod() != null) fDescriptor.getWriteMethod().invoke(fBean, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
