/*
 * Shows a modal dialog that saves the current derived publish options under a user-chosen name.
 * The list shows the plugin's saved base options, with the factory entry filtered out. Picking an
 * entry copies its name into the text field. Each text edit looks the name up, selects the
 * matching list row, and labels the button Save or Overwrite. Pressing the button either registers
 * a new base entry or copies into the existing one, and in both cases points the options at it.
 * Closing the window by any route disposes the list wrappers and detaches every listener
 * registered in initListeners.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.swing.EventListModel;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.BasePublishOptions;
import com.mathworks.mlwidgets.configeditor.data.DerivedPublishOptions;
import com.mathworks.mlwidgets.configeditor.data.PublishConfiguration;
import com.mathworks.mlwidgets.configeditor.plugin.ConfigurationPluginUtils;
import com.mathworks.mlwidgets.configeditor.plugin.PublishConfigurationPlugin;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for choosing a name/description for a set of publish options.
 */
public class PublishOptionsSaveDialog {
    private MJDialog fDialog;
    private DerivedPublishOptions fOptions;
    /**
     * Live view of the plugin's base options without the factory entry; list indexes refer to this
     * filtered list, not to the plugin's full list.
     */
    private FilterList<BasePublishOptions> fFilterList;
    private EventListModel<BasePublishOptions> fListModel;
    private MJList fList;
    private MJTextField fNewName = new MJTextField(25);
    private MJButton fSaveButton = new MJButton(ConfigurationUtils.lookup("save.button"));
    private MJButton fCancelButton = new MJButton(ConfigurationUtils.lookup("cancel.button"));
    /**
     * Cleared while doTextFieldUpdated moves the list selection, so the selection listener does
     * not write the name back into the field whose own document event is being handled.
     */
    private boolean fFireNameChangeFromSelectionEvent = true;

    private ListSelectionListener fListSelectionListener;
    private DocumentListener fDocumentListener;
    private WindowAdapter fWindowListener;
    private ActionListener fSaveButtonListener;
    private ActionListener fCancelButtonListener;

    /**
     * An interface to let the caller know that save has completed.
     */
    public static interface SaveAsListener {
        void saveAsCompleted();
    }
    
    /**
     * Called only after a successful save or overwrite, never on cancel; cleanup sets it to null
     * once the window closes.
     */
    private SaveAsListener fSaveAsListener;

    /**
     * Constructs the dialog.
     * @param parent the parent frame so the dialog can be centered properly
     * @param listener a callback when the save is done
     * @param options the options to be saved.
     */
    public PublishOptionsSaveDialog(Frame parent, SaveAsListener listener, DerivedPublishOptions options) {
        fDialog = new MJDialog(parent, ConfigurationUtils.lookup("publish.options.save.dialog.title"), true);
        fSaveAsListener = listener;
        fOptions = options;
        init();
    }

    private void init() {
        PublishConfigurationPlugin plugin = (PublishConfigurationPlugin) ConfigurationPluginUtils.getPluginManager().getPlugin(PublishConfiguration.TYPE);
        // The filter list stays attached to the plugin's list and follows its changes until
        // cleanup disposes it.
        fFilterList = new FilterList<BasePublishOptions>(plugin.getBasePublishOptions(), new FactoryExclusionMatcher());
        fListModel = new EventListModel<BasePublishOptions>(fFilterList);
        fList = new MJList(fListModel);
        fNewName.setOpaque(true);
        // Must run before doTextFieldUpdated, which then sets the real label on a button whose
        // width is already fixed.
        updateSaveButtonWidth();
        // Sets the initial label and enabled state; the field is still empty here, so the button
        // starts disabled.
        doTextFieldUpdated();
        initLayout();
        initListeners();
        fDialog.setCloseOnEscapeEnabled(true);
        fDialog.setDefaultCloseOperation(MJDialog.DISPOSE_ON_CLOSE);
        fDialog.getRootPane().setDefaultButton(fSaveButton);
    }

