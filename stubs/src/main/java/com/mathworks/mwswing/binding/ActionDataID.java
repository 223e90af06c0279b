// Stand-in for the platform's ActionDataID (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

public class ActionDataID {

    /** The id under which the sets store this action's bindings. */
    public String idKey() {
        return String.valueOf(this);
    }
}
