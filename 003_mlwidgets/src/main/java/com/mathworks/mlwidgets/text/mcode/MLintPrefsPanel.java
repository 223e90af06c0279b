/*
 * Builds the MLint preferences page: an enable checkbox and an underlining combo that are written
 * to Prefs on commit, a settings-file combo that switches, loads and saves configuration files
 * through MLintPrefsHelper, and a searchable table of message rows. The helper's event list of
 * rows feeds a FilterList driven by the search field's matcher editor, then a SortedList that
 * MLintTable displays. Until the helper reports that messages were updated, the busy affordance
 * runs and the search field stays disabled. refresh and refreshRestoreComboBox keep the table
 * title and the restore-defaults action in step with the selected file, its read-only state and
 * changed defaults, while the dialog drives validateChanges, commitChanges or cancelChanges and
 * finally dispose.
 */
package com.mathworks.mlwidgets.text.mcode;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.swing.SearchEngineTextMatcherEditor;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.ComboBoxItem;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.FileComboBox;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.PopupMenuCustomizer;
import com.mathworks.widgets.SearchTextField;
import com.mathworks.widgets.SettingsChooser;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.MLintConfiguration;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;
import com.mathworks.widgets.text.mcode.MLintUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
   Panel editor for the MLint preferences.
*/
public class MLintPrefsPanel extends MJPanel implements PrefsEditorPanelV1 {
    /**
     * Every label, message and search keyword comes from this bundle; the popup menu and the
     * filter fields read the same keyword keys, so a keyword the menu inserts is always one a
     * field recognises.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.text.mcode.resources.RES_mcode");
    private final FileComboBox fConfigurationCombo;
    private final MJCheckBox fEnableInEditor;
    private final MJComboBox fUnderlining;
    private final MLintPrefsHelper fHelper;
    private final MJLabel fTableTitle;
    private final HyperlinkTextLabel fColorPanelHyperlink;
    private final MJAbstractAction fRestoreDefaults;
    /**
     * Built in the field initializer, which runs before the constructor body assigns fHelper or
     * fTable; that works only because the search field's menu and listener read those fields
     * later, when the user acts.
     */
    private final SearchTextField fSearchTextField = buildSearchTextField();
    /**
     * This and the three list fields below are assigned in buildGlazedTreePanel during
     * construction and are released by dispose.
     */
    private MLintTable fTable;
    private SortedList<MLintTableRow> fSortedList;
    private FilterList<MLintTableRow> fFilterList;
    private SearchEngineTextMatcherEditor<MLintTableRow> fSearchEngineTextMatcherEditor;
    public static final String NAME_ENABLE_MLINT = "MLintEnableInEditorCheckBox";
    public static final String NAME_PANEL = "MLintPrefsPanel";
    public static final String NAME_CONFIGURATION_TREE = "MLintConfigurationTreeTitle";
    public static final String NAME_UNDERLINING_OPTIONS = "MLintUnderliningComboBox";
    public static final String NAME_ACTIVE_SETTINGS = "MLintSettingsComboBox";
    public static final String NAME_SETTINGS_TABLE = "MLintConfigurationTable";
    public static final String NAME_SETTINGS_SCROLLPANE = "MLintConfigurationScrollPane";
    public static final String NAME_RESTORE_DEFAULTS = "RestoreDefaultsButton";
    public static final String NAME_SEARCH = "MLintSearchTextField";
    /**
     * Shares the table's layout cell, so it shows over the table while messages load.
     */
    private final BusyAffordance fLoadingBusyAffordance;

    /**
     * Blocks the commit only when there are unsaved edits and the current configuration is
     * read-only; the error dialog is queued, so false is returned before it appears.
     */
    private boolean doValidate() {
        boolean valid = true;
        if (fHelper.isModified() && (fHelper.getConfiguration().isReadOnly())) {
            showDialog("mlint.msg.fileReadOnly", fHelper.getConfiguration().getFile(), null);
            valid = false;
        }
        return valid;
    }

    /**
     * Construct an MLint preferences panel with the given convenient size.
     * @param size convenient default size
     */
    public MLintPrefsPanel(Dimension size){
        // Delegates with a new helper, so each panel built this way owns its own configuration
        // state.
        this(new MLintPrefsHelper(), size);
    }
    
