// Stand-in for the platform's Swing wrappers (com.mathworks.mwswing.checkboxtree): a tree of check boxes, written from its callers.
package com.mathworks.mwswing.checkboxtree;

/** Whether a node is checked: fully, partly (some children), or not. */
public enum SelectionState { SELECTED, PARTIALLY_SELECTED, NOT_SELECTED }
