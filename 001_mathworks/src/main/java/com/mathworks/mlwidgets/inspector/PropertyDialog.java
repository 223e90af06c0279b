/*
 * Wraps a property's custom editor component in a dialog with command buttons and shows it as soon
 * as it is constructed. When the owning cell's editor can apply, OK and Cancel are shown, in an
 * order that depends on the platform appearance; otherwise a single Done button is shown. OK
 * applies the editor's value, and every command then closes the dialog and refreshes the owner
 * cell. While the dialog is open, an editor component that reports value validity drives the OK
 * button's enabled state. Closing through the window frame skips both the apply and the owner
 * refresh.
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
import com.mathworks.util.ResolutionUtils;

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
	
    /**
     * Supplies the OK, Cancel and Done button labels.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.inspector.resources.RES_PropView");
    
    /**
     * Command codes carried from each button to doCommand; only OK leads to an apply.
     */
    private static final int DONE = 0;
    private static final int OK = 1;
    private static final int CANCEL = 2;
    
    private PropertyCell fOwner;
    private Component fEditorComponent;
    private MJDialog fDialog;
    /**
     * Kept so validity changes can enable or disable it. It is built even when only Done is shown,
     * in which case it is never added to the panel.
     */
    private MJButton fOKButton;
    
    PropertyDialog(String title, PropertyCell owner, Component editor, Frame parent) {
    	fOwner = owner;
    	
    	// Create the border layout
    	setLayout(new BorderLayout());
    	
    	// Add the content object
        setFont(new Font("Dialog", Font.PLAIN, ResolutionUtils.scaleSize(10)));
        fEditorComponent = editor;
    	add(BorderLayout.CENTER, fEditorComponent); 
    	
    	// Add the OK and Cancel, or Done, command buttons
        MJPanel cmdPanel = new MJPanel();
        cmdPanel. setLayout(new FlowLayout(FlowLayout.RIGHT));
         
        PropertyEditor editor1 = owner.getEditor();
        // Built before the branch so both button orders add the same instance that setValueValid
        // controls.
        fOKButton = buildCommandButton(
                sRes.getString("propertydialog.ok"),
                OK,
                "OK");
        if (MWPropertyEditorUtils.canApply(editor1)) {
            // Appearance 0 puts Cancel before OK; any other appearance puts OK first.
            if (PlatformInfo.getAppearance() == 0) {
                cmdPanel.add(buildCommandButton(
                        sRes.getString("propertydialog.cancel"),
                        CANCEL, "Cancel"));
                cmdPanel.add(fOKButton);
            }
            else {
                cmdPanel.add(fOKButton);
                cmdPanel.add(buildCommandButton(
                		sRes.getString("propertydialog.cancel"),
                        CANCEL, "Cancel"));
            }
        }
        else {
        	cmdPanel.add(buildCommandButton(
        			sRes.getString("propertydialog.done"),
	                DONE, "Done"));
        }
        add(BorderLayout.SOUTH, cmdPanel);

        // Put up a dialog
        if (title == null)
        	title = fOwner.getEditor().getClass().getName();
        // A null title has already been replaced by the editor's fully qualified class name.
        fDialog = new MJDialog(parent, title, true);
        fDialog.setName("PropertyDialog");
        // With no default button, pressing Enter in the editor does not fire OK or Done.
        fDialog.getRootPane().setDefaultButton(null);
        fDialog.setResizable(false);
        // Frame closing goes through closeWindow only, so it releases the listener and notifies
        // the owner without applying or refreshing the owner cell.
        fDialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
            	closeWindow();
            }
        });
        fDialog.add(this, BorderLayout.CENTER);
        // On platform 2 the size is the panel's preferred size plus the parent's insets instead of
        // pack; a null parent adds nothing. Example: preferred 300x200 with insets 22 top and 4 on
        // the other sides gives 308x226.
        if (PlatformInfo.getPlatform() == 2) {
            Dimension d = getPreferredSize();
            Insets in = (parent!=null) ? parent.getInsets() : new Insets(0,0,0,0);
            d.width += in.left + in.right;
            d.height += in.top + in.bottom;
            fDialog.setSize(d);
        } else {
            fDialog.pack();
        }
        
        // Keep the OK button's enabled state in sync with the editor's validity
        if (fEditorComponent instanceof ValueValiditySource) {
        	// The current validity is copied at once, so OK starts disabled when the initial value
        	// is already invalid.
        	ValueValiditySource src = (ValueValiditySource) fEditorComponent;
            src.addValueValidityListener(this);
        	this.setValueValid(src.isValueValid());
        }
        
        centerDialog();
        fDialog.setVisible(true);
	}

    private void setValueValid(boolean isValueValid) {
		fOKButton.setEnabled(isValueValid);
	}

	public void valueValidityChanged(ValueValidityEvent event) {
        // Events from any source other than this dialog's editor component are ignored.
        if (event.getSource() == fEditorComponent) {
        	this.setValueValid(event.isValueValid());
        } 
	}

	private void centerDialog() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = fDialog.getSize();    
        // Centred on the whole screen, not on the parent: a 400x300 dialog on a 1920x1080 screen
        // is placed at (760, 390).
        int x = (screenSize.width - dialogSize.width)/2;
        int y = (screenSize.height - dialogSize.height)/2;
        fDialog.setLocation(x, y);        
    }

       
    /**
     *  Property dialog command button
     *
     */
    private MJButton buildCommandButton(String label, final int cmd,
    		String prefix) {
        // Each button's action calls doCommand with its fixed code; the prefix yields names such
        // as "OKButton", "CancelButton" or "DoneButton".
        MJButton button = new MJButton(new MJAbstractAction(label) {
            public void actionPerformed(ActionEvent e) {
                doCommand(cmd);
            }
        });
        button.setName(prefix + "Button");
        return button;
    }
    
    /**
     *  Dialog commands
     *
     */
    private void doCommand(int cmd) {
    	if (cmd == OK) {
            PropertyEditor editor = fOwner.getEditor();
            // OK applies only when the editor can apply; Cancel and Done go straight to closing.
            if (MWPropertyEditorUtils.canApply(editor)) {
            	MWPropertyEditorUtils.apply(editor);
            }
        }

        closeWindow();
        
    	// The owner is refreshed after the dialog is disposed, so it re-reads the editor's text,
    	// including any value just applied.
    	fOwner.updateComponent_EventThread();
    }
    
    /**
     * Shared by the command buttons and the frame's close box, so both paths release the listener
     * and notify the owner.
     */
    private void closeWindow() {
    	// Stop listening for value validity changes
        if (fEditorComponent instanceof ValueValiditySource) {
            ValueValiditySource src = (ValueValiditySource) fEditorComponent;
            src.removeValueValidityListener(this);
        }

    	// A null owner skips the closed notification but the dialog is still disposed.
    	if (fOwner != null)
            fOwner.customEditorClosed();
    	fDialog.dispose();
    }
	
}