    /**
     * Construct an MLint preferences panel from the given helper and with
     * the given convenient size.
     * 
     * @param helper an MLint preferences helper (cannot be {@code null})
     * @param size convenient default size
     */
    public MLintPrefsPanel(MLintPrefsHelper helper, Dimension size) {
        // Checked first because nearly every builder below reads fHelper.
        if (helper == null) {
            throw new IllegalArgumentException("MLintPrefsHelper cannot be null.");
        }

        setName(NAME_PANEL);
        setSize(size);
        fHelper = helper;
        // Built early because refreshRestoreComboBox, called later in the constructor, reads its
        // selected item.
        fConfigurationCombo = buildConfigurationCombo();
        fTableTitle = buildTableTitle();
        fLoadingBusyAffordance = new BusyAffordance(BusyAffordance.AffordanceSize.SIZE_32x32, BUNDLE.getString("mlint.loadingMessages"));   // NOI18N 
        // Must be built before the checkbox, because buildEnableInEditorCheckBox enables or
        // disables fUnderlining and would fail on a null field.
        fUnderlining = buildUnderliningComboBox();
        fEnableInEditor = buildEnableInEditorCheckBox();
        // Restoring defaults clears the search first, so every row shows after the reset; refresh
        // then updates the title, the table and the action's own enabled state.
        fRestoreDefaults = new MJAbstractAction(BUNDLE.getString("mlint.button.restoreDefaults")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                fSearchTextField.setSearchText(null);
                fHelper.restoreDefaults();
                refresh();
                fTable.requestFocus();
            }
        };
        fRestoreDefaults.setComponentName(NAME_RESTORE_DEFAULTS);
        // The handler ignores the link target and always opens the preferences dialog at the
        // fonts-and-colors area named in the preferences bundle.
        fColorPanelHyperlink = new HyperlinkTextLabel(MessageFormat.format("<a href=\".\">{0}</a>", BUNDLE.getString("mlint.hyperlink.autofixColor")), new HyperlinkTextLabel.HyperlinkHandler() {
            @Override
            public void processHyperlink(String urlName) {
                MLPrefsDialogServices.showPrefsDialog(ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs").getString("area.general.fontandcolors"));
            }
        }, false, "autofixHyperlink",
                                                                                                                                                                        BUNDLE.getString("mlint.hyperlink.autofixAccessible"));

        // Decorator controls sit above; the search field and table fill the rest.
        setLayout(new BorderLayout());
        add(buildDecoratorPanel(), BorderLayout.NORTH);
        add(buildGlazedTreePanel(), BorderLayout.CENTER);
        // Selects the entry for the helper's current file, and the refreshRestoreComboBox call
        // that follows sets the restore action's enabled state.
        fConfigurationCombo.setSelectedItem(fHelper.getConfiguration().getFile());
        refreshRestoreComboBox();
        // The title text set by the previous call is blanked and disabled until messages arrive;
        // messagesUpdated calls refresh, which calls refreshRestoreComboBox to set the title again
        // and re-enable it.
        fTableTitle.setText("");
        fTableTitle.setEnabled(false);
        // The update is posted with invokeLater, so the busy stop, the refresh and enabling search
        // run on the event dispatch thread whichever thread reports the update.
        fHelper.addMessagesUpdatedListeners(new MLintPrefsHelper.MessagesUpdatedListener() {
            @Override
            public void messagesUpdated() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fLoadingBusyAffordance.stop();
                        refresh();
                        fSearchTextField.setEnabled(true);
                    }
                });
            }
        });
        // Started after the listener is registered, so the stop call in messagesUpdated always
        // follows a start.
        fLoadingBusyAffordance.start();
    }

    /**
     * Starts from the editor preference and keeps the underlining combo enabled only while the box
     * is checked; neither value reaches Prefs until doCommit runs with save true.
     */
    private MJCheckBox buildEnableInEditorCheckBox() {
        MJCheckBox checkbox = new MJCheckBox(BUNDLE.getString("mlint.checkbox.enableInEditor"));
        checkbox.setName(NAME_ENABLE_MLINT);
        checkbox.setSelected(EditorPrefsAccessor.isMLintEnabled());
        checkbox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fUnderlining.setEnabled(checkbox.isSelected());
            }
        });
        fUnderlining.setEnabled(checkbox.isSelected());
        return checkbox;
    }

    /**
     * Despite the variable name this is the bold title label; it is opaque with the table
     * background so it blends with the table beneath it in the scroll view.
     */
    private static MJLabel buildTableTitle() {
        MJLabel table = new MJLabel();
        table.setName(NAME_CONFIGURATION_TREE);
        table.setBackground(UIManager.getColor("Table.background"));
        table.setOpaque(true);
        table.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        table.setFont(table.getFont().deriveFont(Font.BOLD));
        return table;
    }

    /**
     * Each item pairs a bundle label with an integer: 2, 1 and 0 in list order.
     * ComboBoxItem.select picks the item matching the stored preference, and doCommit writes the
     * selected item's integer back.
     */
    private static MJComboBox buildUnderliningComboBox() {
        MJComboBox underlining = new MJComboBox();
        underlining.setName(NAME_UNDERLINING_OPTIONS);
        underlining.getAccessibleContext().setAccessibleName(BUNDLE.getString("mlint.acc.underline"));
        underlining.addItem(new ComboBoxItem(BUNDLE.getString("mlint.underline.all"), Integer.valueOf(2)));
        underlining.addItem(new ComboBoxItem(BUNDLE.getString("mlint.underline.errors"), Integer.valueOf(1)));
        underlining.addItem(new ComboBoxItem(BUNDLE.getString("mlint.underline.none"), Integer.valueOf(0)));
        ComboBoxItem.select(underlining, EditorPrefsAccessor.getMLintUnderlining());
        return underlining;
    }

    /**
     * Returns whether the combo may move off lastItem. Result 0 saves: the default entry is
     * written to the default settings file, any other entry is saved in place through
     * saveFile(null). Result 1 discards the edits and allows the change. Any other result leaves
     * false, so the selection stays.
     */
    private boolean askUserToSaveChanges(Object lastItem) {
        boolean allowChange = false;
        // Any entry other than the default one is cast to File below, so the combo is expected to
        // hold only the default entry and File items.
        boolean asSave = lastItem.equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE);
        switch (Dialogs.showSaveDirtyFile(MLintPrefsPanel.this, asSave ? MLintPrefsUtils.DEFAULT_SETTINGS : ((File) lastItem).getName(), BUNDLE.getString("mlint.dialogTitle"))) { // NOI18N
            case 0:
                // if the currently selected file is the default file then save it.
                if (asSave) {
                    allowChange = saveFile(MLintPrefsUtils.DEFAULT_SETTINGS_FILE);
                } else {
                    allowChange = saveFile(null);
                }
                break;
            case 1:
                allowChange = true;
                break;
        }
        return allowChange;
    }

    /**
     * The callback ties the combo to the helper: acceptChange guards unsaved edits before a
     * switch, fileChosen loads the new file, and saveAs writes to a chosen file; each returns
     * false to refuse the change.
     */
    private FileComboBox buildConfigurationCombo() {
        FileComboBox.FileChosenCallback callback = new FileComboBox.FileChosenCallback() {
            @Override
            public boolean saveAs(File selectedFile) {
                return saveFile(selectedFile);
            }

            @Override
            public boolean acceptChange(Object lastItem, Object selectedItem) {
                // did we have unsaved changes to the model?
                boolean allowChange = true;
                if (fHelper.isModified()) {
                    allowChange = askUserToSaveChanges(lastItem);
                }
                return allowChange;
            }

            @Override
            public boolean fileChosen(File selectedFile) {
                return loadFile(selectedFile);
            }

            @Override
            public void otherItemChosen(Object selectedItem) {
                assert false;
            }
        };
        // Limits the combo's file chooser to .txt files.
        final FilePatternFilter filter = new FilePatternFilter() {
            @Override
            public String getDescription() {
                return BUNDLE.getString("mlint.chooser.textDocuments"); // NOI18N
            }

            @Override
            public String[] getPatterns() {
                return new String[]{"*.txt"};   // NOI18N  
            }
        };
        // Relabels only the default entry, showing the modified text while the helper reports
        // changed defaults; refreshRestoreComboBox repaints the combo so this label stays current.
        FileComboBox.FilenameCellRenderer renderer = new FileComboBox.FilenameCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // label the default settings entry according to its modified state
                if (value.equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE)) {
                    setText(fHelper.areDefaultsChanged() ? MLintPrefsUtils.DEFAULT_SETTINGS_MODIFIED : MLintPrefsUtils.DEFAULT_SETTINGS);
                }
                return this;
            }
        };
        // The default settings entry is seeded as the combo's first item, at index 0.
        FileComboBox fileCombo = new FileComboBox(callback, new Object[]{MLintPrefsUtils.DEFAULT_SETTINGS_FILE}) {
            @Override
            protected void prepareChooser(MJFileChooserPerPlatform chooser) {
                chooser.addChoosableFileFilter(filter);
            }
        };
        fileCombo.setRenderer(renderer);
        // Restores the remembered file list; doCommit saves it back under the same key on both
        // commit and cancel.
        fileCombo.addFilesFromPrefs(MLintPrefsUtils.getConfigurationFileListPrefKey());
        // Position 1 is the slot just after the default entry seeded at index 0.
        fileCombo.setNewFileStartPosition(1);
        fileCombo.getComboBox().setName(NAME_ACTIVE_SETTINGS);
        return fileCombo;
    }

    /**
     * A null file saves the current configuration to its own file; a non-null file saves as that
     * file. Any exception shows an error and returns false, so the caller refuses the switch or
     * save.
     */
    private boolean saveFile(File file) {
        boolean fileSaved = false;
        try {
            if (file == null) {
                fHelper.doSave();
            } else {
                fHelper.doSaveAs(file);
            }
            fileSaved = true;
        } catch (Exception ex) {
            showDialog("mlint.msg.problemSaving", file, ex); // NOI18N
        }
        return fileSaved;
    }

    /**
     * Returns whether the combo may keep the selection. The flag starts true for the default
     * entry, so that entry is accepted even when the read below fails; for any other file it
     * becomes true only after a successful read.
     */
    private boolean loadFile(File selectedFile) {
        // load the selected file
        boolean fileLoaded = false;
        if (selectedFile.equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE)) {
            fileLoaded = true;
        }
        // A remembered file that has since been deleted gets an error and leaves the helper's
        // configuration untouched.
        if (!selectedFile.exists()) {
            showDialog("mlint.msg.fileNoLongerExists", selectedFile, null);    // NOI18N
        } else {
            try {
                // The helper takes the new configuration before refresh, so the table and title
                // show the loaded file.
                MLintConfiguration config = MLintConfiguration.read(selectedFile);
                fHelper.setConfiguration(config);
                refresh();
                fileLoaded = true;
            } catch (Exception ex) {
                showDialog("mlint.msg.problemReading", selectedFile, ex);   // NOI18N
            }
            // Runs after both success and failure, so the title and restore action follow the
            // combo's current selection.
            refreshRestoreComboBox();
        }
        return fileLoaded;
    }

    /**
     * Posting with invokeLater lets the caller return its result, for example to a combo callback,
     * before the error dialog opens.
     */
    private void showDialog(final String key, final File file, final Exception ex) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                MLintUtils.showErrorDialog(MLintPrefsPanel.this, key, file, ex);
            }
        });

    }

    /**
     * Cancel also saves the remembered file list, but only commit writes the checkbox, the
     * underlining value and the selected configuration file. A failure while committing the file
     * shows an error and does not undo the two preferences already written.
     */
    private void doCommit(boolean save) {
        fConfigurationCombo.saveFilesToPrefs(MLintPrefsUtils.getConfigurationFileListPrefKey());
        if (save) {
            Prefs.setBooleanPref("Editormlint-display", fEnableInEditor.isSelected());
            // The cast holds because every item added in buildUnderliningComboBox carries an
            // Integer value.
            Prefs.setIntegerPref("Editormlint-underlining", (Integer) ((ComboBoxItem) fUnderlining.getSelectedItem()).getValue());
            try {
                fHelper.commitFile(fConfigurationCombo.getSelectedFile());
            } catch (Exception ex) {
                showDialog("mlint.msg.problemSaving", fConfigurationCombo.getSelectedFile(), ex); // NOI18N
            }
        }
    }

    /**
     * Order matters: the title and restore action are updated first, the view scrolls to the top,
     * the table reloads, and re-setting the unchanged search text makes the filter run again over
     * the reloaded rows.
     */
    private void refresh() {
        refreshRestoreComboBox();
        // The title is the top child of the scrollable panel, so bringing its top-left pixel into
        // view scrolls the whole view to the top.
        fTableTitle.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
        fTable.refresh();
        fSearchTextField.setSearchText(fSearchTextField.getSearchText());
    }

    /**
     * Restore defaults is enabled only when the default entry is selected, its settings differ
     * from the defaults, and the configuration is not read-only.
     */
    private void refreshRestoreComboBox() {
        // the selected file is the default file and its settings were changed
        boolean areDefaultsModified = fConfigurationCombo.getSelectedItem().equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE) && fHelper.areDefaultsChanged();
        boolean readOnly = fHelper.getConfiguration().isReadOnly();
        fRestoreDefaults.setEnabled(areDefaultsModified && !readOnly);
        if (areDefaultsModified) {
            fTableTitle.setText(MLintPrefsUtils.DEFAULT_SETTINGS_MODIFIED);
        } else if (fConfigurationCombo.getSelectedItem().equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE)) {
            fTableTitle.setText(MLintPrefsUtils.DEFAULT_SETTINGS);
        } else {
            // A selected file shows its path truncated to 50 characters, with the full path as the
            // tooltip; a read-only configuration then has the title wrapped by the bundle's
            // read-only pattern.
            String name = fConfigurationCombo.getSelectedItem().toString();
            fTableTitle.setText(FileUtils.truncatePathname(name, 50));
            fTableTitle.setToolTipText(name);
        }
        if (readOnly) {
            fTableTitle.setText(MessageFormat.format(BUNDLE.getString("mlint.readOnly"), fTableTitle.getText()));
        }
        fTableTitle.setEnabled(true);
        // Repaints so the renderer relabels the default entry with the current modified state.
        fConfigurationCombo.getComboBox().repaint();
    }

    private JComponent buildDecoratorPanel() {
        // Column 1 is a checkbox-wide indent, so the labels in column 2 line up with the checkbox
        // text while the checkbox itself spans all four columns from the left edge.
        FormLayout layout = new FormLayout(
            MJUtilities.getCheckBoxIndent() + "px pref 3dlu p:grow",     // NOI18N
            "p 4dlu p 3dlu p 6dlu p 3dlu p 12dlu"                  // NOI18N
            );
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.add(fEnableInEditor, cc.xywh(1, 1, 4, 1));
        builder.add(new MJLabel(BUNDLE.getString("mlint.label.underlining")), cc.xy(2, 3));  // NOI18N
        builder.add(fUnderlining, cc.xy(4, 3));
        builder.add(new MJLabel(BUNDLE.getString("mlint.label.autofix")), cc.xy(2, 5));  // NOI18N        
        builder.add(fColorPanelHyperlink.getComponent(), cc.xy(4, 5));

        // The restore-defaults action is added to the settings chooser's popup menu, so the
        // enabled state set in refreshRestoreComboBox governs that menu item.
        builder.add(new SettingsChooser(fConfigurationCombo,
                                        new PopupMenuCustomizer() {
                                            public void customize(JPopupMenu menu) {
                                                menu.add(fRestoreDefaults);
                                            }
                                        }).getPanel(),
                    cc.xywh(1, 9, 4, 1));

        return builder.getPanel();
    }

    private JComponent buildGlazedTreePanel() {
        EventList<MLintTableRow> messageDefinitions = fHelper.getMessageDefinitions();

        // Lock against simultaneous modification while we're running
        messageDefinitions.getReadWriteLock().writeLock().lock();

        fSortedList = buildFilterList(messageDefinitions);

        // Now, release the lock on the list.
        messageDefinitions.getReadWriteLock().writeLock().unlock();

        fTable = new MLintTable(fSortedList, fHelper);
        fTable.setName(NAME_SETTINGS_TABLE);

        // Any table model change, such as an edited row, updates the title and the restore action.
        fTable.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                refreshRestoreComboBox();
            }
        });

        // Wrapping the title with the table makes the title scroll with the rows.
        ScrollablePanel treePanel = new ScrollablePanel(fTableTitle, fTable);
        MJScrollPane scrollPane = new MJScrollPane(treePanel);
        // A 1x1 preferred size stops the scroll pane from asking for the table's full height; the
        // growing form row gives it the available space instead.
        scrollPane.setPreferredSize(new Dimension(1, 1));
        scrollPane.setName(NAME_SETTINGS_SCROLLPANE);
        scrollPane.getViewport().setBackground(fTable.getBackground());
        // Any viewport change, including scrolling, hides the extended help shown by the table.
        scrollPane.getViewport().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent ce) {
                fTable.hideExtendedHelp();
            }
        });

        MJPanel panel = new MJPanel(new FormLayout("fill:p:grow", "p 2dlu fill:p:grow"));
        CellConstraints cc = new CellConstraints();
        // The busy affordance is added before the scroll pane into the same cell, giving it the
        // lower component index, which Swing paints on top.
        panel.add(fLoadingBusyAffordance.getComponent(), cc.xy(1, 3));
        panel.add(buildSearchFieldPanel(), cc.xy(1, 1));
        panel.add(scrollPane, cc.xy(1, 3));
        return panel;
    }

    /**
     * Forwards every Scrollable query to the table, so the title and table together size and
     * scroll like the table alone.
     */
    private static class ScrollablePanel extends JPanel implements Scrollable {

        private final JTable fTable;

        private ScrollablePanel(JComponent title, JTable table) {
            super(new BorderLayout());
            add(title, BorderLayout.NORTH);
            add(table);
            fTable = table;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return fTable.getScrollableTracksViewportHeight();
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return fTable.getScrollableTracksViewportWidth();
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return fTable.getPreferredScrollableViewportSize();
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return fTable.getScrollableBlockIncrement(visibleRect, orientation, direction);
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return fTable.getScrollableUnitIncrement(visibleRect, orientation, direction);
        }
    }

    /**
     * Builds the five keyword fields used for name:value searches, wires the search field's
     * matcher editor into a FilterList over the helper's rows, and sorts the filtered rows. Free
     * text without a keyword is matched against ProxyFilterator's strings.
     */
    private SortedList<MLintTableRow> buildFilterList(EventList<MLintTableRow> messageDefinitions) {
        // Gives each row one word for whether it differs from its default, so the modified keyword
        // followed by the true word keeps only changed rows.
        final TextFilterator modifiedFilterator = new TextFilterator<MLintTableRow>() {
            @Override
            public void getFilterStrings(List<String> baseList, MLintTableRow element) {
                if (element.isChangedFromDefault()) {
                    baseList.add(BUNDLE.getString("mlint.keyword.true")); // NOI18N
                } else {
                    baseList.add(BUNDLE.getString("mlint.keyword.false")); // NOI18N
                }
            }
        };
        final TextFilterator categoryFilterator = new TextFilterator<MLintTableRow>() {
            @Override
            public void getFilterStrings(List<String> baseList, MLintTableRow element) {
                baseList.add(element.getCategoryTag());
            }
        };
        // Rows whose severity MLintUtils treats as a warning get the warning word; all other rows
        // get the error word.
        final TextFilterator severityFilterator = new TextFilterator<MLintTableRow>() {
            @Override
            public void getFilterStrings(List<String> baseList, MLintTableRow element) {
                if (MLintUtils.isWarning(element.getSeverity())) {
                    baseList.add(BUNDLE.getString("mlint.keyword.warning")); // NOI18N
                } else {
                    baseList.add(BUNDLE.getString("mlint.keyword.error")); // NOI18N
                }
            }
        };
        // Uses the same true and false words as the modified field, so the disabled search from
        // the popup uses the enabled keyword with the false word.
        final TextFilterator enabledFilterator = new TextFilterator<MLintTableRow>() {
            @Override
            public void getFilterStrings(List<String> baseList, MLintTableRow element) {
                if (element.isEnabled()) {
                    baseList.add(BUNDLE.getString("mlint.keyword.true")); // NOI18N
                } else {
                    baseList.add(BUNDLE.getString("mlint.keyword.false")); // NOI18N
                }
            }
        };
        final TextFilterator tagFilterator = new TextFilterator<MLintTableRow>() {
            @Override
            public void getFilterStrings(List<String> baseList, MLintTableRow element) {
                baseList.add(element.getTag());
            }
        };

        final Set<SearchEngineTextMatcherEditor.Field<MLintTableRow>> fields = new HashSet<SearchEngineTextMatcherEditor.Field<MLintTableRow>>(2);
        fields.add(new SearchEngineTextMatcherEditor.Field(BUNDLE.getString("mlint.keyword.modified"), modifiedFilterator));
        fields.add(new SearchEngineTextMatcherEditor.Field(BUNDLE.getString("mlint.keyword.category"), categoryFilterator));
        fields.add(new SearchEngineTextMatcherEditor.Field(BUNDLE.getString("mlint.keyword.severity"), severityFilterator));
        fields.add(new SearchEngineTextMatcherEditor.Field(BUNDLE.getString("mlint.keyword.enabled"), enabledFilterator));
        fields.add(new SearchEngineTextMatcherEditor.Field(BUNDLE.getString("mlint.keyword.messageId"), tagFilterator));
        // The matcher editor is created by the search field, so typing in the field refilters the
        // list.
        fSearchEngineTextMatcherEditor = fSearchTextField.createSearchEngineTextMatcherEditor(new ProxyFilterator(), fields);
        fFilterList = new FilterList<MLintTableRow>(messageDefinitions);
        fFilterList.setMatcherEditor(fSearchEngineTextMatcherEditor);
        // Sorted by the helper's message comparator; AVOID_MOVING_ELEMENTS keeps a row in place
        // when its values change instead of moving it under the user.
        SortedList<MLintTableRow> sortedList = new SortedList<MLintTableRow>(fFilterList, MLintPrefsHelper.getMessageComparator());
        sortedList.setMode(SortedList.AVOID_MOVING_ELEMENTS);
        return sortedList;
    }

    /**
     * Commit writes every setting; cancel, below, saves only the remembered file list.
     */
    @Override
    public void commitChanges(PrefsNode node) {
        doCommit(true);
    }

    @Override
    public boolean validateChanges(PrefsNode node) {
        return doValidate();
    }

    @Override
    public void cancelChanges(PrefsNode node) {
        doCommit(false);
    }

    /**
     * Returning false tells the dialog not to ask hasPendingEdits.
     */
    @Override
    public boolean canDetectPendingEdits(PrefsNode node) {
        return false;
    }

    @Override
    public boolean hasPendingEdits(PrefsNode node) {
        assert (false) : "should not be called because canDetectPendingEdits is false";
        return true;
    }

    @Override
    public JComponent getComponent(PrefsNode node) {
        return this;
    }

    @Override
    public PrefsHelp getHelp() {
        // Help is taken from the matlab_env map under the MLint preferences topic key.
        return new PrefsHelp(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_mlint_prefs");      // NOI18N
    }

    @Override
    public void doHelp() {
        PrefsHelp help = getHelp();
        MLHelpServices.displayTopic(help.getHelpMapPath(), help.getHelpTopicKey());
    }

    /**
     * Released from the display inward: the table, the matcher editor, then the sorted list before
     * the filter list it reads from.
     */
    @Override
    public void dispose() {
        fTable.dispose();
        fSearchEngineTextMatcherEditor.dispose();
        fSortedList.dispose();
        fFilterList.dispose();
    }

    /**
     * Supplies the strings free search text is matched against: the category tag, message, message
     * tag, category name and, where present, the extended help.
     */
    private static class ProxyFilterator implements TextFilterator<MLintTableRow> {

        @Override
        public void getFilterStrings(List<String> baseList, MLintTableRow element) {
            baseList.add(element.getCategoryTag());
            baseList.add(element.getMessage());
            baseList.add(element.getTag());
            baseList.add(element.getCategoryName());
            if (element.hasExtendedHelp()) {
                assert (element.getExtendedHelp() != null) : "ext help is null";
                // strip html
                baseList.add(element.getExtendedHelp().replaceAll("<[^>]+>", ""));  // NOI18N
            }
        }
    }

    private Component buildSearchFieldPanel() {
        MJPanel panel = new MJPanel();
        PanelBuilder builder = new PanelBuilder(new FormLayout("p:grow", "p"), panel); // NOI18N
        CellConstraints cc = new CellConstraints();
        builder.add(fSearchTextField.getComponent(), cc.xyw(1, 1, 1));
        return panel;
    }

    /**
     * Runs during field initialization, before fHelper and fTable are set; both are read only
     * inside the menu actions and listener, which run after construction.
     */
    private SearchTextField buildSearchTextField() {
        SearchTextField searchTextField = new SearchTextField(BUNDLE.getString("mlint.search.prompt"), new PopupMenuCustomizer() { // NOI18N
            // Replaces an existing name:value pair or appends one. With a keyword name of
            // severity: from "abc" and value warning the text becomes "abc severity:warning"; from
            // "severity:error abc" the first severity: run up to whitespace is replaced, giving
            // "severity:warning abc".
            private void appendKeyword(String keywordName, String keywordValue) {
                String oldSearchText = fSearchTextField.getSearchText();
                String searchKeyword = keywordName + ":"; // NOI18N
                String newSearchText;
                if (oldSearchText.contains(searchKeyword)) {
                    // keyword is already in the search string, so replace it
                    newSearchText = oldSearchText.replaceFirst(searchKeyword + "[^\\s]+", searchKeyword + keywordValue); // NOI18N
                } else {
                    // add keyword to end of search string
                    StringBuilder stringBuilder = new StringBuilder(oldSearchText);
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(' ');
                    }
                    newSearchText = stringBuilder.append(searchKeyword).append(keywordValue).toString();
                }
                fSearchTextField.setSearchText(newSearchText);
            }

            @Override
            public void customize(JPopupMenu menu) {
                // Clearing first means a repeated call rebuilds the menu rather than adding
                // duplicate items.
                menu.removeAll();
                menu.add(new MJMenuItem(new AbstractAction(BUNDLE.getString("mlint.action.showAll")) {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        fSearchTextField.setSearchText(null);
                    }
                }));
                menu.add(new MJMenuItem(new AbstractAction(BUNDLE.getString("mlint.action.searchForModified")) {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        appendKeyword(BUNDLE.getString("mlint.keyword.modified"), BUNDLE.getString("mlint.keyword.true"));
                    }
                }));
                MJMenu categoryMenu = new MJMenu(BUNDLE.getString("mlint.action.searchForCategory"));
                menu.add(categoryMenu);
                // Lists the helper's categories, leaving out those MLintPrefsUtils treats as
                // internal; each item inserts the category keyword with that category's tag.
                for (final MLint.Category cat : fHelper.getCategoryList()) {
                    if (!MLintPrefsUtils.isInternalCategory(cat)) {
                        categoryMenu.add(new MJMenuItem(new AbstractAction(cat.getName()) {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                appendKeyword(BUNDLE.getString("mlint.keyword.category"), cat.getTag());
                            }
                        }));
                    }
                }
                menu.add(new MJMenuItem(new AbstractAction(BUNDLE.getString("mlint.action.searchForWarnings")) {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        appendKeyword(BUNDLE.getString("mlint.keyword.severity"), BUNDLE.getString("mlint.keyword.warning"));
                    }
                }));
                menu.add(new MJMenuItem(new AbstractAction(BUNDLE.getString("mlint.action.searchForErrors")) {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        appendKeyword(BUNDLE.getString("mlint.keyword.severity"), BUNDLE.getString("mlint.keyword.error"));
                    }
                }));
                menu.add(new MJMenuItem(new AbstractAction(BUNDLE.getString("mlint.action.searchForDisabled")) {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        appendKeyword(BUNDLE.getString("mlint.keyword.enabled"), BUNDLE.getString("mlint.keyword.false"));
                    }
                }));
            }
        });
        // The table also receives the trimmed search text, or null when the search is cleared,
        // alongside the filtering done by the matcher editor.
        searchTextField.addSearchTextFieldListener(new SearchTextField.Listener() {
            @Override
            public void search(String searchText) {
                fTable.setSearchText(searchText.trim());
            }

            @Override
            public void searchTextChanged(String searchText) {
                fTable.setSearchText(searchText.trim());
            }

            @Override
            public void searchCleared() {
                fTable.setSearchText(null);
            }
        });
        // Disabled until the helper reports that messages were updated; the listener registered in
        // the constructor re-enables it.
        searchTextField.setEnabled(false);
        searchTextField.getComponent().setName(NAME_SEARCH);
        return searchTextField;
    }

    private SearchTextField getSearchTextField() {
        return fSearchTextField;
    }

    private MLintPrefsHelper getHelper() {
        return fHelper;
    }
}
