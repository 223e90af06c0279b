// Stand-in for the desktop services layer's Command Window registrar (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

public interface MLCommandWindowRegistrar {
    MLCommandWindow getMLCommandWindow();
}
