// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components;

/** Where a tool button puts its text. */
public enum ButtonOrientation { HORIZONTAL, VERTICAL }
