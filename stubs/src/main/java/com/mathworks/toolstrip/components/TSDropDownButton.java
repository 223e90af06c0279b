// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/** A toolstrip button whose click opens a popup that its PopupListener fills. */
public class TSDropDownButton extends TSButton {
    private Object fPopupShower;

    public TSDropDownButton() { init(); }
    public TSDropDownButton(String text) { super(text); init(); }
    public TSDropDownButton(String text, Icon icon) { super(text, icon); init(); }
    public TSDropDownButton(Action action) { super(action); init(); }

    private void init() {
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { if (!(TSDropDownButton.this instanceof TSSplitButton)) showPopup(); }
        });
    }

    public void setPopupShower(Object shower) { fPopupShower = shower; }

    private boolean fHideArrow;

    /** Whether the button leaves out its drop-down arrow. */
    public void setHideArrow(boolean hide) { fHideArrow = hide; }

    /** Asks the listener for the popup content and shows it below the button. */
    public void showPopup() {
        if (fPopupListener == null) return;
        fPopupListener.onPopupEvent(this, new PopupListener.PopupCallback() {
            public void show(Object content) {
                if (!(content instanceof JComponent) || !isShowing()) return;
                JPopupMenu menu = new JPopupMenu();
                menu.add((JComponent) content);
                menu.show(TSDropDownButton.this, 0, getHeight());
            }
        });
    }
}
