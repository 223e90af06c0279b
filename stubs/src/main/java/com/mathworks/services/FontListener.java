// Stand-in for the platform's preference and appearance services (com.mathworks.services), written from its callers.
package com.mathworks.services;

public interface FontListener {

    void fontChanged(java.awt.Font font);
}
