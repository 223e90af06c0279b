/*
 * Modal dialog that saves the current derived publish options under a name, either as a new base
 * options entry or onto an existing one. The list shows the publish plugin's base options, minus
 * the factory entry, through a filtered live list model. Picking an entry copies its name into the
 * text field. Typing a name selects the matching entry and switches the button label between save
 * and overwrite. On save the listener is told and the dialog is disposed; its windowClosed handler
 * then detaches all five listeners and disposes the list wrappers, so an instance is single-use
 * once closed.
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
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PublishOptionsSaveDialog {
    private MJDialog fDialog;
    private MJList fList;
    /**
     * Holds the name to save under; its text drives list selection, button label and enablement
     * through doTextFieldUpdated.
     */
    private MJTextField fNewName = new MJTextField(25);
    private MJButton fSaveButton = new MJButton(ConfigurationUtils.lookup("save.button"));
    private MJButton fCancelButton = new MJButton(ConfigurationUtils.lookup("cancel.button"));
    private FilterList<BasePublishOptions> fFilterList;
    private EventListModel<BasePublishOptions> fListModel;
    private DerivedPublishOptions fOptions;

    private ActionListener fSaveButtonListener;
    private ActionListener fCancelButtonListener;
    private ListSelectionListener fListSelectionListener;
    private DocumentListener fDocumentListener;

    /**
     * Cleared while doTextFieldUpdated changes the list selection, so the selection listener does
     * not write a name back into the document that is mid-notification.
     */
    private boolean fFireNameChangeFromSelectionEvent = true;
    private WindowAdapter fWindowListener;
    /**
     * Notified after a save or overwrite; cleanup nulls it, so it must be called before the dialog
     * is disposed.
     */
    private SaveAsListener fSaveAsListener;

    /**
     * The dialog is modal; options is the object whose settings get saved and which is then linked
     * to the saved base options.
     */
    public PublishOptionsSaveDialog(Frame parent, SaveAsListener saveAsListener, DerivedPublishOptions options) {
        fDialog = new MJDialog(parent, ConfigurationUtils.lookup("publish.options.save.dialog.title"), true);
        fSaveAsListener = saveAsListener;
        fOptions = options;
        init();
    }

    private void init() {
        final PublishConfigurationPlugin pcp = (PublishConfigurationPlugin) ConfigurationPluginUtils.getPluginManager().getPlugin(PublishConfiguration.TYPE);
        // Wraps the plugin's base options list in a filtered view; the model and JList sit on this
        // view, so list indices are positions in fFilterList.
        fFilterList = new FilterList<BasePublishOptions>(pcp.getBasePublishOptions(), new FactoryExclusionMatcher());
        fListModel = new EventListModel<BasePublishOptions>(fFilterList);
        fList = new MJList(fListModel);

        fNewName.setOpaque(true);

        // The width is pinned before doTextFieldUpdated sets the real label, so switching between
        // save and overwrite later does not resize the button; with the field still empty the
        // button starts disabled.
        updateSaveButtonWidth();
        doTextFieldUpdated();

        initLayout();
        // Listeners are attached only after the first doTextFieldUpdated, so that initial
        // selection change reaches no listener.
        initListeners();

        fDialog.setCloseOnEscapeEnabled(true);
        // Disposing on close fires windowClosed, which runs cleanup.
        fDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        fDialog.getRootPane().setDefaultButton(fSaveButton);
    }

    private void initLayout() {
        // Three columns (label, gap, growing field); rows for the list, which takes spare height,
        // then the name field, then the button bar spanning all columns.
        FormLayout layout = new FormLayout("d, 2dlu, d:grow", "d:grow, 3dlu, d, 5dlu, d");
        CellConstraints cc = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout, (JPanel) fDialog.getContentPane());
        builder.setDefaultDialogBorder();

        MJScrollPane scrollPane = new MJScrollPane(fList, MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, MJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        MJLabel listLabel = new MJLabel(ConfigurationUtils.lookup("publish.options.label"));
        MJLabel nameLabel = new MJLabel(ConfigurationUtils.lookup("publish.options.name.label"));

        builder.add(listLabel, cc.xywh(1, 1, 1, 1, "right, top"));
        builder.add(scrollPane, cc.xywh(3, 1, 1, 1, "fill, center"));

        builder.add(nameLabel, cc.xywh(1, 3, 1, 1, "right, center"));
        builder.add(fNewName, cc.xywh(3, 3, 1, 1, "fill, fill"));
        builder.add(buildButtonBar(), cc.xywh(1, 5, 3, 1, "fill, center"));
    }

    private void cleanup() {
        // The model is disposed before the filter list it listens to; disposing both detaches them
        // from the plugin's source list so it no longer holds them.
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
            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate drag events and selection changes made by doTextFieldUpdated;
                // an index of -1 means nothing is selected.
                if (!e.getValueIsAdjusting() && fFireNameChangeFromSelectionEvent) {
                    int selection = fList.getSelectedIndex();
                    if (selection >= 0) {
                        BasePublishOptions selectedOpt = fFilterList.get(selection);
                        fNewName.setText(selectedOpt.getName());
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

            public void changedUpdate(DocumentEvent e) {
                // We don't need to do anything for this event.
            }
        };
        fNewName.getDocument().addDocumentListener(fDocumentListener);

        fSaveButtonListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A name that matches an existing base options entry overwrites it; any other name
                // creates a new entry.
                BasePublishOptions selected = getBaseOptionsForNameInTextField();
                if (selected == null) {
                    doSave();
                } else {
                    doOverwrite();
                }
                // Called before dispose because dispose leads to cleanup, which nulls
                // fSaveAsListener.
                fSaveAsListener.saveAsCompleted();
                fDialog.dispose();
            }
        };
        fSaveButton.addActionListener(fSaveButtonListener);

        fCancelButtonListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel only disposes; the save-as listener is not told.
                fDialog.dispose();
            }
        };
        fCancelButton.addActionListener(fCancelButtonListener);

        fWindowListener = new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                cleanup();
            }
        };
        fDialog.addWindowListener(fWindowListener);
    }

    private void doTextFieldUpdated() {
        // Try to select the item that matches what user has typed
        BasePublishOptions selected = getBaseOptionsForNameInTextField();
        fFireNameChangeFromSelectionEvent = false; // temporarily turn off list listener
        if (selected == null) {
            fList.getSelectionModel().clearSelection();
        } else {
            // Passing true also scrolls the matched entry into view.
            fList.setSelectedValue(selected, true);
        }
        fFireNameChangeFromSelectionEvent = true;

        // Set the button text
        String buttonText = selected == null ? ConfigurationUtils.lookup("save.button") : ConfigurationUtils.lookup("overwrite.button");
        fSaveButton.setText(buttonText);

        // Only an exactly empty name disables saving; a name made of spaces is still accepted.
        fSaveButton.setEnabled(!fNewName.getText().equals(""));
    }

    private void doSave() {
        // Builds a new entry named by the field text and passes the current options to
        // setBeanProperties, then registers it with the plugin and makes it the base of fOptions.
        BasePublishOptions toSave = new BasePublishOptions(fNewName.getText());
        toSave.setBeanProperties(fOptions);
        PublishConfigurationPlugin pcp = (PublishConfigurationPlugin) ConfigurationPluginUtils.getPluginManager().getPlugin(PublishConfiguration.TYPE);
        pcp.addBasePublishOptions(toSave);
        fOptions.setBasePublishOptions(toSave);
    }

    private void doOverwrite() {
        // Looked up again by name; the save listener calls this only after the same lookup
        // returned non-null.
        BasePublishOptions selected = getBaseOptionsForNameInTextField();
        selected.setBeanProperties(fOptions);
        fOptions.setBasePublishOptions(selected);
    }

    private BasePublishOptions getBaseOptionsForNameInTextField() {
        PublishConfigurationPlugin pcp = (PublishConfigurationPlugin) ConfigurationPluginUtils.getPluginManager().getPlugin(PublishConfiguration.TYPE);
        // Looks up the raw field text against the plugin's full list, not the filtered view.
        return pcp.getBasePublishOptions(fNewName.getText(), false);
    }

    private void updateSaveButtonWidth() {
        // Measures both labels in the button's font and shows the wider one, so the pinned size
        // fits either; for example widths 40 and 62 pick the 62-wide overwrite text. With equal
        // widths the second put replaces the first and the comparison picks overwriteButtonSize,
        // so the overwrite text is used.
        Map<Integer, String> sizeToLookup = new HashMap<Integer, String>();
        Integer saveButtonSize = fSaveButton.getFontMetrics(fSaveButton.getFont()).stringWidth(ConfigurationUtils.lookup("save.button"));
        sizeToLookup.put(saveButtonSize, ConfigurationUtils.lookup("save.button"));
        Integer overwriteButtonSize = fSaveButton.getFontMetrics(fSaveButton.getFont()).stringWidth(ConfigurationUtils.lookup("overwrite.button"));
        sizeToLookup.put(overwriteButtonSize, ConfigurationUtils.lookup("overwrite.button"));
        String buttonText = sizeToLookup.get(saveButtonSize > overwriteButtonSize ? saveButtonSize : overwriteButtonSize);
        fSaveButton.setText(buttonText);
        // Pins the current preferred size so later setText calls keep this width.
        fSaveButton.setPreferredSize(fSaveButton.getPreferredSize());
    }

    public void showDialog() {
        // Packing before positioning lets the centering on the owner use the final size.
        fDialog.pack();
        fDialog.setLocationRelativeTo(fDialog.getOwner());
        fDialog.setVisible(true);
        fNewName.requestFocusInWindow();
    }

    private static class FactoryExclusionMatcher implements Matcher<BasePublishOptions> {
        /**
         * Hides only the entry whose name equals the looked-up factory name; the comparison is
         * exact and case-sensitive.
         */
        public boolean matches(BasePublishOptions item) {
            return !item.getName().equals(ConfigurationUtils.lookup("publish.options.factory"));
        }
    }

    public interface SaveAsListener {
        /**
         * Called after a save or overwrite finishes, before the dialog is disposed.
         */
        void saveAsCompleted();
    }
}
