/*
 * Defines what an editor for one value must provide: its Swing component, clipboard, undo and
 * formatting providers, rename support and a cleanup step, on top of the UpdatableData contract.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.IClipboardOpProvider;
import com.mathworks.widgets.spreadsheet.IUndoOpProvider;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

public interface ValueEditorProvider extends UpdatableData{

     JComponent getComponent();

     void cleanup();
    
     IClipboardOpProvider getClipboardOpProvider();
    
     FormattableDisplay getFormattableDisplay();

     IUndoOpProvider getUndoOpProvider();

     void rename(String newName);

     void setOpenActionListener(ActionListener dcl);

     void setUseMinimalMenus(boolean useMinimal);

     boolean canRename();
}
