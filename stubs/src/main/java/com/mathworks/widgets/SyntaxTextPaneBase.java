// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

public class SyntaxTextPaneBase {
    public static abstract class PostKeyListener extends java.awt.event.KeyAdapter {
    }
}
