// Stand-in for the platform's TextContextMenu (com.mathworks.mwswing.text), written from its callers.
package com.mathworks.mwswing.text;

public class TextContextMenu {
}