    private void initLayout() {
        // Column 1 holds labels and column 3 grows with the dialog; row 1 holds the list and takes
        // spare height, row 3 the name field, and row 5 the button bar.
        FormLayout layout = new FormLayout("d, 2dlu, d:grow", "d:grow, 3dlu, d, 5dlu, d");
        CellConstraints cc = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout, (JPanel) fDialog.getContentPane());
        builder.setDefaultDialogBorder();

        MJScrollPane scrollMFiles = new MJScrollPane(fList, MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, MJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        MJLabel jlPublishOptions = new MJLabel(ConfigurationUtils.lookup("publish.options.label"));

        MJLabel jlName = new MJLabel(ConfigurationUtils.lookup("publish.options.name.label"));
        
        builder.add(jlPublishOptions, cc.xywh(1, 1, 1, 1, "right, top"));
        builder.add(scrollMFiles, cc.xywh(3, 1, 1, 1, "fill, center"));

        builder.add(jlName, cc.xywh(1, 3, 1, 1, "right, center"));
        builder.add(fNewName, cc.xywh(3, 3, 1, 1, "fill, fill"));

        // The button bar spans all three columns.
        builder.add(buildButtonBar(), cc.xywh(1, 5, 3, 1, "fill, center"));
    }

    /**
     * Runs from windowClosed, so it follows any dispose, whether from Save, Cancel, Escape or the
     * close box.
     */
    private void cleanup() {
        // The model is disposed before the filter list it wraps.
        fListModel.dispose();
        fFilterList.dispose();
        fDialog.removeWindowListener(fWindowListener);
        fSaveButton.removeActionListener(fSaveButtonListener);
        fCancelButton.removeActionListener(fCancelButtonListener);
        fList.removeListSelectionListener(fListSelectionListener);
        fNewName.getDocument().removeDocumentListener(fDocumentListener);
        fSaveAsListener = null;
    }

    private JPanel buildButtonBar() {
        return ButtonBarFactory.buildOKCancelBar(fSaveButton, fCancelButton);
    }

