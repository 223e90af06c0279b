// Stand-in for the platform's Swing wrappers (com.mathworks.mwswing.checkboxtree): a tree of check boxes, written from its callers.
package com.mathworks.mwswing.checkboxtree;

/** Hears which nodes changed their check state. */
public interface CheckBoxTreeListener {
    void itemsChanged(java.util.Set selections);
}
