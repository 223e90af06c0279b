// Stand-in for the desktop services layer's help entry points (com.mathworks.mlservices), written from their callers.
package com.mathworks.mlservices;

public interface MLCSHelpRegistrar {
    MLCSHelpViewer getCSHelpViewer();
}
