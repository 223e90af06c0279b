package com.mathworks.mlwidgets.inspector;

import com.mathworks.beans.editors.MWPropertyEditorSupport;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditor;

import javax.swing.JComponent;

//--- Custom version ---
class PropertyCellCustom extends PropertyCell
{
	// This is the panel which renders the cell
	private MJPanel fRendererPanel; 		
	// This is a label which renders the cell's value, if the Bean Editor supports paint
	private MJLabel fRendererLabel;	
	// This is the component provided by the Bean Editor, if it supports both a paint and a component-version of the cell
	private JComponent fComponent;	

	PropertyCellCustom(JComponent tree, PropertyTarget target, int row, int col, NamedEditor editor)
	{
		super(tree, target, row, col, editor);
	}

	 // Update the GUI with the new value of this property from the target
	 void updateComponent_EventThread()
	 {
		 // If the Bean Editor does not support a component-version of the cell renderer, it must 
		 // support painting callback. Update the String representation.
		 if (fRendererLabel != null && !getEditor().isPaintable())
		 {
			 fRendererLabel.setText(getEditor().getAsText());
		 }
		 if (getEditor() instanceof MWPropertyEditorSupport) {
		       ((MWPropertyEditorSupport)getEditor()).updateComponentState();
		   }
	 }
	
	 /**
	  * The panel is created once, lazily, but its contents are refreshed on every request so the
	  * value shown stays current.
	  */
	 MJPanel getRendererComponent() {
		 if (fRendererPanel == null)
		 {
			 fRendererPanel = createRendererPanel();
		 }
		 updateComponent_EventThread(); 
		 return fRendererPanel; 
	 }
	 
	 /**
	  * This cell uses the same panel for editing and rendering.
	  */
	 MJPanel getEditorComponent() {
		 return getRendererComponent();
	 }
	 
	 // Uses the editor's inspector renderer if it has one, otherwise a label
     private MJPanel createRendererPanel() {
     	 MJPanel renderer = null;
         PropertyEditor editor = getEditor(); 
         if (editor instanceof MWPropertyEditorSupport){
         	fComponent = ((MWPropertyEditorSupport)editor).getInspectorRenderer();
         	if (fComponent != null)
         	{
         		// Non-opaque so the table cell background shows through the editor's component.
         		fComponent.setOpaque(false);
         		renderer = createMainPanelWithLeftIcon(editor, fComponent);
         	}
         }
         if (renderer == null){
         	renderer = createCustomPaintPanel();
         }
         return renderer;
     }
	 	     
     private MJPanel createCustomPaintPanel() {
     	if (getEditor().isPaintable())
     	{
     		// The label hands its whole area, from (0,0) at its current size, to the editor's
     		// paintValue.
     		fRendererLabel = new MJLabel() {
                public void paintComponent(Graphics g) {
                    Dimension size = getSize();
             		int width = (int)size.getWidth();
             		int height = (int)size.getHeight();
             		PropertyCellCustom.this.getEditor().paintValue(g, new Rectangle(0, 0, width, height));
                }
             };
     	}
     	else
     	{
     		fRendererLabel = new MJLabel();
     		fRendererLabel.setText(getEditor().getAsText());
     		if (!isEditable())
     			fRendererLabel.setForeground(InspectorUIResources.VALUE_DISABLED_COLOR);
     	}
    	return createMainPanelWithLeftIcon(getEditor(), fRendererLabel);
     } 
	
}
