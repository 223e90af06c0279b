// Stand-in for the platform's key binding manager (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

public class Context {

    private final String fName;

    public Context(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }

    public String toString() {
        return fName;
    }
}
