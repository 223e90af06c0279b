// Stand-in for the desktop services layer (com.mathworks.mlservices): the path browser service, written from its callers.
package com.mathworks.mlservices;

/** The Set Path dialog as the services layer sees it. */
public interface MLPathBrowser {
    void invoke();
}
