package com.mathworks.mlwidgets.inspector;

import com.mathworks.beans.editors.MWPropertyEditorSupport;
import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class PropertyCellEditField extends PropertyCell 
{
    private MJTextField fEditField;
	private NumberFormat format;
	private MJLabel fLabel;
	private MJPanel fRendererPanel;
	private MJPanel fEditorPanel; 
	private MJButton fPencilButton; 
	private final boolean fIsDouble;
    
	private enum CellType { renderer, editor };
	
	PropertyCellEditField(JComponent tree,PropertyTarget target,int row,int col,
			NamedEditor editor)
	{
		super(tree, target, row, col, editor);

		// fIsDouble is true only when the editor is exactly the class registered for Double.
		PropertyEditor doubleEditor = PropertyEditorManager.findEditor(Double.class);
		if(doubleEditor != null && 
				getEditor() != null && 
				getEditor().getClass().equals(doubleEditor.getClass())){
			fIsDouble = true;
		}else{
			fIsDouble = false;
		}
	}
	
	/**
	 * Update the GUI with the new value of this property from the target.
	 * Needs to be called in the EDT.
	 */
	void updateComponent_EventThread()
	{
	    assert SwingUtilities.isEventDispatchThread();
		if (fEditField != null)
			fEditField.setText(getAsTextAndFormat(CellType.editor));
		if ( fLabel != null)
			fLabel.setText(getAsTextAndFormat(CellType.renderer));			
	}
	
	MJPanel getRendererComponent()
	{
		if ( fRendererPanel == null )
			fRendererPanel = createRendererPanel();
		return fRendererPanel;
	}

	/**
	 * The text-field editor appears only when the editor is top-level editable and the cell itself
	 * is editable; otherwise the renderer panel is returned.
	 */
	MJPanel getEditorComponent()
	{
		if (MWPropertyEditorUtils.isTopLevelEditable(getEditor()) && isEditable())
		{		
			if (fEditorPanel == null)
				fEditorPanel = createEditorPanel();
			return fEditorPanel;
		}
		else
			return getRendererComponent();
	}
	
	protected MJPanel createRendererPanel()
	{
		fLabel = createRendererComponent();

		return createMainPanel(fLabel);
	}

	protected MJPanel createEditorPanel()
	{
		fEditField = createEditorComponent();
		
		return createMainPanel(fEditField);
	}
	

	/**
	 * Reuses the editor's own renderer when it is an MJLabel, otherwise creates a plain label.
	 */
	protected final MJLabel createRendererComponent()
	{
		PropertyEditor editor = getEditor();
	     // Create the label
		if (editor instanceof MWPropertyEditorSupport && 
        		((MWPropertyEditorSupport)editor).getInspectorRenderer() != null &&
        			((MWPropertyEditorSupport)editor).getInspectorRenderer() instanceof MJLabel)
        		fLabel = (MJLabel) (MJLabel) ((MWPropertyEditorSupport)editor).getInspectorRenderer();
		else 
			fLabel = new MJLabel();
	     
	     fLabel.setOpaque(false);
		if (!isEditable())
			fLabel.setForeground(InspectorUIResources.VALUE_DISABLED_COLOR);
		fLabel.setText(getAsTextAndFormat(CellType.renderer));
		return fLabel;
	}

	protected final MJTextField createEditorComponent()
	{
		fEditField = createTextField();
		
		// in editing case, use the edit text background
        fEditField.setBackground(InspectorUIResources.getEditTextBackground());
		fEditField.setHorizontalAlignment(MJTextField.LEFT);
		// Losing focus commits the typed text through updateTarget.
		fEditField.addFocusListener(new FocusAdapter()
		{
			public void focusLost(final FocusEvent evt)
			{
				updateTarget();
			}
			public void focusGained(final FocusEvent evt)
			{
			}
		});
		return fEditField;
	}

	
	protected final MJButton getPencilButton()
	{
		return createRightSideButton(InspectorUIResources.getEditIcon());
	}
	  
	/**
	 * Layout: pencil on the EAST, the component in the CENTER, and a transparent WEST spacer of
	 * icon-offset by cell-height, so the value lines up with the tree's icon column.
	 */
	protected final MJPanel createMainPanel(JComponent editComponent)
    {
    	MJPanel display = new MJPanel(new BorderLayout());
    	display.setOpaque(false);
		
		// Add a pencil with which to launch the editor
    	if (isEditable() && !hasChildren())
		{
			fPencilButton = getPencilButton();
			display.add(fPencilButton,BorderLayout.EAST);
		}

		display.add(editComponent,BorderLayout.CENTER);

		int iconWidth = InspectorUIResources.getIconHorizontalOffset();
        int cellHeight = InspectorUIResources.getCellHeight();

        // An empty panel the size of the icon displayed in the left of
        // the parent tree is placed on the left of the cell.

        MJPanel empty = new MJPanel();
        empty.setBackground(InspectorUIResources.getEditTextBackground());
        empty.setOpaque(false);
        empty.setPreferredSize(new Dimension(iconWidth, cellHeight));
        display.add(empty, BorderLayout.WEST);
 	    
        return display;
	}
	
	/**
	 * The mixed-value substitution applies only to the renderer; the editor always shows the raw
	 * formatted text.
	 */
	private String getAsTextAndFormat(CellType type){
		String text = doFormat(getEditor().getAsText(), type);
		
		if(type == CellType.renderer){
			return handleMixedValues(text);
		} else {
			return text;
		}
	}
	
	private MJTextField createTextField()
	{
		MJTextField editField = new MJTextField();
		editField.setBorder(null);
		editField.setOpaque(true);
		editField.setText(getAsTextAndFormat(CellType.editor));
		return editField;
	}
	
	private String handleMixedValues(String text){
		// With a mixed selection the editor reports "null", which is shown as the mixed-value
		// placeholder instead.
		if (text != null && isMixed() && text.equals("null")){
			return InspectorUIResources.getMixedValueDisplay();
		}else{
			return text;
		}
	}
	
	/**
	 * A null newValue means an invalid color entry, and the field reverts to the old value. A null
	 * old value, or text equal to it, sets nothing. A rejected setAsText also reverts the field.
	 */
	private void updateTarget()
	{
		if (fEditField != null)
		{
			String newValue = doFormat(fEditField.getText(), CellType.editor);
			String oldValue = doFormat(getEditor().getAsText(), CellType.editor);
			
			if (newValue == null)
			{	// User entered garbage. Revert back to old value.
				fEditField.setText(oldValue);
			}
			else
			{
				if (oldValue != null && !newValue.equals(oldValue))
				{
					try
					{
						getEditor().setAsText(newValue);
					}
					catch (Exception e)
					{	// Couldn't set it. Revert back to old value.
						fEditField.setText(oldValue);
					}
				}
			}
		}
	}
	
	/**
	 * For color properties the text must parse to a number in [0,1] and is reformatted to 1 to 3
	 * fraction digits. For example, "1" gives "1.0", "0.12345" gives "0.123", and "1.5" gives
	 * null. Parsing reads a numeric prefix, so "0.5x" is accepted as 0.5. Other properties pass
	 * through unchanged.
	 */
	private String doFormat(String editField, CellType type)
	{
		// Stays null if a color value is not valid.
		String result = null;
		
		if (isColor())
		{
			NumberFormat nf = getNumberFormat(type);
			try
			{
				double dval = nf.parse(editField).doubleValue();
				
				if((dval >= 0) && (dval <= 1))
				{	// Format the value. It is valid color.
					result = nf.format(dval);
				}
			}
			catch (ParseException e)
			{
				// For some reason we couldn't parse it. Ignore it at this point.
			}
		}
		else
		{
			// No NumberFormat needed - assume it is ok.
			result = editField;
		}
		
		return result;
	}
	
	private boolean isColor()
	{
		// Currently only "color" is "red", "blue" or "green".
		String s = getName();
		// Exact, case-sensitive comparison of the property name; getName() must not return null.
		return s.equals("red") || s.equals("blue") || s.equals("green");
	}
	private NumberFormat getNumberFormat(CellType type)
	{
		// One format is created lazily and shared by every call.
		if (format == null)
		{	// There is no need for this to be localized.
			// Locale.US fixes '.' as the decimal separator, so the text always matches the [0,1]
			// parse rule.
			format = NumberFormat.getInstance(Locale.US);
			
			format.setParseIntegerOnly(false);
			format.setMinimumFractionDigits(1);
			format.setMaximumFractionDigits(3);
			format.setGroupingUsed(false); // Ensure no comma in result.
		}
		return format;
	}
	

}
