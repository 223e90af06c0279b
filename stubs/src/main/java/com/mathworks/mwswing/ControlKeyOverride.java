// Stand-in for the platform's ControlKeyOverride (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public interface ControlKeyOverride {
}
