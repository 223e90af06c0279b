/*
 * Edits a publish configuration: a name field above a vertical split pane, with the MATLAB
 * expression on top and the publish options below. The options area has a combo box of base
 * publish options taken from the publish plugin, and a Save As button. edit moves the property
 * listener from the previous options to the new configuration's options, then selects its base
 * option while combo events are suppressed. Picking another base copies that base's properties
 * into the derived options, after a confirmation dialog when there are modified properties. While
 * modifications exist, the combo box reports no selection and its display text gets a "modified"
 * suffix. cleanup disposes the model and detaches the listeners.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import ca.odell.glazedlists.swing.EventComboBoxModel;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.BasePublishOptions;
import com.mathworks.mlwidgets.configeditor.data.DerivedPublishOptions;
import com.mathworks.mlwidgets.configeditor.data.PublishConfiguration;
import com.mathworks.mlwidgets.configeditor.plugin.ConfigurationPluginUtils;
import com.mathworks.mlwidgets.configeditor.plugin.PublishConfigurationPlugin;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class PublishConfigurationDetailsEditor extends AbstractRunConfigurationDetailsEditor<PublishConfiguration>
{
	/**
	 * Holds the DerivedPublishOptions being edited; several readers check its options for null
	 * before using them.
	 */
	private PublishOptionsPanel fPublishOptionsPanel;
	/**
	 * Backed by the plugin's list of base options; disposed in cleanup.
	 */
	private EventComboBoxModel<BasePublishOptions> fComboBoxModel;
	private MJComboBox fComboBox;
	private MJButton fSaveAsButton;
	/**
	 * Attached to the current configuration's options in edit, and detached before the next edit
	 * and in cleanup.
	 */
	private PropertyChangeListener fPropertyChangeListener;
	private ActionListener fSaveAsListener;
	private ActionListener fComboboxListener;
	private PublishOptionsSaveDialog.SaveAsListener fSaveAsCompletedListener;
	/**
	 * Set to false only while edit sets the selection itself, so that change is not written back
	 * into the options.
	 */
	private boolean fPropogateComboBoxSelection = true;
	
	@Override
	protected void init()
	{
		fPublishOptionsPanel = new PublishOptionsPanel();
		// The cast assumes the plugin registered for PublishConfiguration.TYPE is a
		// PublishConfigurationPlugin.
		PublishConfigurationPlugin pluginManager = (PublishConfigurationPlugin) ConfigurationPluginUtils.getPluginManager().getPlugin(PublishConfiguration.TYPE);
        fComboBoxModel = new EventComboBoxModel<BasePublishOptions>(pluginManager.getBasePublishOptions());
        fComboBox = new CustomMJComboBox(fComboBoxModel);
        fComboBox.setRenderer(new WrappedListCellRenderer(fComboBox.getRenderer()));
        // Runs after the wrapping renderer is installed and before any layout uses the combo's
        // preferred size.
        updateComboboxWidth();
        fSaveAsButton = new MJButton(ConfigurationUtils.lookup("saveas.button"));
        fPropertyChangeListener = createPropertyChangeListener();
        initListeners();
        initNames();
		// Called last, after every component this class adds has been created.
		super.init();
	}
	
	@Override
	protected void initLayout()
	{
		MJLabel nameLabel = new MJLabel(ConfigurationUtils.lookup("publishConfiguration.name.label"));
		
		// Rows are a 2dlu top gap, the name row, a 10dlu gap and a growing row for the split pane;
		// the last column's width comes from getMLintBarWidthIncludingSpacer_px.
		FormLayout layout = new FormLayout("d, 3dlu, d:grow, 2dlu, d, " +
				getMLintBarWidthIncludingSpacer_px() + "px", 
		"2dlu, d, 10dlu, d:grow");
		 
        CellConstraints c = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout, fEditorComponent);
        
        builder.add(nameLabel, c.xywh(1, 2, 1, 1, "left, center"));
        // The name field spans columns 3–4, so it stops before the fifth column and the
        // pixel-width column.
        builder.add(fName, c.xywh(3, 2, 2, 1, "fill, center"));
        builder.add(buildSplitPane(), c.xywh(1, 4, 6, 1, "fill, fill"));
	}
	
	private void initListeners()
	{
		fSaveAsCompletedListener = new PublishOptionsSaveDialog.SaveAsListener()
			{
				@Override
				public void saveAsCompleted()
				{
					// Repaints the whole editor, so the combo box redraws, and with it the
					// "modified" suffix from WrappedListCellRenderer.
					PublishConfigurationDetailsEditor.this.getEditorComponent().repaint();
				}
				
			};
		fSaveAsListener = new ActionListener()
			{
		
				@Override
				public void actionPerformed(ActionEvent f)
				{
					// The dialog receives the derived options currently shown, including any
					// unsaved edits.
					PublishOptionsSaveDialog dialog = new PublishOptionsSaveDialog(MJFrame.getFrame(
									PublishConfigurationDetailsEditor.this.getEditorComponent()),
									PublishConfigurationDetailsEditor.this.fSaveAsCompletedListener,
									PublishConfigurationDetailsEditor.this.fPublishOptionsPanel.getPublishOptions());
					dialog.showDialog();
				}
				
			};
		fSaveAsButton.addActionListener(fSaveAsListener);
		
		fComboboxListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Skips the write-back while edit is selecting the configuration's own base
				// option.
				if (fPropogateComboBoxSelection)
				{
					PublishConfigurationDetailsEditor.this.doChangeBasePublishOptions();
				}
			}
		};
		fComboBox.addActionListener(fComboboxListener);
		
	}
	
	private void initNames()
	{
		fSaveAsButton.setName("PublishConfigurationDetailsEditor.SaveAsButton");
		fComboBox.setName("PublishConfigurationDetailsEditor.ComboBox");
	}
	
	@Override
	public void cleanup()
	{
		super.cleanup();
		// Disposes the model that wraps the plugin's list of base options.
		fComboBoxModel.dispose();
		fComboBox.removeActionListener(fComboboxListener);
		fSaveAsButton.removeActionListener(fSaveAsListener);
		unregisterPropertyChangeListener();
		fPublishOptionsPanel.cleanup();
	}
	
	private void updateComboboxWidth()
	{
		// The UI's preferred size is widened by the pixel width of the "modified" suffix plus 5px;
		// for example, 120px plus a 60px suffix gives 185px, so a selected name with the suffix
		// still fits.
		Dimension preferredSize = fComboBox.getUI().getPreferredSize(fComboBox);
		FontMetrics fontMetrics = fComboBox.getFontMetrics(fComboBox.getFont());
		int width = fontMetrics.stringWidth(ConfigurationUtils.lookup("publish.options.modifed"));
		preferredSize.width += width + 5; // 5 pixels for some separation
		fComboBox.setPreferredSize(preferredSize);
	}
	
	private void unregisterPropertyChangeListener()
	{
		DerivedPublishOptions options = fPublishOptionsPanel.getPublishOptions();
		if (options != null)
		{
			options.removePropertyChangeListener(fPropertyChangeListener);
		}
	}
	
	private PropertyChangeListener createPropertyChangeListener()
	{
		return new PropertyChangeListener(){

			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				
				fComboBox.repaint();
				// Other property changes only repaint; a change of the base option also moves the
				// combo selection to match.
				if (evt.getPropertyName().equals("basePublishOptions"))
				{
					fComboBox.setSelectedItem(fPublishOptionsPanel.getPublishOptions().getBasePublishOptions());
				}				
			}
		
		};
	}
	
	private void doChangeBasePublishOptions()
	{
		// Applies the base option now selected in the combo box, then copies that base's bean
		// properties into the derived options.
		BasePublishOptions selected = (BasePublishOptions) fComboBox.getSelectedItem();
		DerivedPublishOptions options = fPublishOptionsPanel.getPublishOptions();
		options.setBasePublishOptions(selected);
		options.setBeanProperties(selected);
	}
	
	private MJSplitPane buildSplitPane(){
		MJSplitPane splitPane = new MJSplitPane(JSplitPane.VERTICAL_SPLIT, true, buildMatlabExpressionPanel(),
				buildPublishOptionsPanel());

        // The starting divider fraction depends on the platform: 0.27 on Mac and 0.34 elsewhere.
        if (PlatformInfo.isMacintosh())
        {
            splitPane.setDividerLocation(0.27);
        }
        else
        {
            splitPane.setDividerLocation(0.34);
        }
        // Extra space on resize is shared equally between the expression area and the options
        // area.
        splitPane.setResizeWeight(0.5);
        splitPane.setBorder(null);
        if (!PlatformInfo.isMacintosh())
        {
            // Outside Mac, the divider is 8px with an empty border; the cast assumes a
            // BasicSplitPaneUI.
            splitPane.setDividerSize(8);
            ((BasicSplitPaneUI) splitPane.getUI()).getDivider().setBorder(BorderFactory.createEmptyBorder());
        }
        return splitPane;
	}
		
	private MJPanel buildPublishOptionsPanel()
	{
		MJPanel publishOptionsPanel = new MJPanel();
		
		MJLabel publishOptionsLabel = new MJLabel(ConfigurationUtils.lookup("details.publishOptions.label"));
		FormLayout layout = new FormLayout("d, 3dlu, d, 2dlu, d, d:grow, " +
				getMLintBarWidthIncludingSpacer_px() + "px", "d, 3dlu, d:grow");
		 
        CellConstraints c = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout, publishOptionsPanel);
        // On Mac the combo box and button align to the bottom of the row; elsewhere they are
        // centered.
        String savebuttonAlignment = PlatformInfo.isMacintosh() ? "bottom" : "center";
        builder.add(publishOptionsLabel, c.xywh(1, 1, 1, 1, "left, center"));
        builder.add(fComboBox, c.xywh(3, 1, 1, 1, "left, " + savebuttonAlignment));
        builder.add(fSaveAsButton, c.xywh(5, 1, 1, 1, "left, " + savebuttonAlignment));
        // The options panel spans columns 1–6, leaving the pixel-width column 7 empty.
        builder.add(fPublishOptionsPanel.getComponent(), c.xywh(1, 3, 6, 1, "fill, fill"));
        return publishOptionsPanel;
	}

	private MJPanel buildMatlabExpressionPanel()
	{
		MJPanel controlPanel = new MJPanel();
		
		MJLabel matlabExpressionLabel = new MJLabel(ConfigurationUtils.lookup("details.matlabExpression.label"));
		FormLayout layout = new FormLayout("d, 3dlu, d:grow, 2dlu, d, " +
				getMLintBarWidthIncludingSpacer_px() + "px", "d, 3dlu, d:grow");
		 
        CellConstraints c = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout, controlPanel);
        
        builder.add(matlabExpressionLabel, c.xywh(1, 1, 2, 1, "left, center"));
        // The expression spans all six columns, including the pixel-width column.
        builder.add(fMatlabExpression.getDisplayComponent(), c.xywh(1, 3, 6, 1, "fill, fill"));
        return controlPanel;
	}
	
	@Override
	public void edit(PublishConfiguration configuration)
	{
		// Runs before super.edit and setPublishOptions replace the options, so the listener is
		// removed from the old options object.
		unregisterPropertyChangeListener();
		super.edit(configuration);
		fPublishOptionsPanel.setPublishOptions(configuration);
		fPropogateComboBoxSelection = false;
		// Sets the selection through the model, which can make the combo fire an action event; the
		// flag above keeps that event from calling doChangeBasePublishOptions.
		fComboBoxModel.setSelectedItem(configuration.getPublishOptions().getBasePublishOptions());
		fPropogateComboBoxSelection = true;
		// Attached only after the selection is synced, so the initial sync does not trigger
		// propertyChange.
		configuration.getPublishOptions().addPropertyChangeListener(fPropertyChangeListener);
	}
	
	/**
	 * Intercepts selection so that unsaved property edits are neither hidden as a plain selection
	 * nor discarded silently.
	 */
	private class CustomMJComboBox extends MJComboBox
	{
		public CustomMJComboBox(ComboBoxModel model)
		{
			super(model);
		}
		
		@Override
		public int getSelectedIndex()
		{
			boolean haveUnsavedChanges = fPublishOptionsPanel.getPublishOptions() != null &&
				fPublishOptionsPanel.getPublishOptions().haveAnyPropertiesBeenModified();
			// With modified properties, reports -1, so no list entry counts as selected.
			return haveUnsavedChanges ? -1 : super.getSelectedIndex();
		}
		
		@Override
		public void setSelectedIndex(int anIndex)
		{
			// Unlike getSelectedIndex, this does not check the options for null.
			if (fPublishOptionsPanel.getPublishOptions().haveAnyPropertiesBeenModified())
			{
				BasePublishOptions option = (BasePublishOptions) getItemAt(anIndex);
				String buttonTextOnChange = MessageFormat.format(ConfigurationUtils.lookup("publish.options.loss.change.button"), option.getName());
				String buttonTextDontChange = ConfigurationUtils.lookup("publish.options.loss.dontchange.button");
				// The message is formatted with the current base option's name first and the
				// target option's name second.
				String message = MessageFormat.format(ConfigurationUtils.lookup("publish.options.loss.message"), 
                    		fPublishOptionsPanel.getPublishOptions().getBasePublishOptions().getName(), option.getName());
				String title = ConfigurationUtils.lookup("publish.options.loss.dialog.title");
				String[] buttons = new String[]{buttonTextOnChange, buttonTextDontChange};
				int buttonSelected = MJOptionPane.showOptionDialog(PublishConfigurationDetailsEditor.this.getEditorComponent(), 
						message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
				
				// The first button maps to YES_OPTION; choosing the second button or closing the
				// dialog leaves the selection and the modified properties unchanged.
				if (buttonSelected == JOptionPane.YES_OPTION)
				{
					super.setSelectedIndex(anIndex);
				}
			}
			else
			{
				super.setSelectedIndex(anIndex);
			}
		}
	}	

	/**
	 * Delegates all drawing to the combo's original renderer and only changes the text passed to
	 * it.
	 */
	private class WrappedListCellRenderer extends BasicComboBoxRenderer
	{
		private ListCellRenderer fRealRenderer;
		
		public WrappedListCellRenderer(ListCellRenderer realRenderer)
		{
			fRealRenderer = realRenderer;
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus)
		{
			String name = value.toString();
			
		    // Index -1 is the combo's closed display area, so the suffix appears there and not on
		    // entries in the dropdown list.
		    boolean unsaved = index == -1 && (fPublishOptionsPanel.getPublishOptions() != null &&
		    		fPublishOptionsPanel.getPublishOptions().haveAnyPropertiesBeenModified());
		    
		    if (unsaved)
		    {
		    	// For example, a base option named "Default" with modified properties is shown as
		    	// "Default" followed by a space and the looked-up "modified" text.
		    	name += " " + ConfigurationUtils.lookup("publish.options.modifed");
		    }
		    return fRealRenderer.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
		}
		
	}

}
