/*
 * A state manager for the editor that loads module state from a string and saves a text pane's
 * state as a DOM node.
 */
package com.mathworks.mde.editor;

import com.mathworks.widgets.StateManager;
import com.mathworks.widgets.text.STPInterface;

import org.w3c.dom.Node;

public interface EditorStateManager extends StateManager {
    public void loadState(String moduleState);
    public Node saveState(STPInterface stp);
}
