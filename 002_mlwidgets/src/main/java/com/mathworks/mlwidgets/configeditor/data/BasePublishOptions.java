/*
 * Adds a mutable display name to the inherited publish options; toString returns that name, so
 * list displays show it directly.
 */
package com.mathworks.mlwidgets.configeditor.data;

public class BasePublishOptions extends PublishOptions {

    private String fName;
    
    public BasePublishOptions(String name) {
        fName = name;
    }
    
    @Override
    public String toString() {
        return getName();
    }
    
    // Bean Properties
    public String getName() {
        return fName;
    }
    
    public void setName(String name) {
        fName = name;
    }

}
