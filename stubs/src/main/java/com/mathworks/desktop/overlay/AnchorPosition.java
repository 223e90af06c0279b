// Stand-in for the platform's overlays (com.mathworks.desktop.overlay): components shown over a window, written from their callers.
package com.mathworks.desktop.overlay;

/** The corner of the anchor component that an overlay is placed from. */
public enum AnchorPosition { NORTHWEST, NORTHEAST, SOUTHWEST, SOUTHEAST }
