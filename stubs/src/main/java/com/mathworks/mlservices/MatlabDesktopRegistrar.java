// Stand-in for the desktop services layer (com.mathworks.mlservices): the desktop registrar, written from its callers.
package com.mathworks.mlservices;

/** Supplies the desktop to MatlabDesktopServices. */
public interface MatlabDesktopRegistrar {
    MatlabDesktop getDesktop();
}
