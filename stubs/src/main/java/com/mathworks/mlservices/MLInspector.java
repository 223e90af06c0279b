// Stand-in for the desktop services layer (com.mathworks.mlservices): the property inspector service, written from its callers.
package com.mathworks.mlservices;

public interface MLInspector {
    void invoke();
    void inspectObject(Object object);
    void inspectObjectArray(Object[] objects);
    void selectProperty(String propertyName);
    void toFront();
    void closeWindow();
}
