/*
 * Builds and drives the Swing editor for a publish configuration: a name row, then a vertical
 * split pane with the expression editor on top and the publish options below, headed by a combo
 * box of base option sets from the publish plugin and a Save As button. init creates the widgets
 * and listeners before delegating to the superclass init. The combo box and the edited options are
 * kept in step both ways: picking a base item copies it into the derived options, and a change of
 * the options' base property selects the matching item. While any option is modified, the combo
 * reports no selected index, its displayed text gets a marker appended, and switching base first
 * asks for confirmation. edit moves the property listener to the new configuration's options and
 * mutes the combo listener while it sets the selection itself.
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
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * <p>Editor for {@link PublishConfiguration}.</p>
 *
 */
public class PublishConfigurationDetailsEditor extends
		AbstractRunConfigurationDetailsEditor<PublishConfiguration> {
	
	/**
	 * Holds the derived options being edited; every listener, renderer and combo override here
	 * reads the options through this panel.
	 */
	private	PublishOptionsPanel	fPublishOptionsPanel;
	/**
	 * Backed by the plugin's list of base option sets and disposed in cleanup.
	 */
	private EventComboBoxModel<BasePublishOptions> fComboBoxModel;
	private MJComboBox fComboBox;
	private MJButton fSaveAsButton;
	private PropertyChangeListener fPropertyChangeListener;
	private ActionListener fSaveAsListener;
	private ActionListener fComboboxListener;
	
	private PublishOptionsSaveDialog.SaveAsListener fSaveAsCompletedListener;
	/**
	 * False only inside edit, so that selecting the configuration's own base does not run
	 * doChangeBasePublishOptions and overwrite its saved values with the base's.
	 */
	private boolean fPropogateComboBoxSelection = true;
	
	@Override
	protected void init() {
		// Created before the combo box because the combo's overridden methods and its renderer
		// dereference this panel.
		fPublishOptionsPanel = new PublishOptionsPanel();
		// The cast expects the plugin registered under PublishConfiguration.TYPE to be a
		// PublishConfigurationPlugin; any other type throws ClassCastException.
		PublishConfigurationPlugin pp = (PublishConfigurationPlugin) ConfigurationPluginUtils
		            .getPluginManager().getPlugin(PublishConfiguration.TYPE);
		fComboBoxModel = new EventComboBoxModel<BasePublishOptions>(
                pp.getBasePublishOptions());
		
		fComboBox = new CustomMJComboBox(fComboBoxModel);
		// Wraps the installed renderer so the modified marker is added while the look-and-feel
		// rendering is kept.
		fComboBox.setRenderer(new WrappedListCellRenderer(
		                fComboBox.getRenderer()));
		
		// Widened now so the marker added by the renderer fits beside the longest entry.
		updateComboboxWidth();
		
		fSaveAsButton = new MJButton(ConfigurationUtils.lookup("saveas.button"));

		fPropertyChangeListener = createPropertyChangeListener();

		initListeners();
		initNames();
		// Runs last so the superclass works with fully built fields.
		super.init();
	}
	
	/**<p>Initialize the panel layout.</p>**/
	protected void initLayout() {
		
		MJLabel configurationNameLabel = new MJLabel(ConfigurationUtils.lookup("publishConfiguration.name.label"));
		
		// Columns are label, gap, growing name field, gap, a default column and a pixel column
		// sized by getMLintBarWidthIncludingSpacer_px; rows are a top gap, the name row, a 10dlu
		// gap and the growing split pane row.
		FormLayout layout = new FormLayout("d 3dlu d:grow 2dlu d "+getMLintBarWidthIncludingSpacer_px() + "px",
		                                   "2dlu d 10dlu d:grow" 
		                                  );
		CellConstraints c = new CellConstraints();
		final PanelBuilder builder = new PanelBuilder(layout, fEditorComponent);
		
		builder.add(configurationNameLabel, c.xywh(1, 2, 1, 1, "left, center"));
		builder.add(fName, c.xywh(3, 2, 2, 1, "fill, center"));
		builder.add(buildSplitPane(), c.xywh(1, 4, 6, 1, "fill, fill"));
	}

	
	private void initListeners() {
		
		fSaveAsCompletedListener = new PublishOptionsSaveDialog.SaveAsListener() {
			public void saveAsCompleted() {
					// Repaints so the combo display and marker reflect the options after a save.
					getEditorComponent().repaint();
			}
		};
		
		fSaveAsListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The dialog is parented to the editor's frame and receives the current derived
				// options to save.
				new PublishOptionsSaveDialog(MJFrame.getFrame(getEditorComponent()),fSaveAsCompletedListener,fPublishOptionsPanel.getPublishOptions()).showDialog();
			}
		};
		
		fSaveAsButton.addActionListener(fSaveAsListener);
		
		fComboboxListener = new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				if (fPropogateComboBoxSelection){
					doChangeBasePublishOptions();
				}
			}

		};
		fComboBox.addActionListener(fComboboxListener);
	}
	
	private void initNames() {
		fSaveAsButton.setName("PublishConfigurationDetailsEditor.SaveAsButton");
		fComboBox.setName("PublishConfigurationDetailsEditor.ComboBox");
	}
	
	/**
	 * unregisterPropertyChangeListener reads the panel's options, so it runs before the panel's
	 * own cleanup.
	 */
	public void cleanup() {
		super.cleanup();
		fComboBoxModel.dispose();
		fComboBox.removeActionListener(fComboboxListener);
		fSaveAsButton.removeActionListener(fSaveAsListener);
		unregisterPropertyChangeListener();
		fPublishOptionsPanel.cleanup();
	}
	
	private void updateComboboxWidth() {
		final ComboBoxUI ui = fComboBox.getUI();
		Dimension dim = ui.getPreferredSize( fComboBox );
		
		FontMetrics fm = fComboBox.getFontMetrics(fComboBox.getFont());
		String modifiedString = ConfigurationUtils.lookup("publish.options.modifed");

		int changedWidth = fm.stringWidth(modifiedString);
		
		// Example: a UI preferred width of 120 px and a marker measuring 60 px give 120 + 60 + 5 =
		// 185 px.
		dim.width += changedWidth + 5;
		
		fComboBox.setPreferredSize(dim);
		
	}
	
	
	private void unregisterPropertyChangeListener() {
		DerivedPublishOptions options = fPublishOptionsPanel.getPublishOptions();
		// The options are null until edit has supplied a configuration.
		if (options != null) {
			options.removePropertyChangeListener(fPropertyChangeListener);
		}
	}
	
	private PropertyChangeListener createPropertyChangeListener() {
		return new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				// Repaints on every property change so the renderer re-checks whether the modified
				// marker applies.
				fComboBox.repaint();
				
				// If the thing we have changed is the base config then we must change combo box 
				if (evt.getPropertyName().equals("basePublishOptions")){
					BasePublishOptions newBase = fPublishOptionsPanel.getPublishOptions().getBasePublishOptions();
					// setSelectedItem does not pass through the overridden setSelectedIndex, so
					// following a base change made elsewhere shows no confirmation prompt.
					fComboBox.setSelectedItem(newBase);
				}
			}
		
		};
		
	}
	
	private void doChangeBasePublishOptions(){
		BasePublishOptions selected = (BasePublishOptions) fComboBox.getSelectedItem();
		DerivedPublishOptions dpo = fPublishOptionsPanel.getPublishOptions();
		// The base reference is set first, then its property values are copied over the derived
		// options, replacing any edits.
		dpo.setBasePublishOptions(selected);
		dpo.setBeanProperties(selected);
	}
	
	
	/** Custom MJComboBox class such that we can check whether any publish options have been modified.**/
	private class CustomMJComboBox extends MJComboBox{
		
		public CustomMJComboBox(ComboBoxModel items) {
		    super(items);
	    }
		
		/**Ignore the typical selected index and return -1 if haveAnyPropertiesBeenModified.**/
		@Override
		public int getSelectedIndex() {
			// Callers that use the index, such as the popup list, see -1 while any property is
			// modified, so no base entry is marked as matching the current values.
			return (fPublishOptionsPanel.getPublishOptions() != null && fPublishOptionsPanel.getPublishOptions().haveAnyPropertiesBeenModified()) ? -1 : super
			                .getSelectedIndex();
		}
		
		
		/** Prompt a message if about to change base. **/
		@Override
		public void setSelectedIndex(int index) {

			// When nothing is modified the change applies directly; otherwise the user must
			// confirm losing the edits.
			if (fPublishOptionsPanel.getPublishOptions().haveAnyPropertiesBeenModified()) {
				final BasePublishOptions toSetBase = (BasePublishOptions)getItemAt(index);
				
				// Changes that will be lost...
				String validationChangedOkEl = ConfigurationUtils.lookup("publish.options.loss.change.button");
				String validationChangedOk   = MessageFormat.format(validationChangedOkEl,toSetBase.getName());
				String validationChangedCancelEl = ConfigurationUtils.lookup("publish.options.loss.dontchange.button");
				
				String confirmMessageTemplate = ConfigurationUtils.lookup("publish.options.loss.message");
				String baseName = fPublishOptionsPanel.getPublishOptions().getBasePublishOptions().getName();
				
				// The message template receives the current base name as argument 0 and the target
				// base name as argument 1.
				final String confirmMessage = MessageFormat.format(confirmMessageTemplate,baseName,toSetBase.getName());
				
				String confirmDialogTitle = ConfigurationUtils.lookup("publish.options.loss.dialog.title");
				Object[] validationOptions = {validationChangedOk, validationChangedCancelEl};
				// With custom options the response is the index of the chosen button; closing the
				// dialog returns -1 and is handled like the second button.
				final int response = MJOptionPane.showOptionDialog(
						getEditorComponent(), 
						confirmMessage,
						confirmDialogTitle,
						MJOptionPane.YES_NO_OPTION,
						MJOptionPane.QUESTION_MESSAGE, 
						null, 
						validationOptions,
						validationOptions[0]);

				if (response == 0){
					// Selecting fires the action listener, which copies the new base's values and
					// discards the edits.
					super.setSelectedIndex(index);
				} else{
					// Canceled 
				}
				
			} else{
				super.setSelectedIndex(index);
			}
		}
	}
	
	
	/** Wraps the base combo box renderer to append the modified marker to the selected value. **/
	private class WrappedListCellRenderer extends BasicComboBoxRenderer{
		
		private ListCellRenderer fRealRenderer;
		public WrappedListCellRenderer(ListCellRenderer listCellRenderer) {
		    fRealRenderer = listCellRenderer;
	    }
		
		@SuppressWarnings("unchecked")
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			String valueToPrint = value.toString();
			
			// Index -1 is the closed combo's display rather than a popup row, so only the shown
			// value gets the marker, e.g. an entry named Default is displayed as Default followed
			// by a space and the marker.
			if ( index == -1 && fPublishOptionsPanel.getPublishOptions() != null && fPublishOptionsPanel.getPublishOptions().haveAnyPropertiesBeenModified()){
				valueToPrint = valueToPrint + " " + ConfigurationUtils.lookup("publish.options.modifed");			
			}
			
			// The wrapped renderer receives the decorated string in place of the option object.
			return fRealRenderer.getListCellRendererComponent(list, valueToPrint, index, isSelected, cellHasFocus);
		}
	}
	
	
	private MJSplitPane buildSplitPane() {
		
		MJSplitPane splitPane = new MJSplitPane(JSplitPane.VERTICAL_SPLIT, true, buildMatlabExpressionPanel(), buildPublishOptionsPanel());

		// The divider starts at 27% of the height on Mac and 34% elsewhere; a resize weight of .5
		// shares extra space evenly between both panes.
		splitPane.setDividerLocation(PlatformInfo.isMacintosh() ? 0.27 : .34);
		splitPane.setResizeWeight(.5);
		splitPane.setBorder(null);
		if (!PlatformInfo.isMacintosh()) {
			// The cast below expects the split pane UI to derive from BasicSplitPaneUI.
			splitPane.setDividerSize(8);
			((BasicSplitPaneUI) splitPane.getUI()).getDivider().setBorder(BorderFactory.createEmptyBorder());
		}
		return splitPane;
	}
	
	private MJPanel buildPublishOptionsPanel() {
		MJPanel panel = new MJPanel();
		MJLabel publishOptionsLabel = new MJLabel(ConfigurationUtils.lookup("details.publishOptions.label"));
		// Columns are label, gap, combo, gap, button, a growing filler and the pixel column; the
		// options panel spans all six in the growing third row.
		FormLayout layout = new FormLayout("d 3dlu d 2dlu d d:grow " + getMLintBarWidthIncludingSpacer_px() + "px", "d 3dlu d:grow");
		CellConstraints c = new CellConstraints();
		PanelBuilder builder = new PanelBuilder(layout, panel);

		// On Mac the combo and button align to the row bottom, elsewhere they are centred.
		String buttonAlignment = PlatformInfo.isMacintosh() ? "bottom" : "center";

		builder.add(publishOptionsLabel, c.xywh(1, 1, 1, 1, "left, center"));
		builder.add(fComboBox, c.xywh(3, 1, 1, 1, "left, " + buttonAlignment));
		builder.add(fSaveAsButton, c.xywh(5, 1, 1, 1, "left, " + buttonAlignment));
		builder.add(fPublishOptionsPanel.getComponent(), c.xywh(1, 3, 6, 1, "fill, fill"));

		return panel;
	}
	
	private MJPanel buildMatlabExpressionPanel() {
		MJPanel panel = new MJPanel();
		MJLabel label = new MJLabel(ConfigurationUtils.lookup("details.matlabExpression.label"));
		FormLayout layout = new FormLayout("d 3dlu d:grow 2dlu d "+getMLintBarWidthIncludingSpacer_px() + "px", "d 3dlu d:grow");
		CellConstraints c = new CellConstraints();
		final PanelBuilder builder = new PanelBuilder(layout, panel);
		builder.add(label, c.xywh(1, 1, 2, 1, "left, center"));
		builder.add(fMatlabExpression.getDisplayComponent(), c.xywh(1, 3, 6, 1, "fill, fill"));
		return panel;
	}
	
	@Override
	public void edit(PublishConfiguration configuration) {
		// Detached before the options are replaced; otherwise the previous configuration's options
		// would keep notifying this editor.
		unregisterPropertyChangeListener();
		super.edit(configuration);
		fPublishOptionsPanel.setPublishOptions(configuration);
		fPropogateComboBoxSelection = false;
		// Sets the selection through the model while propagation is off, so the configuration's
		// values stay as loaded.
		fComboBoxModel.setSelectedItem(configuration.getPublishOptions().getBasePublishOptions());
		fPropogateComboBoxSelection = true; 
		
		// Attached last so the setup steps above raise no property events through this editor.
		configuration.getPublishOptions().addPropertyChangeListener(fPropertyChangeListener);
	}
}