    private void initListeners() {
        fListSelectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                if (!evt.getValueIsAdjusting() && fFireNameChangeFromSelectionEvent) {
                    // This index refers to the filtered list shown, which is why the lookup goes
                    // through fFilterList.
                    int selectedRow = fList.getSelectedIndex();
                    if (selectedRow >= 0) {
                        fNewName.setText(fFilterList.get(selectedRow).getName());
                    }
                }
            }
        };
        fList.addListSelectionListener(fListSelectionListener);
        
        fDocumentListener = new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                doTextFieldUpdated();
            }

            public void removeUpdate(DocumentEvent e) {
                doTextFieldUpdated();
            }

            // Attribute-only changes leave the text alone, so no lookup is needed.
            public void changedUpdate(DocumentEvent e) {
            }

        };
        fNewName.getDocument().addDocumentListener(fDocumentListener);

        fSaveButtonListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Looks the typed name up again instead of trusting the button label; a missing
                // entry means create, an existing one means overwrite.
                if (getBaseOptionsForNameInTextField() == null) {
                    doSave();
                } else {
                    doOverwrite();
                }
                // The listener is told before dispose; dispose then closes the window, which runs
                // cleanup.
                fSaveAsListener.saveAsCompleted();
                fDialog.dispose();
            }
        };
        fSaveButton.addActionListener(fSaveButtonListener);

        fCancelButtonListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fDialog.dispose();
            }
        };
        fCancelButton.addActionListener(fCancelButtonListener);
        fWindowListener = new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                cleanup();
            }
        };
        fDialog.addWindowListener(fWindowListener);
    }

    private void doTextFieldUpdated() {
        // Returns null when no saved entry has this exact name, which also covers empty text.
        BasePublishOptions nameInTextField = getBaseOptionsForNameInTextField();
        fFireNameChangeFromSelectionEvent = false;
        if (nameInTextField == null) {
            fList.getSelectionModel().clearSelection();
        } else {
            // The second argument scrolls the list so the matched row is visible.
            fList.setSelectedValue(nameInTextField, true);
       }
        fFireNameChangeFromSelectionEvent = true;
        fSaveButton.setText(nameInTextField == null ? ConfigurationUtils.lookup("save.button") : ConfigurationUtils.lookup("overwrite.button"));
        // Only empty text disables the button; any other name, new or existing, can be saved.
        fSaveButton.setEnabled(!fNewName.getText().equals(""));
    }

    private void doSave() {
        // A new entry named from the field takes a copy of the current option properties, is added
        // to the plugin's list (so it appears in the filtered view), and then becomes the options'
        // base.
        BasePublishOptions newBaseOptions = new BasePublishOptions(fNewName.getText());
        newBaseOptions.setBeanProperties(fOptions);
        PublishConfigurationPlugin plugin = (PublishConfigurationPlugin) ConfigurationPluginUtils.getPluginManager().getPlugin(PublishConfiguration.TYPE);
        plugin.addBasePublishOptions(newBaseOptions);
        fOptions.setBasePublishOptions(newBaseOptions);
    }

    private void doOverwrite() {
        BasePublishOptions options = getBaseOptionsForNameInTextField();
        // Overwrite changes the existing entry in place, so every holder of it sees the new
        // values.
        options.setBeanProperties(fOptions);
        fOptions.setBasePublishOptions(options);
    }

    /**
     * Retrieves the BasePublishOptions for the name currently in the text field.
     * @return null if none exists.
     */
    private BasePublishOptions getBaseOptionsForNameInTextField() {
        PublishConfigurationPlugin plugin = (PublishConfigurationPlugin) ConfigurationPluginUtils.getPluginManager().getPlugin(PublishConfiguration.TYPE);
        BasePublishOptions opts = plugin.getBasePublishOptions(fNewName.getText(), false);
        return opts;
    }

    /**
     * Measures both possible labels in the button's font, sets the wider one, then pins the
     * preferred size to that width. Later switches between Save and Overwrite then do not resize
     * the button. For example, if Save measures 28 px and Overwrite 55 px, the label becomes
     * Overwrite and the width is fixed for it. When the widths are equal, the second put replaces
     * the first, which gives the same width.
     */
    private void updateSaveButtonWidth() {
        Map<Integer, String> widthsToLabels = new HashMap<Integer, String>();
        Integer saveWidth = fSaveButton.getFontMetrics(fSaveButton.getFont()).stringWidth(ConfigurationUtils.lookup("save.button"));
        widthsToLabels.put(saveWidth, ConfigurationUtils.lookup("save.button"));
        Integer overwriteWidth = fSaveButton.getFontMetrics(fSaveButton.getFont()).stringWidth(
                        ConfigurationUtils.lookup("overwrite.button"));
        widthsToLabels.put(overwriteWidth, ConfigurationUtils.lookup("overwrite.button"));
        Integer effectiveWidth = saveWidth > overwriteWidth ? saveWidth : overwriteWidth;
        String desiredLabel = widthsToLabels.get(effectiveWidth);
        fSaveButton.setText(desiredLabel);
        // Setting the preferred size to its own current value freezes it, so later text changes no
        // longer alter it.
        fSaveButton.setPreferredSize(fSaveButton.getPreferredSize());
    }

    /**
     * Shows the dialog.
     */
    public void showDialog() {
        fDialog.pack();
        // Centers the dialog over the parent frame passed to the constructor.
        fDialog.setLocationRelativeTo(fDialog.getOwner());
        fDialog.setVisible(true);
        fNewName.requestFocusInWindow();
    }

    /**
     * Hides the entry whose name equals the localized factory name, so it cannot be picked from
     * the list.
     */
    private static class FactoryExclusionMatcher implements Matcher<BasePublishOptions> {
        public boolean matches(BasePublishOptions item) {
            return !item.getName().equals(ConfigurationUtils.lookup("publish.options.factory"));
        }
        
    }
}
