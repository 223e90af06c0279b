/*
 * A preferences panel for the MATLAB code analyzer. It lets the user turn analyzer messages in the
 * editor on or off, choose an underlining level, pick a settings file (the default settings or a
 * .txt file), and edit per-message settings in a searchable, sorted table. MLintPrefsHelper holds
 * the configuration and the message list. The configuration combo loads and saves files through
 * the helper, and the table shows a sorted view of a filtered view of the helper's event list. The
 * search field starts disabled. A messages-updated listener on the helper enables it on the event
 * thread. The prefs-dialog methods near the end route to doValidate and doCommit.
 */
package com.mathworks.mlwidgets.text.mcode;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.swing.SearchEngineTextFieldMatcherEditor;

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
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerUtils;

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
 * Preference panel for collecting MLint preferences.
 */
public class MLintPrefsPanel extends MJPanel implements PrefsEditorPanelV1
{
    /**
     * Every label, keyword and dialog message in the panel is looked up in this bundle under
     * "mlint.*" keys.
     */
    private static final ResourceBundle BUNDLE = MLintPrefsHelper.getBundle();
    /**
     * Lists the default settings item plus settings files remembered in prefs. Its selection
     * drives the table title, the restore-defaults state and the file that commitChanges writes.
     */
    private final FileComboBox fConfigurationCombo;
    private final MJCheckBox fEnableInEditor;
    private final MJComboBox fUnderlining;
    private final MLintPrefsHelper fHelper;
    private final MJLabel fTableTitle;
    private final HyperlinkTextLabel fColorPanelHyperlink;
    private final MJAbstractAction fRestoreDefaults;
    /**
     * Built by a field initializer, which runs before the constructor body. That ensures it exists
     * when buildGlazedTreePanel asks it for a matcher editor.
     */
    private final SearchTextField fSearchTextField = buildSearchTextField();
    /**
     * This field and the three below are assigned while building the table panel, so they are null
     * until the constructor reaches buildGlazedTreePanel. dispose releases all four.
     */
    private MLintTable fTable;
    private SortedList<MLintTableRow> fSortedList;
    private FilterList<MLintTableRow> fFilterList;
    private SearchEngineTextFieldMatcherEditor<MLintTableRow> fSearchEngineTextMatcherEditor;

    /**
     * These component names are set on the matching widgets so each one can be found by a stable
     * name.
     */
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
     * Spinner placed in the same layout cell as the table scroll pane. It runs from the end of
     * construction until the helper reports that messages are updated.
     */
    private final BusyAffordance fLoadingBusyAffordance;

    /**
     * Creates a preference panel with its own helper.
     */
    public MLintPrefsPanel(final Dimension dimension)
    {
        // Delegates to the two-argument constructor with a freshly created helper.
        this(new MLintPrefsHelper(), dimension);
    }

    /**
     * Refuses only when there are unsaved edits and the current configuration is read-only. An
     * unmodified read-only file passes. The error dialog is posted for later, and false is
     * returned at once.
     */
    private boolean doValidate()
    {
        boolean result = true;
        if (fHelper.isModified() && fHelper.getConfiguration().isReadOnly()) {
            showDialog("mlint.msg.fileReadOnly", fHelper.getConfiguration().getFile(), null);
            result = false;
        }
        return result;
    }

