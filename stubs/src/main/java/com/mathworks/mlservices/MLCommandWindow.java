// Stand-in for the desktop services layer's Command Window service (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

public interface MLCommandWindow {
    boolean hasFocus();

    boolean isJavaCWInitialized();
}
