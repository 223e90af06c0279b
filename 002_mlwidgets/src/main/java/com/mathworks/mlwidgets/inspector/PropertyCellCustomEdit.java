/*
 * Edit-field cell that adds a pencil button on the east side when the cell is editable and has no
 * children. Editable cells also get the editor's left icon. Renderer and editor panels are both
 * built by createPanel around a label or a text field. Editors that report no in-place editing
 * show the renderer panel while editing too.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.beans.editors.MWPropertyEditorSupport;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;

import javax.swing.JComponent;

// "..." version
class PropertyCellCustomEdit extends PropertyCellEditField
{
	private MJButton fPencilButton;
	private MJTextField fEditField;
	private MJLabel fLabel;
	
	PropertyCellCustomEdit(JComponent tree,PropertyTarget target,int row,int col, NamedEditor editor)
	{
		super(tree, target, row, col, editor);
	}

	protected MJPanel createRendererPanel()
	{
		fLabel = createRendererComponent();
		return createPanel(fLabel);
	}

	protected MJPanel createEditorPanel()
	{
		fEditField = createEditorComponent();
		return createPanel(fEditField);
	}

	private MJPanel createPanel(JComponent editComponent)
	{
		// Non-editable cells go through createMainPanel, which adds no pencil for them, so the
		// button below is the only one.
		Object o = null;
		MJPanel display ;
		if (isEditable())
			display = createMainPanelWithLeftIcon(getEditor(), editComponent);
		else 
			display = createMainPanel(editComponent);

		// Add a pencil with which to launch the editor
		if (isEditable() && !hasChildren())
		{
			fPencilButton = getPencilButton();
			display.add(fPencilButton,BorderLayout.EAST);
		}
		return display;
	}
	
	MJPanel getRendererComponent()
	{
		// Refreshes the editor's component state each time, even when the parent returns its
		// cached panel.
		MJPanel p = super.getRendererComponent();
		if (getEditor() instanceof MWPropertyEditorSupport) {
	         ((MWPropertyEditorSupport)getEditor()).updateComponentState();
	     }
		return p;
	}

	MJPanel getEditorComponent()
	{
		// An editor that cannot edit in place gets the renderer panel, so no text field appears.
		if (getEditor() instanceof MWPropertyEditorSupport && !((MWPropertyEditorSupport)getEditor()).supportsInPlaceEditing())
			return getRendererComponent();
		else
			return super.getEditorComponent();
	}

	
}
