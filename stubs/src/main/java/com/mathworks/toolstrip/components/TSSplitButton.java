// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components;

import javax.swing.Action;
import javax.swing.Icon;

/** A toolstrip button with a main click and a drop-down part. */
public class TSSplitButton extends TSDropDownButton {
    public TSSplitButton() { }
    public TSSplitButton(String text) { super(text); }
    public TSSplitButton(String text, Icon icon) { super(text, icon); }
    public TSSplitButton(Action action) { super(action); }

    /** Does what a click on the drop-down part does. */
    public void doDropDownClick() { showPopup(); }
}
