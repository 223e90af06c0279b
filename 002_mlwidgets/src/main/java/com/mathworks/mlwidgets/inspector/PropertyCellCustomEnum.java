/*
 * Cell whose renderer and editor both show a fixed placeholder label beside the editor's left
 * icon. It also handles commands: CUSTOM_CMD repaints the tree and opens the content editor, while
 * a non-negative command sets the value to the matching menu item's label. Negative commands other
 * than CUSTOM_CMD are ignored.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuComponent;

import javax.swing.JComponent;

class PropertyCellCustomEnum extends PropertyCellCustom
{
	private static final int CUSTOM_CMD = 10001;
	private MWMenu fMenu = null;
	private MJLabel fLabel;

	PropertyCellCustomEnum(JComponent tree, PropertyTarget target, int row, int col, NamedEditor editor)
	{
		super(tree, target, row, col, editor);
	}
	
	public MJPanel getComponentRenderer()
	{
		// The label is created once, but a new panel is built around it on every call.
		if (fLabel == null)
			fLabel = new MJLabel("PropertyCellCustomEnum not implemented");
		return createMainPanelWithLeftIcon(getEditor(), fLabel);
	}
	MJPanel getComponentEditor()
	{
		return getComponentRenderer();		
	}

	void dispose()
	{
		if (fMenu != null)
		{
			// Clearing the field after disconnecting makes any later dispose call do nothing.
			fMenu.disconnect(); // release its references
			fMenu = null;
		}
	}
	
	public void doCommand(final int command)
	{
		if (command == CUSTOM_CMD)
		{
			getTreeTableView().repaint();
			invokeContentEditor();
		}
		else if (command >= 0)
		{
			MWMenuComponent m = fMenu.getMenuComponent(command);
			if (m != null)
			{
				getEditor().setAsText(m.getLabel());
				// *** why do we have to repaint to get the new text
				getTreeTableView().repaint();
			}
		}
	}

}
