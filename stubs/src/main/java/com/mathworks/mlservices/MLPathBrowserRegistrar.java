// Stand-in for the desktop services layer (com.mathworks.mlservices): the path browser registrar, written from its callers.
package com.mathworks.mlservices;

/** Supplies the path browser service. */
public interface MLPathBrowserRegistrar {
    MLPathBrowser getPathBrowser();
}
