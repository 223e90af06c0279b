/*
 * Hosts a property's custom editor component in a dialog with command buttons, then shows it
 * centered on screen. When the editor can apply its value the buttons are OK and Cancel; otherwise
 * a single Done button is shown. If the component reports value validity, OK is enabled only while
 * the value is valid. Every button closes the dialog and refreshes the owning cell, but only OK
 * applies the editor's value first; closing the window by its frame runs the same cleanup without
 * applying or refreshing.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.beans.editors.ValueValidityEvent;
import com.mathworks.beans.editors.ValueValidityListener;
import com.mathworks.beans.editors.ValueValiditySource;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyEditor;
import java.util.ResourceBundle;

public class PropertyDialog extends MJPanel implements ValueValidityListener {
    private static ResourceBundle sRes
            = ResourceBundle.getBundle("com.mathworks.mlwidgets." + "inspector.resources.RES_PropView");

    /**
     * Command codes passed to doCommand by the buttons; only OK has an effect beyond closing.
     */
    private static final int DONE = 0;
    private static final int OK = 1;
    private static final int CANCEL = 2;

    private PropertyCell fOwner;
    private Component fEditorComponent;
    private MJDialog fDialog;
    private MJButton fOKButton;

    /**
     * All wiring, sizing and centering is done before the dialog is made visible in the last step.
     */
    PropertyDialog(String title, PropertyCell parent, Component component, Frame owner) {
        fOwner = parent;
        setLayout(new BorderLayout());
        setFont(new Font("Dialog", Font.PLAIN, 10));

        fEditorComponent = component;
        add("Center", fEditorComponent);

        MJPanel buttonPanel = new MJPanel();
        FlowLayout buttonPanelLayout = new FlowLayout(FlowLayout.RIGHT);
        buttonPanel.setLayout(buttonPanelLayout);

        PropertyEditor editor = parent.getEditor();

        // The OK button is built even when only Done is shown, so setValueValid always has a
        // button to enable.
        fOKButton = buildCommandButton(sRes.getString("propertydialog.ok"), (int) OK, "OK");
        if (MWPropertyEditorUtils.canApply(editor)) {
            // appearance 0 puts Cancel before OK
            if (PlatformInfo.getAppearance() == 0) {
                buttonPanel.add(buildCommandButton(sRes.getString("propertydialog.cancel"),
                                                   (int) CANCEL,
                                                   "Cancel"));
                buttonPanel.add(fOKButton);
            }
            else {
                buttonPanel.add(fOKButton);
                buttonPanel.add(buildCommandButton(sRes.getString("propertydialog.cancel"), (int) CANCEL, "Cancel"));
            }
        }
        else {
            buttonPanel.add(buildCommandButton(sRes.getString("propertydialog.done"), (int) DONE, "Done"));
        }
        add("South", buttonPanel);

        // create the dialog around this panel
        if (title == null) {
            // With no title given, the editor's class name is used instead.
            title = parent.getEditor().getClass().getName();
        }

        fDialog = new MJDialog(owner, title, true);
        fDialog.setName("PropertyDialog");
        // With no default button, pressing Enter does not fire OK or Done.
        fDialog.getRootPane().setDefaultButton(null);
        fDialog.setResizable(false);

        // Closing the window by its frame goes through closeWindow, so the value is not applied
        // and the owning cell is not refreshed.
        fDialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeWindow();
            }
        });
        fDialog.add(this, BorderLayout.CENTER);

        // platform 2 sizes the dialog from the preferred size plus the owner's insets
        if (PlatformInfo.getPlatform() == 2) {
            Dimension size = this.getPreferredSize();
            // With no owner the insets count as zero; a 300x200 preferred size and insets of 30
            // top, 4 left, 4 bottom, 4 right give a 308x234 dialog.
            Insets insets = (owner != null) ? owner.getInsets() : new Insets(0, 0, 0, 0);
            size.width += insets.left + insets.right;
            size.height += insets.top + insets.bottom;
            fDialog.setSize(size);
        }
        else {
            fDialog.pack();
        }

        if (fEditorComponent instanceof ValueValiditySource) {
            ValueValiditySource v = (ValueValiditySource) fEditorComponent;
            v.addValueValidityListener(this);
            // Set the OK button's initial state from the current value, since listener events only
            // report later changes.
            setValueValid(v.isValueValid());
        }
        centerDialog();
        fDialog.setVisible(true);
    }

    private void setValueValid(boolean valid) {
        fOKButton.setEnabled(valid);
    }

    public void valueValidityChanged(ValueValidityEvent e) {
        // Events from any component other than the hosted editor are ignored.
        if (e.getSource() == fEditorComponent) {
            setValueValid(e.isValueValid());
        }
    }

    private void centerDialog() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = fDialog.getSize();
        // On a 1920x1080 screen a 308x234 dialog lands at (806, 423); a dialog larger than the
        // screen gets negative coordinates.
        int xOfDialog = (screenSize.width - dialogSize.width) / 2;
        int yOfDialog = (screenSize.height - dialogSize.height) / 2;
        fDialog.setLocation(xOfDialog, yOfDialog);
    }

    private MJButton buildCommandButton(String label, final int command, String actionCommand) {
        MJAbstractAction buttonAction = new MJAbstractAction(label) {
            public void actionPerformed(ActionEvent event) {
                doCommand(command);
            }
        };
        MJButton button = new MJButton(buttonAction);
        // The name is the action command plus "Button", so the OK button is named "OKButton".
        button.setName(actionCommand + "Button");
        return button;
    }

    private void doCommand(int command) {
        if (command == OK) {
            PropertyEditor editor = fOwner.getEditor();
            if (MWPropertyEditorUtils.canApply(editor)) {
                MWPropertyEditorUtils.apply(editor);
            }
        }
        // Closing comes before the refresh, so the cell redraws after the dialog is disposed and
        // reflects an applied value.
        closeWindow();

        fOwner.updateComponent_EventThread();
    }

    private void closeWindow() {
        // Removes the validity listener so the editor component stops calling back into a disposed
        // dialog, then tells the owning cell its custom editor closed.
        if (fEditorComponent instanceof ValueValiditySource) {
            ((ValueValiditySource) fEditorComponent).removeValueValidityListener(this);
        }
        if (fOwner != null) {
            fOwner.customEditorClosed();
        }
        fDialog.dispose();
    }
}