    /**
     * @param helper the model for this UI
     */
    @SuppressWarnings({"OverridableMethodCallDuringObjectConstruction"})
    public MLintPrefsPanel(final MLintPrefsHelper helper, Dimension dimension)
    {
        if (helper == null) {
            throw new IllegalArgumentException("MLintPrefsHelper cannot be null.");
        }
        // The order of the build calls below matters. buildEnableInEditorCheckBox calls
        // fUnderlining.setEnabled, so the underlining combo must already exist.
        // refreshRestoreComboBox reads fConfigurationCombo and fRestoreDefaults.
        setName(NAME_PANEL);
        setSize(dimension);
        fHelper = helper;

        fConfigurationCombo = buildConfigurationCombo();
        fTableTitle = buildTableTitle();
        fLoadingBusyAffordance = new BusyAffordance(BusyAffordance.AffordanceSize.SIZE_32x32);
        fUnderlining = buildUnderliningComboBox();
        fEnableInEditor = buildEnableInEditorCheckBox();
        // Clears the search first so every row is visible after the reset. Then the helper
        // restores the defaults, and refresh updates the title and table rows.
        fRestoreDefaults = new MJAbstractAction(BUNDLE.getString("mlint.button.restoreDefaults"))
        {
            public void actionPerformed(ActionEvent e)
            {
                fSearchTextField.setSearchText(null);
                fHelper.restoreDefaults();
                refresh();
                fTable.requestFocus(); // give focus back to the table
            }
        };
        fRestoreDefaults.setComponentName(NAME_RESTORE_DEFAULTS);
        // Clicking the link ignores its "." target. It opens the preferences dialog at a page
        // whose path is two RES_Prefs bundle strings joined with a dot.
        fColorPanelHyperlink = new HyperlinkTextLabel(
                MessageFormat.format("<a href=\".\">{0}</a>", BUNDLE.getString("mlint.hyperlink.autofixColor")),
                new HyperlinkTextLabel.HyperlinkHandler()
                {
                    public void processHyperlink(final String hyperlinkTarget)
                    {
                        ResourceBundle rb = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
                        MLPrefsDialogServices.showPrefsDialog(rb.getString("area.colors") + "." + rb.getString("area.colorsCodeTools"));
                    }
                },
                false,
                "autofixHyperlink",
                BUNDLE.getString("mlint.hyperlink.autofixAccessible"));

        setLayout(new BorderLayout());
        add(buildDecoratorPanel(), BorderLayout.NORTH);
        add(buildGlazedTreePanel(), BorderLayout.CENTER);

        // Selects the helper's current file so the combo matches the configuration the table will
        // show.
        fConfigurationCombo.setSelectedItem(fHelper.getConfiguration().getFile());
        // refreshRestoreComboBox sets and enables the title. The next two lines then blank and
        // disable it again, so the title stays empty until the first refresh after messages
        // arrive.
        refreshRestoreComboBox();
        fTableTitle.setText("");
        fTableTitle.setEnabled(false);

        // The helper may fire this from a non-UI thread, so the work is posted to the event
        // thread. There it stops the spinner, refreshes the title and table, and enables the
        // search field that buildSearchTextField left disabled.
        fHelper.addMessagesUpdatedListeners(new MLintPrefsHelper.MessagesUpdatedListener()
        {
            public void messagesUpdated()
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        fLoadingBusyAffordance.stop();
                        refresh();
                        fSearchTextField.setEnabled(true);
                    }
                });
            }
        });
        // The helper receives the spinner before it is started. This lets the helper drive it as
        // well.
        fHelper.setBusyAffordance(fLoadingBusyAffordance);
        fLoadingBusyAffordance.start();
    }

    /**
     * The initial state comes from the editor prefs. Toggling the box only enables or disables the
     * underlining combo. Nothing is written to prefs until commitChanges.
     */
    private MJCheckBox buildEnableInEditorCheckBox()
    {
        final MJCheckBox checkbox = new MJCheckBox(BUNDLE.getString("mlint.checkbox.enableInEditor"));
        checkbox.setName(NAME_ENABLE_MLINT);
        checkbox.setSelected(EditorPrefsAccessor.isMLintEnabled());
        checkbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fUnderlining.setEnabled(checkbox.isSelected());
            }
        });
        fUnderlining.setEnabled(checkbox.isSelected());
        return checkbox;
    }

    /**
     * Bold, opaque and painted with the table background, so the title row blends into the
     * scrolled area above the table rows.
     */
    private static MJLabel buildTableTitle()
    {
        final MJLabel component = new MJLabel();
        component.setName(NAME_CONFIGURATION_TREE);
        component.setBackground(UIManager.getColor("Table.background"));
        component.setOpaque(true);
        component.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        component.setFont(component.getFont().deriveFont(Font.BOLD));
        return component;
    }

    /**
     * Each label carries an Integer: 2 for all, 1 for errors only, 0 for none. doCommit writes the
     * selected item's Integer to the "Editormlint-underlining" pref. ComboBoxItem.select
     * preselects the item matching the current pref value.
     */
    private static MJComboBox buildUnderliningComboBox()
    {
        final MJComboBox box = new MJComboBox();
        box.setName(NAME_UNDERLINING_OPTIONS);
        box.getAccessibleContext().setAccessibleName(BUNDLE.getString("mlint.acc.underline"));
        box.addItem(new ComboBoxItem(BUNDLE.getString("mlint.underline.all"), Integer.valueOf(2)));
        box.addItem(new ComboBoxItem(BUNDLE.getString("mlint.underline.errors"), Integer.valueOf(1)));
        box.addItem(new ComboBoxItem(BUNDLE.getString("mlint.underline.none"), Integer.valueOf(0)));
        ComboBoxItem.select(box, EditorPrefsAccessor.getMLintUnderlining());
        return box;
    }

    /**
     * selection is the item being left. Dialog result 0 saves it: the default item through
     * doSaveAs(DEFAULT_SETTINGS_FILE), any other file in place through doSave. Result 1 discards
     * the edits and returns true. Any other result returns false. A non-default selection is cast
     * to File, so it must be one.
     */
    private boolean askUserToSaveChanges(final Object selection)
    {
        boolean result;
        final boolean isDefaultSelected = selection.equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE);
        switch (Dialogs.showSaveDirtyFile(
            this,
            isDefaultSelected ? MLintPrefsUtils.DEFAULT_SETTINGS : ((File) selection).getName(),
            BUNDLE.getString("mlint.dialogTitle")))
        {
            case 0: // save
                result = isDefaultSelected ? saveFile(MLintPrefsUtils.DEFAULT_SETTINGS_FILE) : saveFile(null);
                break;
            case 1: // discard
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    private FileComboBox buildConfigurationCombo()
    {
        // These callbacks connect the combo's events to the panel's load and save methods.
        final FileComboBox.FileChosenCallback callback = new FileComboBox.FileChosenCallback()
        {
            public boolean saveAs(final File file)
            {
                return saveFile(file);
            }

            // The user is prompted only when the helper has unsaved modifications. Otherwise the
            // change is accepted without asking.
            public boolean acceptChange(final Object previousSelection, final Object selection)
            {
                boolean result = true;
                if (fHelper.isModified()) {
                    result = askUserToSaveChanges(previousSelection);
                }
                return result;
            }

            public boolean fileChosen(final File file)
            {
                return loadFile(file);
            }

            // Trips an assertion when assertions are enabled and otherwise does nothing.
            public void otherItemChosen(final Object item)
            {
                assert false;
            }
        };

        // The file chooser opened from the combo offers this *.txt filter.
        final FilePatternFilter filter = new FilePatternFilter()
        {
            public String getDescription()
            {
                return BUNDLE.getString("mlint.chooser.textDocuments");
            }

            public String[] getPatterns()
            {
                return new String[] {"*.txt"};
            }
        };

        // The default item's text is replaced with the "modified" label whenever the helper
        // reports that the defaults have changed. refreshRestoreComboBox repaints the combo so
        // this label updates after edits.
        final FileComboBox.FilenameCellRenderer renderer = new FileComboBox.FilenameCellRenderer()
        {
            public Component getListCellRendererComponent(
                JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                if (value.equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE)) {
                    setText(fHelper.areDefaultsChanged()
                        ? MLintPrefsUtils.DEFAULT_SETTINGS_MODIFIED : MLintPrefsUtils.DEFAULT_SETTINGS);
                }
                return this;
            }
        };

        // The combo is seeded with the default settings item as its only fixed entry.
        final FileComboBox result = new FileComboBox(callback, new Object[] {MLintPrefsUtils.DEFAULT_SETTINGS_FILE})
        {
            protected void prepareChooser(final MJFileChooserPerPlatform chooser)
            {
                chooser.addChoosableFileFilter(filter);
            }
        };
        result.setRenderer(renderer);
        // Adds the remembered files from prefs. New files then start at index 1, after the default
        // item seeded above.
        result.addFilesFromPrefs(MLintPrefsUtils.getConfigurationFileListPrefKey());
        result.setNewFileStartPosition(1);
        result.getComboBox().setName(NAME_ACTIVE_SETTINGS);
        return result;
    }

    /**
     * A null file means save to the current file. Any other file is a save-as. The result is true
     * only if the helper call returned without throwing. On failure, an error dialog is posted and
     * false is returned.
     */
    private boolean saveFile(final File file)
    {
        boolean result = false;
        try {
            if (file == null) {
                fHelper.doSave();
            } else {
                fHelper.doSaveAs(file);
            }
            result = true; // only set true after successful completion.
        } catch (Exception x) {
            showDialog("mlint.msg.problemSaving", file, x);
        }
        return result;
    }

    /**
     * The default settings item counts as accepted up front. A missing file or a read error still
     * shows a dialog, yet returns true for it. For any other file, a missing path yields
     * "fileNoLongerExists" and false. A read failure shows "problemReading" and also returns
     * false.
     */
    private boolean loadFile(final File file)
    {
        boolean result = false;
        if (file.equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE)) {
            result = true;
        }
        if (!file.exists()) {
            showDialog("mlint.msg.fileNoLongerExists", file, null);
        } else {
            try {
                MLintConfiguration config = MLintConfiguration.read(file);
                fHelper.setConfiguration(config);
                refresh();
                result = true;
            } catch (Exception x) {
                showDialog("mlint.msg.problemReading", file, x);
            }
            // Runs after both a successful and a failed read, so the title and restore state
            // always match the helper's configuration.
            refreshRestoreComboBox();
        }
        return result;
    }

    /**
     * The dialog is posted with invokeLater, so it opens after the current handler returns, such
     * as a combo callback in progress. x may be null when there is no exception to report.
     */
    private void showDialog(final String key, final File file, final Exception x)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                CodeAnalyzerUtils.showErrorDialog(MLintPrefsPanel.this, key, file, x);
            }
        });
    }

    /**
     * The combo's file list is saved in both cases, so files added during the session stay listed
     * even after a cancel. Only a commit writes the editor prefs and asks the helper to commit the
     * selected file. A commit failure is reported in a dialog and not rethrown.
     */
    private void doCommit(final boolean saveToPrefs)
    {
        fConfigurationCombo.saveFilesToPrefs(MLintPrefsUtils.getConfigurationFileListPrefKey());
        if (saveToPrefs) {
            Prefs.setBooleanPref("Editormlint-display", fEnableInEditor.isSelected());
            Prefs.setIntegerPref(
                "Editormlint-underlining", ((Integer) ((ComboBoxItem) fUnderlining.getSelectedItem()).getValue()));
            try {
                fHelper.commitFile(fConfigurationCombo.getSelectedFile());
            } catch (Exception x) {
                showDialog("mlint.msg.problemSaving", fConfigurationCombo.getSelectedFile(), x);
            }
        }
    }

    /**
     * Scrolls the title into view so the scroll pane returns to the top. Setting the search text
     * to its own value reapplies the filter to rows whose data changed.
     */
    private void refresh()
    {
        refreshRestoreComboBox();
        fTableTitle.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
        fTable.refresh();
        fSearchTextField.setSearchText(fSearchTextField.getSearchText());
    }

    /**
     * Worked cases: default selected and changed, writable file gives restore enabled and the
     * "modified" title. Default selected and unchanged gives the plain default title. A custom
     * file gives its path truncated to 50 characters, with the full path as the tooltip. A
     * read-only file disables restore and wraps the title with the "mlint.readOnly" pattern.
     */
    private void refreshRestoreComboBox()
    {
        final boolean isDefaultSelected = fConfigurationCombo.getSelectedItem().equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE);
        final boolean canRestore = isDefaultSelected && fHelper.areDefaultsChanged();

        final boolean readOnly = fHelper.getConfiguration().isReadOnly();
        fRestoreDefaults.setEnabled(canRestore && !readOnly);
        if (canRestore) {
            fTableTitle.setText(MLintPrefsUtils.DEFAULT_SETTINGS_MODIFIED);
        } else {
            if (isDefaultSelected) {
                fTableTitle.setText(MLintPrefsUtils.DEFAULT_SETTINGS);
            } else {
                String fullPath = fConfigurationCombo.getSelectedItem().toString();
                fTableTitle.setText(FileUtils.truncatePathname(fullPath, 50));
                fTableTitle.setToolTipText(fullPath);
            }
        }
        if (readOnly) {
            fTableTitle.setText(MessageFormat.format(BUNDLE.getString("mlint.readOnly"), fTableTitle.getText()));
        }

        fTableTitle.setEnabled(true);

        // The repaint lets the combo renderer pick up a change in the default item's modified
        // label.
        fConfigurationCombo.getComboBox().repaint();
    }

    private JComponent buildDecoratorPanel()
    {
        // col 1: checkbox indent, col 2: labels, col 4: controls
        final FormLayout layout = new FormLayout(
            MJUtilities.getCheckBoxIndent() + "px, pref, 3dlu, p:grow", // column
            "p, 4dlu, p, 3dlu, p, 6dlu, p, 3dlu, p, 12dlu"); // row

        final PanelBuilder builder = new PanelBuilder(layout);
        final CellConstraints cc = new CellConstraints();

        builder.add(fEnableInEditor, cc.xywh(1, 1, 4, 1));
        builder.add(new MJLabel(BUNDLE.getString("mlint.label.underlining")), cc.xy(2, 3));
        builder.add(fUnderlining, cc.xy(4, 3));
        builder.add(new MJLabel(BUNDLE.getString("mlint.label.autofix")), cc.xy(2, 5));
        builder.add(fColorPanelHyperlink.getComponent(), cc.xy(4, 5));
        // Wraps the configuration combo in a settings chooser. Its popup menu gets the
        // restore-defaults action.
        builder.add(new SettingsChooser(fConfigurationCombo,
            new PopupMenuCustomizer()
            {
                public void customize(final JPopupMenu menu)
                {
                    menu.add(fRestoreDefaults);
                }
            }).getPanel(), cc.xywh(1, 9, 4, 1));

        return builder.getPanel();
    }

    /**
     * The helper's shared list is write-locked while the filtered and sorted lists are built on
     * it. This is the Glazed Lists rule for creating lists that listen to a source another thread
     * may change.
     */
    private JComponent buildGlazedTreePanel()
    {
        final EventList<MLintTableRow> list = fHelper.getMessageDefinitions();
        list.getReadWriteLock().writeLock().lock();
        fSortedList = buildFilterList(list);
        list.getReadWriteLock().writeLock().unlock();

        fTable = new MLintTable(fSortedList, fHelper);
        fTable.setName(NAME_SETTINGS_TABLE);
        // Any table model change, such as editing a row, re-evaluates the restore-defaults state
        // and the title.
        fTable.getModel().addTableModelListener(new TableModelListener()
        {
            public void tableChanged(final TableModelEvent e)
            {
                refreshRestoreComboBox();
            }
        });

        // The title sits inside the scrolled view, so it scrolls together with the table rows.
        final JPanel innerPanel = new ScrollablePanel(fTableTitle, fTable);
        final MJScrollPane pane = new MJScrollPane(innerPanel);
        // A 1x1 preferred size keeps the scroll pane from asking for the full table height. Its
        // size comes from the growing layout row instead.
        pane.setPreferredSize(new Dimension(1, 1));
        pane.setName(NAME_SETTINGS_SCROLLPANE);
        pane.getViewport().setBackground(fTable.getBackground());
        pane.getViewport().addChangeListener(new ChangeListener()
        {
            public void stateChanged(final ChangeEvent e)
            {
                // hide the extended help fly-out whenever the view changes
                fTable.hideExtendedHelp();
            }
        });

        // The spinner and the scroll pane are both placed in cell (1,3), so they share the table
        // area. The search field sits in row 1.
        final MJPanel panel = new MJPanel(new FormLayout("fill:p:grow", "p, 2dlu, fill:p:grow"));
        final CellConstraints cc = new CellConstraints();
        panel.add(fLoadingBusyAffordance.getComponent(), cc.xy(1, 3));
        panel.add(buildSearchFieldPanel(), cc.xy(1, 1));
        panel.add(pane, cc.xy(1, 3));
        return panel;
    }

    /**
     * Panel holding the title row above the table, delegating its Scrollable behaviour to the table.
     */
    private static class ScrollablePanel extends JPanel implements Scrollable
    {
        private final JTable fTable;

        private ScrollablePanel(final JComponent row, final JTable table)
        {
            super(new BorderLayout());
            add(row, BorderLayout.NORTH);
            add(table);
            fTable = table;
        }

        /**
         * Each Scrollable method returns the table's answer. The scroll pane therefore sizes and
         * steps the title-plus-table panel as it would the table alone.
         */
        public boolean getScrollableTracksViewportHeight()
        {
            return fTable.getScrollableTracksViewportHeight();
        }

        public boolean getScrollableTracksViewportWidth()
        {
            return fTable.getScrollableTracksViewportWidth();
        }

        public Dimension getPreferredScrollableViewportSize()
        {
            return fTable.getPreferredScrollableViewportSize();
        }

        public int getScrollableBlockIncrement(final Rectangle rectangle, final int i, final int i1)
        {
            return fTable.getScrollableBlockIncrement(rectangle, i, i1);
        }

        public int getScrollableUnitIncrement(final Rectangle rectangle, final int i, final int i1)
        {
            return fTable.getScrollableUnitIncrement(rectangle, i, i1);
        }
    }

    /**
     * Pipeline: source list, then a FilterList driven by the search field, then a SortedList using
     * the helper's comparator. AVOID_MOVING_ELEMENTS keeps a row in place when an edit changes its
     * sort key, so edited rows do not jump. Free text is matched against ProxyFilterator's
     * strings. Each keyword field matches "keyword:value" terms.
     */
    @SuppressWarnings("MagicConstant")
    private SortedList<MLintTableRow> buildFilterList(EventList<MLintTableRow> eventDataList)
    {

        // For a row changed from default, the "modified" field yields the bundle's true keyword.
        // Otherwise it yields the false keyword. The "enabled" field below works the same way on
        // isEnabled.
        final TextFilterator<MLintTableRow> isModifiedFilterator = new TextFilterator<MLintTableRow>()
        {

            public void getFilterStrings(final List<String> baseList, final MLintTableRow mLintTableRow)
            {
                if (mLintTableRow.isChangedFromDefault()) {
                    baseList.add(BUNDLE.getString("mlint.keyword.true"));
                } else {
                    baseList.add(BUNDLE.getString("mlint.keyword.false"));
                }
            }
        };

        final TextFilterator<MLintTableRow> categoryFilterator = new TextFilterator<MLintTableRow>()
        {
            public void getFilterStrings(final List<String> baseList, final MLintTableRow mLintTableRow)
            {
                baseList.add(mLintTableRow.getCategoryTag());
            }
        };

        // A severity that CodeAnalyzerUtils treats as a warning yields the warning keyword. Every
        // other severity yields the error keyword.
        final TextFilterator<MLintTableRow> severityFilterator = new TextFilterator<MLintTableRow>()
        {
            public void getFilterStrings(final List<String> baseList, final MLintTableRow mLintTableRow)
            {
                if (CodeAnalyzerUtils.isWarning(mLintTableRow.getSeverity())) {
                    baseList.add(BUNDLE.getString("mlint.keyword.warning"));
                } else {
                    baseList.add(BUNDLE.getString("mlint.keyword.error"));
                }
            }
        };

        final TextFilterator<MLintTableRow> enabledFilterator = new TextFilterator<MLintTableRow>()
        {
            public void getFilterStrings(final List<String> baseList, final MLintTableRow mLintTableRow)
            {
                if (mLintTableRow.isEnabled()) {
                    baseList.add(BUNDLE.getString("mlint.keyword.true"));
                } else {
                    baseList.add(BUNDLE.getString("mlint.keyword.false"));
                }
            }
        };

        final TextFilterator<MLintTableRow> tagFilterator = new TextFilterator<MLintTableRow>()
        {
            public void getFilterStrings(final List<String> baseList, final MLintTableRow mLintTableRow)
            {
                baseList.add(mLintTableRow.getTag());
            }
        };

        // Each Field pairs a localized keyword with the filterator that computes that keyword's
        // value for a row.
        final Set<SearchEngineTextFieldMatcherEditor.Field<MLintTableRow>> fields = new HashSet<SearchEngineTextFieldMatcherEditor.Field<MLintTableRow>>(2);
        fields.add(new SearchEngineTextFieldMatcherEditor.Field<MLintTableRow>(BUNDLE.getString("mlint.keyword.modified"), isModifiedFilterator));
        fields.add(new SearchEngineTextFieldMatcherEditor.Field<MLintTableRow>(BUNDLE.getString("mlint.keyword.category"), categoryFilterator));
        fields.add(new SearchEngineTextFieldMatcherEditor.Field<MLintTableRow>(BUNDLE.getString("mlint.keyword.severity"), severityFilterator));
        fields.add(new SearchEngineTextFieldMatcherEditor.Field<MLintTableRow>(BUNDLE.getString("mlint.keyword.enabled"), enabledFilterator));
        fields.add(new SearchEngineTextFieldMatcherEditor.Field<MLintTableRow>(BUNDLE.getString("mlint.keyword.messageId"), tagFilterator));

        // The matcher editor is created by the search field itself, so typing in the field
        // re-filters fFilterList directly.
        fSearchEngineTextMatcherEditor = fSearchTextField.createSearchEngineTextMatcherEditor(new ProxyFilterator(), fields);
        fFilterList = new FilterList<MLintTableRow>(eventDataList);
        fFilterList.setMatcherEditor(fSearchEngineTextMatcherEditor);
        final SortedList<MLintTableRow> sortedList = new SortedList<MLintTableRow>(
            fFilterList, MLintPrefsHelper.getMessageComparator());
        sortedList.setMode(SortedList.AVOID_MOVING_ELEMENTS);
        return sortedList;
    }

    /**
     * Commit writes the editor prefs and the configuration file.
     */
    public void commitChanges(final PrefsNode prefsNode)
    {
        doCommit(true);
    }


    public boolean validateChanges(final PrefsNode prefsNode)
    {
        return doValidate();
    }

    /**
     * Cancel still saves the combo's file list, but writes no prefs and commits no file.
     */
    public void cancelChanges(final PrefsNode prefsNode)
    {
        doCommit(false);
    }

    /**
     * Returning false tells the caller not to rely on hasPendingEdits.
     */
    public boolean canDetectPendingEdits(final PrefsNode prefsNode)
    {
        return false;
    }

    public boolean hasPendingEdits(final PrefsNode prefsNode)
    {
        // If reached with assertions disabled, it returns true.
        assert false : "should not be called because canDetectPendingEdits is false";
        return true;
    }

    public JComponent getComponent(final PrefsNode prefsNode)
    {
        return this;
    }

    public PrefsHelp getHelp()
    {
        // Help map "matlab_env" with topic "matlab_env_mlint_prefs". doHelp resolves this same
        // mapping to display the topic.
        return new PrefsHelp(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_mlint_prefs");
    }

    public void doHelp()
    {
        final PrefsHelp helpMapping = getHelp();
        MLHelpServices.displayTopic(helpMapping.getHelpMapPath(), helpMapping.getHelpTopicKey());
    }

    /**
     * Calling this before construction completes would throw, because these fields are set while
     * building the table panel. The sorted list is disposed before the filter list it wraps.
     */
    public void dispose()
    {
        fTable.dispose();
        fSearchEngineTextMatcherEditor.dispose();
        fSortedList.dispose();
        fFilterList.dispose();
    }


    /**
     * Provides the strings for free-text search terms that name no keyword.
     */
    private static class ProxyFilterator implements TextFilterator<MLintTableRow>
    {
        /**
         * Adds all searchable text of a row, including the extended help with its HTML tags removed.
         */
        public void getFilterStrings(
            final List<String> baseList,
            final MLintTableRow rule)
        {
            // Free text matches the category tag, message, tag or category name.
            baseList.add(rule.getCategoryTag());
            baseList.add(rule.getMessage());
            baseList.add(rule.getTag());
            baseList.add(rule.getCategoryName());
            if (rule.hasExtendedHelp()) {
                assert rule.getExtendedHelp() != null : "ext help is null";
                // Tags are stripped before matching. For example, "<b>Use</b> x" becomes "Use x",
                // so markup words never match a search.
                baseList.add(rule.getExtendedHelp().replaceAll("<[^>]+>", ""));
            }
        }
    }

    /**
     * Single growing column so the search field stretches to the panel width.
     */
    private Component buildSearchFieldPanel()
    {
        MJPanel searchFieldPanel = new MJPanel();
        PanelBuilder searchFieldPanelBuilder = new PanelBuilder(
            new FormLayout("p:grow", // columns
                "p"),  // rows
            searchFieldPanel);
        CellConstraints cc = new CellConstraints();

        searchFieldPanelBuilder.add(fSearchTextField.getComponent(), cc.xyw(1, 1, 1));
        return searchFieldPanel;
    }

    /**
     * Called from a field initializer, before fHelper and fTable are assigned. The anonymous
     * classes below read them only later, when the menu opens or a search event fires.
     */
    private SearchTextField buildSearchTextField()
    {
        SearchTextField searchTextField = new SearchTextField(BUNDLE.getString("mlint.search.prompt"),
            new PopupMenuCustomizer()
            {
                // If the text already contains "key:", the first "key:" plus its non-space run is
                // replaced. Otherwise " key:value" is appended, without the space when the text is
                // empty. Example: "abc K:x" with (K, y) becomes "abc K:y", and "" becomes "K:y".
                private void appendKeyword(String key, final String value)
                {
                    final StringBuilder responseString = new StringBuilder(
                        fSearchTextField.getSearchText());
                    key = key + ":";
                    final String searchRegExp = key + "[^\\s]+";
                    final String searchTextString = responseString.toString();
                    if (searchTextString.contains(key)) {
                        fSearchTextField.setSearchText(
                            responseString.toString().replaceFirst(searchRegExp, key + value));
                    } else {
                        if (responseString.length() > 0) {
                            responseString.append(' ');
                        }
                        responseString.append(key).append(value);
                        fSearchTextField.setSearchText(responseString.toString());
                    }
                }

                public void customize(final JPopupMenu menu)
                {
                    menu.removeAll(); // clear our items so they won't be added twice.

                    // "Show all" clears the search text, which removes every filter term.
                    menu.add(new MJMenuItem(new AbstractAction(
                        BUNDLE.getString("mlint.action.showAll"))
                    {
                        public void actionPerformed(final ActionEvent e)
                        {
                            fSearchTextField.setSearchText(null);
                        }
                    }));
                    menu.add(new MJMenuItem(new AbstractAction(
                        BUNDLE.getString("mlint.action.searchForModified"))
                    {
                        public void actionPerformed(final ActionEvent e)
                        {
                            appendKeyword(
                                BUNDLE.getString("mlint.keyword.modified"),
                                BUNDLE.getString("mlint.keyword.true"));
                        }
                    }));

                    final MJMenu categoryRoot = new MJMenu(BUNDLE.getString("mlint.action.searchForCategory"));
                    menu.add(categoryRoot);
                    // One submenu entry per category from the helper. Internal categories are
                    // skipped. Choosing an entry sets the category term to that category's tag.
                    List<MLint.Category> categories = fHelper.getCategoryList();
                    for (final MLint.Category cat : categories) {
                        if (!MLintPrefsUtils.isInternalCategory(cat)) {
                            categoryRoot.add(new MJMenuItem(new AbstractAction(cat.getName())
                            {
                                public void actionPerformed(final ActionEvent e)
                                {
                                    appendKeyword(BUNDLE.getString("mlint.keyword.category"), cat.getTag());
                                }
                            }));
                        }
                    }

                    menu.add(new MJMenuItem(new AbstractAction(
                        BUNDLE.getString("mlint.action.searchForWarnings"))
                    {
                        public void actionPerformed(final ActionEvent e)
                        {
                            appendKeyword(
                                BUNDLE.getString("mlint.keyword.severity"),
                                BUNDLE.getString("mlint.keyword.warning"));
                        }
                    }));
                    menu.add(new MJMenuItem(new AbstractAction(
                        BUNDLE.getString("mlint.action.searchForErrors"))
                    {
                        public void actionPerformed(final ActionEvent e)
                        {
                            appendKeyword(
                                BUNDLE.getString("mlint.keyword.severity"),
                                BUNDLE.getString("mlint.keyword.error"));
                        }
                    }));
                    menu.add(new MJMenuItem(new AbstractAction(
                        BUNDLE.getString("mlint.action.searchForDisabled"))
                    {
                        public void actionPerformed(final ActionEvent e)
                        {
                            appendKeyword(
                                BUNDLE.getString("mlint.keyword.enabled"),
                                BUNDLE.getString("mlint.keyword.false"));
                        }
                    }));
                }
            }
        );
        // Each search event passes the trimmed text to the table. Clearing the search passes null.
        searchTextField.addSearchTextFieldListener(new SearchTextField.Listener()
        {
            public void search(final String text)
            {
                fTable.setSearchText(text.trim());
            }

            public void searchTextChanged(final String text)
            {
                fTable.setSearchText(text.trim());
            }

            public void searchCleared()
            {
                fTable.setSearchText(null);
            }
        });

        // Disabled until the helper's messages-updated listener enables it, once rows exist to
        // search.
        searchTextField.setEnabled(false);
        searchTextField.getComponent().setName(NAME_SEARCH);
        return searchTextField;
    }

    /**
     * Private accessors for the search field and the helper. They return the fields as they stand.
     */
    private SearchTextField getSearchTextField()
    {
        return fSearchTextField;
    }

    private MLintPrefsHelper getHelper()
    {
        return fHelper;
    }
}
