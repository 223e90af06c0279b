// Stand-in for the platform's mwswing classes (com.mathworks.mwswing), written from their callers.
package com.mathworks.mwswing;

public class MJDialogParent extends java.awt.Frame {
}
