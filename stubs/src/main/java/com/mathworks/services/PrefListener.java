// Stand-in for the platform's preference and appearance services (com.mathworks.services), written from its callers.
package com.mathworks.services;

public interface PrefListener {
    default java.lang.Object prefChanged(java.lang.Object event) { return null; }

    void prefChanged(PrefEvent event);
}
