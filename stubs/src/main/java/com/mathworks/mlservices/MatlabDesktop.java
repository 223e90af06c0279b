// Stand-in for the desktop services layer (com.mathworks.mlservices): the desktop service type, written from its callers.
package com.mathworks.mlservices;

/** The desktop as a service; the desktop's own class implements it. */
public interface MatlabDesktop {
}
