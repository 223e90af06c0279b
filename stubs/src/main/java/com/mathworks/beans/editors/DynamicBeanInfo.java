// Stand-in for the platform's bean editors (com.mathworks.beans.editors), written from their callers: an object that describes its own properties.
package com.mathworks.beans.editors;

public interface DynamicBeanInfo {
    java.beans.PropertyDescriptor[] getDynamicPropertyDescriptors();
}
