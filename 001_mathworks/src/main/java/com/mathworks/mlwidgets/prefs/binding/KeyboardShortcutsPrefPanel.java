package com.mathworks.mlwidgets.prefs.binding;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.matchers.ThreadedMatcherEditor;
import ca.odell.glazedlists.swing.EventSelectionModel;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;
import ca.odell.glazedlists.swing.TextComponentMatcherEditor;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.binding.ActionData;
import com.mathworks.mwswing.binding.Context;
import com.mathworks.mwswing.binding.CustomKeyBindingSet;
import com.mathworks.mwswing.binding.CustomKeyBindingSetUtils;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyBindingSet;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.mwswing.binding.ReadWriteException;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.mwswing.table.AccessibleTextProvider;
import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.services.binding.KeyBindingPreferences;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.FileComboBox;
import com.mathworks.widgets.KeyEventPreprocessor;
import com.mathworks.widgets.PopupMenuCustomizer;
import com.mathworks.widgets.SearchTextField;
import com.mathworks.widgets.SettingsChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * The Keyboard Shortcuts preference panel. This class constructs an interface that allows users
 * to edit the keyboard shortcuts/bindings for actions in MATLAB.
 * */
public class KeyboardShortcutsPrefPanel extends MJPanel {
    private static KeyboardShortcutsPrefPanel sInstance;

    private final FileComboBox fConfigurationCombo;
    private final MJAbstractAction fRestoreDefaults;
    private final MJAbstractAction fDeleteSetAction;
    private final MJTable fTable;
    private final EventSelectionModel<KeybindingData> fSelectionModel;
    private final EventTableModel<KeybindingData> fTableModel;
    private final SearchTextField fFilterText;
    private final SortedList<KeybindingData> fSortedList;
    private final FilterList<KeybindingData> fFilterList;

    /** The set being edited, which is not necessarily the active set */
    private KeyBindingSetEntry fSetInProgress;

    private final KeyBindingManager fManager;
    private final KeyBindingPreferences fPrefSetter;
    private final QueryUserAboutUnsavedSet fAcceptChangeListener;
    private final ErrorHandler fErrorHandler;
    private final ShortcutModifierPanel fShortcutModifierPanel;
    private final ConflictPanel fConflictPanel;

    private final CustomKeyBindingSet.ChangeListener fChangeListener = new SetChangeListener();

    /**
     * These indexes must agree with the propertyNames order in createTableModel.
     */
    private static final int CONFLICT_COLUMN = 0;
    private static final int ACTION_COLUMN = 1;
    private static final int SHORTCUT_COLUMN = 2;

    private static final String TXT_EXTENSION = ".txt";
    private static final String XML_EXTENSION = ".xml";

    /**
     * The maximum length passed to getUserVisibleName for menu and comparison labels.
     */
    private static final int SHORT_TRUNCATION_LENGTH = 25;

    /** String used in a unit test method to indicate to the internal delete button behavior that it
     *  should not prompt the user about their intention to delete the custom set. */
    private static final String UNIT_TEST_DELETE_WITHOUT_PROMPT = "DeleteWithoutPromptingForTest";

    public static final String NAME_RESTORE_DEFAULTS = "RestoreDefaultsAction";
    public static final String NAME_COPY_SET = "CopySetAction";
    public static final String NAME_DELETE_SET = "DeleteSetAction";



    private KeyboardShortcutsPrefPanel(KeyBindingManager keyBindingManager,
                                       KeyBindingPreferences prefSetter,
                                       QueryUserAboutUnsavedSet acceptChange,
                                       ErrorHandler handler) {
        fManager = keyBindingManager;
        fPrefSetter = prefSetter;
        fAcceptChangeListener = acceptChange;
        fErrorHandler = handler;

        fConfigurationCombo = buildConfigurationCombo();


        fRestoreDefaults = new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The search filter is kept here (updateDisplay(false)). The combo is repainted so
                // its modified marker updates.
                fSetInProgress.restoreModifiedDefaultSet();
                updateBottomPanels();
                updateDisplay(false);
                fConfigurationCombo.getComboBox().repaint();
                // Focus returns to the table only when a row is still selected.
                if(fTable.getSelectedRow() != -1) {
                    fTable.requestFocusInWindow();
                }
            }
        };
        fRestoreDefaults.setComponentName(NAME_RESTORE_DEFAULTS);

        fDeleteSetAction = new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                //We assume that the context menu will not be shown for default sets
                assert !fSetInProgress.wasCreatedFromDefaultSet() : "This action should not be displayed for default sets";
                // The unit-test action command skips the confirmation dialog. Every other command
                // must be confirmed by the user.
                if (UNIT_TEST_DELETE_WITHOUT_PROMPT.equals(e.getActionCommand()) || userConfirmedDelete(fSetInProgress.toString())) {
                    try {
                        // deleteCustomSet runs first, and its result is what the manager removes.
                        // If it throws IOException, the entry stays in the combo and no other set
                        // is activated.
                        fManager.removeCustomKeyBindingSet(fSetInProgress.deleteCustomSet());
                        fConfigurationCombo.getComboBox().removeItem(fSetInProgress);
                        ((KeyBindingSetEntry) fConfigurationCombo.getSelectedItem()).setAsCurrentSet();
                    } catch (IOException ex) {
                        showErrorMessage(ex);
                    }
                }
            }

            private boolean userConfirmedDelete(String setName) {
                return MJOptionPane.showOptionDialog(KeyboardShortcutsPrefPanel.this,
                                                     MessageFormat.format(KeyBindingPanelUtils.lookup("keybinding.deleteSet.confirmationMessage"), setName),
                                                     KeyBindingPanelUtils.lookup("keybinding.saveChanges.DialogTitle"),
                                                     MJOptionPane.YES_NO_OPTION,
                                                     MJOptionPane.QUESTION_MESSAGE, null,
                                                     new String[]{KeyBindingPanelUtils.lookup("keybinding.deleteButton"), MJOptionPane.CANCEL_STRING},
                                                     MJOptionPane.CANCEL_STRING) == MJOptionPane.YES_OPTION;
            }
        };
        fDeleteSetAction.setComponentName(NAME_DELETE_SET);

        fFilterText = new SearchTextField(KeyBindingPanelUtils.lookup("actionPanel.filterHint"), new ShortcutPromptingFieldProcessor(), new ContextMenuWithoutShortcuts());
        fFilterText.getComponent().getAccessibleContext().setAccessibleName("Action table search field");
        // The filter list wraps the raw data, the sorted list wraps the filter, and selection and
        // table model both wrap the sorted list. The table therefore shows filtered rows in sorted
        // order.
        fFilterList = getData(fFilterText.createTextComponentMatcherEditor(new FilterInfo()));
        fSortedList = new SortedList<KeybindingData>(fFilterList, new ActionComparable());
        fSelectionModel = new EventSelectionModel<KeybindingData>(fSortedList);
        fTableModel = createTableModel(fSortedList);

        fTable = createTable(fTableModel, fSelectionModel, fSortedList);
        MJScrollPane tableScrollPane = KeyBindingPanelUtils.setupTable(fTable, true);

        fSelectionModel.addListSelectionListener(new TableListener());
        // Letters, digits and spaces typed while the table has focus are appended to the search
        // text. Backspace removes the last character when it is released.
        fTable.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                char typedChar = evt.getKeyChar();
                if (Character.isLetterOrDigit(typedChar) || Character.isSpaceChar(typedChar)) {
                    fFilterText.setSearchText(fFilterText.getSearchText() + String.valueOf(typedChar));
                }
            }

            public void keyReleased(KeyEvent evt){
                // The length check keeps substring from failing on empty search text.
                if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE && fFilterText.getSearchText().length() > 0) {
                    fFilterText.setSearchText(fFilterText.getSearchText().substring(0, fFilterText.getSearchText().length() - 1));
                }
            }
        });

        fShortcutModifierPanel = new ShortcutModifierPanel(fManager);
        fConflictPanel = new ConflictPanel(fManager);
        // The bottom panels get their initial state from whatever row is selected at this point,
        // before the first row is selected below.
        updateBottomPanels();

        setLayout(new BorderLayout());
        add(layoutPanel(tableScrollPane), BorderLayout.CENTER);
        // Clears the filter so every action is listed. The first row is selected only if the table
        // is not empty.
        updateDisplay(true);
        if(fTable.getRowCount() > 0){
            fSelectionModel.setSelectionInterval(0, 0);
        }
        fTable.requestFocusInWindow();
    }


    private JComponent layoutPanel(MJScrollPane tableScrollPane) {
        // One column. Rows 1, 3, 5, 7 and 9 hold the chooser, filter, table, modifier panel and
        // conflict panel, and even rows are gaps. Extra height is split 0.7 to the table and 0.15
        // to each bottom panel.
        FormLayout layout = new FormLayout("0dlu:grow",
                                           "p, 6dlu, p, 1dlu, fill:p:grow(.7), 6dlu, fill:p:grow(.15), 6dlu, fill:p:grow(.15)");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        PopupMenuCustomizer customizer = new PopupMenuCustomizer() {
            public void customize(JPopupMenu popupMenu) {
                popupMenu.add(getCopyAction());
                popupMenu.addSeparator();
                popupMenu.add(getComparisonMenu());

                // The menu text is rebuilt on every popup because the set in progress can change.
                // Default-derived sets offer Restore, custom sets offer Delete.
                if (fSetInProgress.wasCreatedFromDefaultSet()) {
                    fRestoreDefaults.setName(MessageFormat.format(KeyBindingPanelUtils.lookup("keybinding.restoreDefaults"), getAbbreviatedUserVisibleName(fSetInProgress)));
                    popupMenu.add(fRestoreDefaults);
                } else {
                    fDeleteSetAction.setName(MessageFormat.format(KeyBindingPanelUtils.lookup("keybinding.deleteSet.menuItem"), getAbbreviatedUserVisibleName(fSetInProgress)));
                    popupMenu.add(fDeleteSetAction);
                }
            }
        };

        SettingsChooser settingsChooser = new SettingsChooser(fConfigurationCombo, customizer);
        builder.add(settingsChooser.getPanel(), cc.xy(1, 1));
        builder.add(fFilterText.getComponent(), cc.xy(1,3));
        builder.add(tableScrollPane, cc.xy(1,5));

        builder.add(fShortcutModifierPanel.getComponent(), cc.xy(1,7));
        builder.add(fConflictPanel.getComponent(), cc.xy(1,9));

        return builder.getPanel();
    }

    private FileComboBox buildConfigurationCombo() {
        FileComboBox.FileChosenCallback fileCallback = new FileComboBox.FileChosenCallback() {
            public boolean saveAs(File file) {
                // A .txt target receives a readable listing, not a loadable set. It returns false
                // even on success, and the set in progress is not marked as saved.
                if(file.getName().endsWith(TXT_EXTENSION)){
                    try {
                        writeSetToTextFile(fSetInProgress, file);
                    } catch (IOException e) {
                        showErrorMessage(e);
                    }
                    return false;
                }
                return saveAsFromCombo(file);
            }

            public boolean acceptChange(Object oldSelection, Object newSelection) {
                boolean result = true;
                // The user is only asked when there are unsaved edits. A CANCEL answer or a failed
                // save returns false, so the old selection is kept.
                if (fSetInProgress.setHasBeenModifiedByUser()) {
                    QueryUserAboutUnsavedSet.UserChangeSetResponse userChoice = fAcceptChangeListener.queryUser(KeyboardShortcutsPrefPanel.this, fSetInProgress.toString());
                    if (userChoice == QueryUserAboutUnsavedSet.UserChangeSetResponse.SAVE_PREVIOUS) {
                        try {
                            fSetInProgress.saveKeyBindingSet();
                        } catch (Exception ex) {
                            showErrorMessage(ex);
                            result = false;
                        }
                    } else if (userChoice == QueryUserAboutUnsavedSet.UserChangeSetResponse.DONT_SAVE_PREVIOUS) {
                        // Drops the edits and clears the filter before the new selection takes
                        // effect, so the table does not show stale shortcuts.
                        fSetInProgress.discardChangesFromParent();
                        updateDisplay(true);
                    } else {
                        result = false;
                    }
                }
                return result;
            }

            public boolean fileChosen(File file) {
                return fileChosenFromCombo(file);
            }

            public void otherItemChosen(Object item) {
                // The field is still null while buildConfigurationCombo runs, including its
                // closing setSelectedItem call. Any choice reported before the constructor assigns
                // it is ignored.
                if (fConfigurationCombo != null) {
                    assert item instanceof KeyBindingSetEntry : "Item chosen was expected to be an instance of KeyBindingSetEntry";
                    KeyBindingSetEntry itemEntry = (KeyBindingSetEntry) item;
                    // Default-derived entries have no file to check. A custom entry whose file has
                    // disappeared is reported and dropped from the combo instead of becoming the
                    // set in progress.
                    if(itemEntry.wasCreatedFromDefaultSet() || itemEntry.getFile().exists()){
                        updateSetInProgress(itemEntry);
                        updateBottomPanels();
                        updateDisplay(true);
                    } else {
                        showErrorMessage(MessageFormat.format(KeyBindingPanelUtils.lookup("keybindingSet.fileNoLongerExists"), FileUtils.truncatePathname(itemEntry.getFile().getPath())));
                        fConfigurationCombo.getComboBox().removeItem(item);
                    }
                }
            }
        };

        // fileSets starts as a copy of every platform set. The loop below removes each modified
        // default and its parent, so each default set appears once, represented by its modified
        // version.
        Collection<KeyBindingSet> fileSets = new LinkedList<KeyBindingSet>(fManager.getAllSetsForPlatform());
        List<KeyBindingSetEntry> allSets = new LinkedList<KeyBindingSetEntry>();
        //having a modified default set means we haven't persisted anything for that default set
        //we don't want to remove the default set from the manager, so instead we'll use this to
        //track if that set was modified or created.
        for(KeyBindingSet allSet : fManager.getAllSetsForPlatform()) {
            if (allSet.isModifiedDefault()) {
                //remove the default set from our list of sets to show, since we're representing it via the modified set
                fileSets.remove(CustomKeyBindingSetUtils.getParentSetFromModifiedDefault(allSet));
                KeyBindingSetEntry entry = createEntryForModifiedDefaultSet(allSet);
                allSets.add(entry);
                fileSets.remove(allSet);
                if (allSet == fManager.getCurrentKeyBindingSet()) {
                    updateSetInProgress(entry);
                }
            }
        }

        for (KeyBindingSet keyBindingSet : fileSets) {
            KeyBindingSetEntry entry;
            if(fManager.getDefaultKeyBindingSets().contains(keyBindingSet)){
                entry = createEntryForDefaultSet(keyBindingSet);
            } else {
                entry = createEntryForCustomSet(keyBindingSet);
            }
            allSets.add(entry);
            if(keyBindingSet == fManager.getCurrentKeyBindingSet()){
                updateSetInProgress(entry);
            }
        }

        // Exactly one of the two loops above must have matched the manager's current set by
        // identity. Otherwise fSetInProgress stays null, and most of the panel relies on it.
        assert fSetInProgress != null : "The currently active keybinding set is not represented in the combo box of all available sets: " + fManager.getCurrentKeyBindingSet();


        FileComboBox combo = new FileComboBox(fileCallback, allSets.toArray()) {

            protected void prepareChooser(MJFileChooserPerPlatform fileChooser) {
                    fileChooser.addChoosableFileFilter(new FilePatternFilter() {
                        public String getDescription() {
                            return KeyBindingPanelUtils.lookup("keybinding.filefilter");
                        }

                        public String[] getPatterns() {
                            return new String[]{"*" + XML_EXTENSION};
                        }
                    });
                    fileChooser.addChoosableFileFilter(new FilePatternFilter() {
                        public String getDescription() {
                            return KeyBindingPanelUtils.lookup("keybinding.filefilter.txt");
                        }

                        public String[] getPatterns() {
                            return new String[]{"*" + TXT_EXTENSION};
                        }
                    });
                }
                protected File getSelectedFileForChooser() {
                        return fSetInProgress.getFile();
                    }
            };
        combo.getComboBox().setName("KeyBindingFileChooser");
        combo.getComboBox().getAccessibleContext().setAccessibleName("Active shortcut set");
        combo.setSelectedItem(fSetInProgress);
        return combo;
    }

    /**
     * @return whether the file was saved correctly
     */
    private boolean saveAsFromCombo(File file) {
        try {
            // A modified-default file may not be overwritten through Save As. It is refused before
            // anything is written.
            if(fPrefSetter.isModifiedDefaultFile(file)){
                showErrorMessage(MessageFormat.format(KeyBindingPanelUtils.lookup("keybindingSet.userTriedToSaveOverModifiedDefault.error"), file.getName()));
                return false;
            }
            CustomKeyBindingSetUtils.writeToFile(file, fSetInProgress.getModifiableSet());
            // Only reached when writeToFile did not throw. On failure the set keeps its pending
            // changes.
            fSetInProgress.discardChangesFromParent();
            return true;
        } catch (Exception ex) {
            showErrorMessage(ex);
        }
        return false;
    }

    private boolean fileChosenFromCombo(File file) {
        try {
            CustomKeyBindingSet userSet = CustomKeyBindingSetUtils.readFromFile(file, fManager);
            if (userSet.isModifiedDefault()) {
                showErrorMessage(MessageFormat.format(KeyBindingPanelUtils.lookup("keybindingSet.userSelectedModifiedDefault.error"), file.getName()));
                return false;
            }
            KeyBindingSetEntry newEntry = createEntryForCustomSet(userSet);
            // Items are normally inserted before the last two combo entries. For example, with 7
            // items a new set goes in at index 5. If a set with the same ID is already listed, its
            // old entry is removed and the new one takes its position instead, so a reloaded file
            // keeps its place in the list.
            int insertionIndex = fConfigurationCombo.getComboBox().getItemCount() - 2; //bogus divider and last thing are not real items
            if (fManager.containsCustomKeyBindingSet(userSet.getID())) {
                fManager.updateCustomKeyBindingSet(userSet);
                for (int i = 0; i != fConfigurationCombo.getComboBox().getItemCount(); ++i) {
                    Object item = fConfigurationCombo.getComboBox().getItemAt(i);
                    if (item instanceof KeyBindingSetEntry && item.toString().equals(newEntry.toString())) {
                        insertionIndex = i;
                        fConfigurationCombo.getComboBox().removeItem(item);
                        break;
                    }
                }
            } else {
                fManager.addCustomKeyBindingSet(userSet);
            }
            fConfigurationCombo.getComboBox().insertItemAt(newEntry, insertionIndex);
            fConfigurationCombo.setSelectedItem(newEntry);
            fPrefSetter.addCustomSetToPrefs(file);
        } catch (Exception ex) {
            if(ex.getMessage() == null || ex.getMessage().length() <= 0) {
                showErrorMessage(KeyBindingPanelUtils.lookup("keybindingSet.userSelectedBadFile.error"));
            }
            else{
                showErrorMessage(ex);
            }
        }
        // Always returns false, even on success. The new entry has already been inserted and
        // selected above, and failures are reported through showErrorMessage.
        return false;
    }

    private void updateDisplay(boolean resetFilter) {
        if (resetFilter) {
            fFilterText.setSearchText("");
        }
        resetMutableTableData();
        updateRestoreDefaultState();
    }

    private void updateRestoreDefaultState() {
        // Enabled only while the set in progress is a modified default.
        fRestoreDefaults.setEnabled(fSetInProgress.isModifiedDefaultSetEntry());
    }

    private ActionData getSelectedAction() {
        EventList<KeybindingData> selected = fSelectionModel.getSelected();
        if (selected != null && !selected.isEmpty()) {
            // Callers rely on single-row selection, and only the first selected element is used.
            assert selected.size() == 1 : "Only single row selection is allowed";
            return selected.get(0).getActionData();
        }
        return null;
    }

    private MJTable createTable(EventTableModel<KeybindingData> tableModel, EventSelectionModel<KeybindingData> selectionModel, SortedList<KeybindingData> sortedList) {
        assert fTable == null : "createTable should not be called multiple times";
        MJTable t = new MJTable(tableModel) {
            public Dimension getPreferredScrollableViewportSize() {
                Dimension defaultSize = super.getPreferredScrollableViewportSize();
                // The viewport height is fixed at 5 rows with tight spacing, otherwise 6. For
                // example, a 16-pixel row height gives 80 or 96.
                return new Dimension((int) defaultSize.getWidth(), getRowHeight() * (KeyBindingPanelUtils.SPACING_IS_TIGHT ?  5 : 6));
            }

            public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
                Component c = super.prepareRenderer(renderer, row, col);
                if(c instanceof JComponent){
                    JComponent je = (JComponent)c;
                    // The table model sits directly on the sorted list, so the view row index is
                    // also the element index.
                    ActionData data = tableModel.getElementAt(row).getActionData();
                    String tooltip;
                    // Column 0 (CONFLICT_COLUMN) gets the conflict description as its tooltip. All
                    // other columns show the action description.
                    if(col == 0){
                        tooltip = KeyBindingPanelUtils.getConflictDescription(fManager, fSetInProgress.getModifiableSet(), data);
                    } else {
                        tooltip = KeyBindingPanelUtils.getActionDescription(data);
                    }
                    je.setToolTipText(tooltip);
                }
                return c;
            }

            public JPopupMenu getComponentPopupMenu() {
                JPopupMenu popupMenu = new MJPopupMenu();

                final ActionData action = getSelectedAction();
                if(action != null) {
                    // Decided when the menu is built. Actions with no shortcut offer "add", the
                    // others offer to edit the first shortcut.
                    final boolean noShortcuts = (getAllBindingsForAction(action).size() == 0);
                    String text = noShortcuts
                            ? MessageFormat.format(KeyBindingPanelUtils.lookup("keybinding.addShortcut"), action.getPreferencePanelLabel())
                            : MessageFormat.format(KeyBindingPanelUtils.lookup("keybinding.editShortcut"), action.getPreferencePanelLabel());
                    popupMenu.add(new MJAbstractAction(text) {
                        public void actionPerformed(ActionEvent e) {
                            // Deferred to a later event, so the edit starts after the menu action
                            // has finished.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    if (noShortcuts) {
                                        fShortcutModifierPanel.addNewShortcut();
                                    } else {
                                        fShortcutModifierPanel.editFirstShortcut();
                                    }
                                }
                            });
                        }
                    });
                    popupMenu.addSeparator();
                }

                popupMenu.add(getCopyAction());
                popupMenu.add(getComparisonMenu());
                return popupMenu;
            }
        };

        t.setSelectionModel(selectionModel);
        t.setName("ActionTable");
        TableComparatorChooser.install(t, sortedList, AbstractTableComparatorChooser.SINGLE_COLUMN);

        t.getColumnModel().getColumn(SHORTCUT_COLUMN).setPreferredWidth(150);
        t.getColumnModel().getColumn(CONFLICT_COLUMN).setCellRenderer(new ConflictTableRenderer());
        // Caps the conflict column so it cannot take width from the action and shortcut columns.
        t.getColumnModel().getColumn(CONFLICT_COLUMN).setMaxWidth(KeyBindingPanelUtils.getConflictColumnWidth());
        t.setAccessibleTextProvider(new AccessibleTextProvider () {

            public String getAccessibleText(int row, int column) {
                KeybindingData rowData = fTableModel.getElementAt(row);
                String name = rowData.getName();
                // For example, "Copy assigned Ctrl C", or "Copy with no assigned shortcuts " when
                // the action has none.
                String shortcuts = (rowData.getKeybindings().length() > 0)
                    ? name + " assigned " + rowData.getKeybindings()
                    : name + " with no assigned shortcuts ";

                // Include the conflict type and message.
                if (rowData.getConflictType() == KeyBindingPanelUtils.ConflictType.ERROR ) {

                    String conflictMessage = KeyBindingPanelUtils.getConflictDescription(fManager, fSetInProgress.getModifiableSet(), rowData.getActionData());
                    shortcuts =  shortcuts + " and warning message " + conflictMessage;

                }
                else if (rowData.getConflictType() == KeyBindingPanelUtils.ConflictType.WARNING) {
                    String conflictMessage = KeyBindingPanelUtils.getConflictDescription(fManager, fSetInProgress.getModifiableSet(), rowData.getActionData());
                    shortcuts =  shortcuts + " and informational message " + conflictMessage;
                }
                return shortcuts;
            }
        });


        return t;
    }

    private MJMenu getComparisonMenu() {
        MJMenu compareTo = new MJMenu(MessageFormat.format(KeyBindingPanelUtils.lookup("keybinding.compareMenu.compareTo"), getAbbreviatedUserVisibleName(fSetInProgress)));

        // When the set in progress is a modified default, its untouched parent default is offered
        // first for comparison.
        maybeCreateDefaultEntryForModifiedDefault(compareTo, fSetInProgress);

        for (int i = 0; i < fConfigurationCombo.getComboBox().getItemCount(); ++i) {
            Object item = fConfigurationCombo.getComboBox().getItemAt(i);
            // Skips the set being edited and any combo item that is not a KeyBindingSetEntry.
            if (item instanceof KeyBindingSetEntry && !item.equals(fSetInProgress)) {
                KeyBindingSetEntry comparisonSet = (KeyBindingSetEntry)item;
                compareTo.add(new CompareSetsAction(comparisonSet));
                // Each modified default in the list is followed by an entry for its parent
                // default.
                maybeCreateDefaultEntryForModifiedDefault(compareTo, comparisonSet);
            }
        }
        return compareTo;
    }

    private void maybeCreateDefaultEntryForModifiedDefault(MJMenu compareTo, KeyBindingSetEntry comparisonSet) {
        if (comparisonSet.isModifiedDefaultSetEntry()) {
            CustomKeyBindingSet comparisonModifiableSet = comparisonSet.getModifiableSet();
            KeyBindingSet defaultSet = comparisonModifiableSet.getParent();
            KeyBindingSetEntry defaultSetEntry = createEntryForDefaultSet(defaultSet);
            compareTo.add(new CompareSetsAction(defaultSetEntry));
        }
    }

    private MJAbstractAction getCopyAction() {
        MJAbstractAction mjAction = new MJAbstractAction(KeyBindingPanelUtils.lookup("keybinding.copyAction")) {
            public void actionPerformed(ActionEvent e) {
                // Copies only the rows currently visible, in their displayed filter and sort
                // order.
                ActionData[] actions = new ActionData[fTable.getRowCount()];
                for(int i = 0; i != actions.length; ++i){
                    actions[i] = fTableModel.getElementAt(i).getActionData();
                }
                String stringRepresentation = KeyBindingPanelUtils.getStringRepresentation(fManager, fSetInProgress.getModifiableSet(), getAbbreviatedUserVisibleName(fSetInProgress), actions);
                MJClipboard.getMJClipboard().setContents(new MJTransferable(stringRepresentation, DataFlavor.stringFlavor), null);
            }
        };
        mjAction.setComponentName(NAME_COPY_SET);
        return mjAction;
    }

    private class CompareSetsAction extends MJAbstractAction {
        private final KeyBindingSetEntry iComparisonSet;

        CompareSetsAction(KeyBindingSetEntry comparisonSet) {
            iComparisonSet = comparisonSet;
            setName(getAbbreviatedUserVisibleName(iComparisonSet));
        }

        public void actionPerformed(ActionEvent e) {
            try {
                MatlabMCR mcr = new MatlabMCR();
                // The comparison set is shown on the left and the set being edited on the right.
                File leftFile = writeSetToTempFile(iComparisonSet);
                File rightFile = writeSetToTempFile(fSetInProgress);
                // single quotes are doubled so the paths stay valid MATLAB string literals
                mcr.evalConsoleOutput("visdiff('" + leftFile.getPath().replace("'", "''") + "', '" + rightFile.getPath().replace("'", "''") + "', 'text');");
            } catch (ReadWriteException ex) {
                showErrorMessage(ex);
            }
        }

        private File writeSetToTempFile(KeyBindingSetEntry keyBindingSetEntry) throws ReadWriteException {
            String fileName;
            // Default-derived entries have no file, so their display name becomes the temp file
            // name. Custom entries use the base name of their file.
            if(keyBindingSetEntry.wasCreatedFromDefaultSet()){
                fileName = keyBindingSetEntry.toString();
            } else {
                fileName = FilenameUtils.getBaseName(keyBindingSetEntry.getFile().getName());
            }
            File file = FileUtils.getNextNamedFile(new File(SystemUtils.JAVA_IO_TMPDIR), fileName + " ", XML_EXTENSION);
            CustomKeyBindingSetUtils.writeToFile(file, keyBindingSetEntry.getModifiableSet());
            return file;
        }
    }

    private void writeSetToTextFile(KeyBindingSetEntry currentConfiguration, File file) throws IOException {
        // Unlike the table, this uses every action from getActions, sorted by label. The file is
        // not limited to the non-hidden or filtered rows.
        List<ActionData> actions = new ArrayList<ActionData>(fManager.getActions());
        Collections.sort(actions, new ActionComparator());
        org.apache.commons.io.FileUtils.writeStringToFile(file, KeyBindingPanelUtils.getStringRepresentation(fManager, currentConfiguration.getModifiableSet(), getAbbreviatedUserVisibleName(currentConfiguration), actions.toArray(new ActionData[actions.size()])));
    }

    private static class ActionComparator implements Comparator<ActionData>{
        public int compare(ActionData o1, ActionData o2) {
            // String.compareTo is case-sensitive, so "Zoom" sorts before "apple".
            return o1.getPreferencePanelLabel().compareTo(o2.getPreferencePanelLabel());
        }
    }


    private KeyBindingSetEntry createEntryForDefaultSet(KeyBindingSet defaultSet) {
        assert !defaultSet.isModifiedDefault() : "This method should not be called with a modified default set";
        // Default and modified-default entries both pass true here. Only custom sets pass false.
        return new KeyBindingSetEntry(fManager, fPrefSetter, defaultSet, true, fChangeListener);
    }

    private KeyBindingSetEntry createEntryForModifiedDefaultSet(KeyBindingSet modifiedDefaultSet) {
        assert modifiedDefaultSet.isModifiedDefault() : "This method should be called with a modified default set";
        return new KeyBindingSetEntry(fManager, fPrefSetter, modifiedDefaultSet, true, fChangeListener);
    }

    private KeyBindingSetEntry createEntryForCustomSet(KeyBindingSet keyBindingSet) {
        assert !keyBindingSet.isModifiedDefault() : "This method should not be called with a modified default set";
        return new KeyBindingSetEntry(fManager, fPrefSetter, keyBindingSet, false, fChangeListener);
    }

    /**
     * This interface represents a query to the user about a set that has
     * modifications in the preferences pane.
     */
    public interface QueryUserAboutUnsavedSet {

        /**
         * The result of asking a user about the current set they are editing:
         * save it, discard it, or return to it.
         */
        public enum UserChangeSetResponse {
            SAVE_PREVIOUS, DONT_SAVE_PREVIOUS, CANCEL
        }

        /**
         * Invoke an alert message to ask the user how to handle new settings chosen
         * when there is an unsaved set.
         *
         * @param authorizingComponent the Component to be used as a parent of any
         *        displayed dialogs
         * @param filename The name of the file currently being modified
         */
        public UserChangeSetResponse queryUser(Component authorizingComponent, String filename);
    }

    /**
     * This class implements the QueryUserAboutUnsavedSet. It simply asks
     * the user how to handle the unsaved changes.
     */
    private static class DefaultQueryImplementor implements QueryUserAboutUnsavedSet {
        public UserChangeSetResponse queryUser(Component authorizingComponent, String filename) {
            int dialogResponse = Dialogs.showSaveDirtyFile(authorizingComponent, filename,
                                                           KeyBindingPanelUtils.lookup("keybinding.saveChanges.DialogTitle"));
            // 0 means save, 1 means discard, anything else cancels
            if (dialogResponse == 0) {
                return UserChangeSetResponse.SAVE_PREVIOUS;
            } else if (dialogResponse == 1) {
                return UserChangeSetResponse.DONT_SAVE_PREVIOUS;
            } else {
                return UserChangeSetResponse.CANCEL;
            }
        }
    }

    /**
     * This class implements the ErrorHandler by displaying a message dialog.
     */
    private static class DefaultErrorHandler implements ErrorHandler {
        public void handleError(String msg, Component parent) {
            MJOptionPane.showMessageDialog(parent, msg, KeyBindingPanelUtils.lookup("keybinding.saveChanges.DialogTitle"),
                                           MJOptionPane.ERROR_MESSAGE);
        }
    }

    private class TableListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Intermediate selection events are ignored, so the bottom panels refresh once per
            // selection change.
            if (!e.getValueIsAdjusting()) {
                updateBottomPanels();
            }
        }
    }

    private void updateBottomPanels() {
        ActionData action = getSelectedAction();
        fShortcutModifierPanel.selectedActionChanged(action, fSetInProgress);
        fConflictPanel.selectedActionChanged(action, fSetInProgress);
    }

    private static class ContextMenuWithoutShortcuts extends TextContextMenu {
        protected void initializeWithKeybindingManager(MJAbstractAction action, KeyBindingManager manager, String acceleratorKey, String translationKey){
            //Register only the action info, without any accelerators
            manager.addActionInfoOnly(translationKey, acceleratorKey, action);
        }
    }


    private static class ShortcutPromptingFieldProcessor implements KeyEventPreprocessor {
        public void processComponentKeyEvent(KeyEvent keyEvent, JTextComponent textComponent) {
            if(!textComponent.isEditable() || !textComponent.isEnabled()) {
                return;
            }
            convertShortcutsToText(keyEvent, textComponent);
        }

        /**
         * If the user presses a shortcut in the search field, convert that shortcut to its translatable string version --
         * e.g. ctrl-N becomes the String "Ctrl N".
         */
        private static void convertShortcutsToText(KeyEvent evt, JTextComponent filterText) {
            //let all relevant special keys through
            if(evt.getKeyCode() == KeyEvent.VK_DELETE || evt.getKeyCode() == KeyEvent.VK_BACK_SPACE || evt.getKeyCode()==KeyEvent.VK_LEFT ||
               evt.getKeyCode() == KeyEvent.VK_RIGHT || evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
               evt.getKeyCode() == KeyEvent.VK_WINDOWS || evt.getKeyCode() == KeyEvent.VK_CONTEXT_MENU){
                return;
            }

            //let alphanumerics and spaces with SHIFT or no mods through (so people can perform searches)
            //and let COMMA or PERIOD with no mods through
            //and let '+' with SHIFT or no mods through
            //and let keys through while an input method is composing, as well as key codes 240-245 and 256-263
            if (( ( Character.isLetterOrDigit(evt.getKeyChar()) || Character.isSpaceChar(evt.getKeyChar())) && (evt.getModifiers() == InputEvent.SHIFT_MASK || evt.getModifiers() == 0)) ||
                 (( evt.getKeyChar() == KeyEvent.VK_COMMA || evt.getKeyChar() == KeyEvent.VK_PERIOD) && evt.getModifiers() == 0) ||
                 ((evt.getKeyChar() == '+') && (evt.getModifiers() ==  InputEvent.SHIFT_MASK || evt.getModifiers() == 0)) ||
                 isComposing(filterText) || (evt.getKeyCode() >= 240 && evt.getKeyCode() <= 245) || (evt.getKeyCode() >= 256 && evt.getKeyCode() <= 263)){
                return;
            }

            // Consumes pressed, typed and released events alike, so the raw character never
            // reaches the field. Only the translated text is inserted.
            evt.consume();
            //only on press, so each keystroke is inserted once
            if(evt.getID() == KeyEvent.KEY_PRESSED && !isModifierOnly(evt)){
                String currentText = filterText.getText();
                int selStart = filterText.getSelectionStart();
                int selEnd = filterText.getSelectionEnd();

                String disambiguator = " "; /* want whitespace regardless of platform */

                String newText;
                // For example, text "abc" with the caret at 0 and a stroke translating to "Ctrl N"
                // gives "Ctrl N abc" with the caret at 6. With the caret at the end it gives "abc
                // Ctrl N" with the caret at 10.
                String startNewText = currentText.substring(0, selStart);
                if(selStart > 0){
                    startNewText += disambiguator;
                }
                startNewText += KeyStrokeUtils.translateKeyStroke(KeyStroke.getKeyStroke(evt.getKeyCode(), evt.getModifiers()));
                int tmpCaretPosition = startNewText.length();
                newText = startNewText;
                if(selEnd < currentText.length()){
                    newText += disambiguator;
                }
                newText += currentText.substring(selEnd);
                filterText.setText(newText);

                // The caret is placed right after the inserted shortcut, before any space and the
                // remaining text.
                filterText.setCaretPosition(tmpCaretPosition);
            }
        }
        
        private static boolean isComposing(JTextComponent component) {
            try {
                // A component without an input context counts as not composing.
                return component.getInputContext() != null && component.getInputContext().isCompositionEnabled();
            } catch(UnsupportedOperationException e) {
                // getInputContext() may throw an UnsupportedOperationException; treat that as not composing
                return false;
            }
        }

        private static boolean isModifierOnly(KeyEvent evt) {
            // On Mac, a key press with an undefined key code is treated as a modifier only.
            boolean checkMacOption = PlatformInfo.isMacintosh() && (evt.getID() == KeyEvent.KEY_PRESSED) && (evt.getKeyCode() == KeyEvent.VK_UNDEFINED);
            return (evt.getKeyCode() == KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK || evt.getKeyCode() == KeyEvent.VK_META ||
                    evt.getKeyCode() == KeyEvent.VK_ALT || evt.getKeyCode() == KeyEvent.VK_CONTROL ||
                    evt.getKeyCode() == KeyEvent.VK_SHIFT || (checkMacOption));
        }

    }

    private void updateSetInProgress(KeyBindingSetEntry newEntry) {
        fSetInProgress = newEntry;
    }

    private void resetMutableTableData() {
        // Only rows currently in the filtered table are reset and repainted.
        for (int i = 0; i < fTable.getRowCount(); ++i) {
            fTableModel.getElementAt(i).clearConflictType();
            fTableModel.fireTableCellUpdated(i, CONFLICT_COLUMN);
            fTableModel.fireTableCellUpdated(i, SHORTCUT_COLUMN);
        }
    }

    public interface ErrorHandler {
        public void handleError(String message, Component parent);
    }

    private class SetChangeListener implements CustomKeyBindingSet.ChangeListener {

        public void setChanged() {
            // KeyBindingSetEntry has changed in some way. Reset the mutable table data
            // and repaint (for custom set)
            resetMutableTableData();
            updateRestoreDefaultState();
            // The combo label shows whether the set is modified, so it must repaint after every
            // change.
            fConfigurationCombo.getComboBox().repaint(); //Because we need to mark the set with the modification
            fShortcutModifierPanel.setChanged();
            fConflictPanel.setChanged(getSelectedAction());
        }
    }

    private class ConflictTableRenderer extends KeyBindingPanelUtils.ConflictRenderer{

        public KeyBindingPanelUtils.ConflictType getConflictType(int rowIndex) {
            KeybindingData rowData = fTableModel.getElementAt(rowIndex);
            return rowData.getConflictType();
        }
    }

    private void showErrorMessage(Exception ex) {
        String msg = ex.getMessage();
        if (ex.getCause() != null && ex.getCause().getMessage() != null) {
            msg += "\n" + ex.getCause().getMessage();
        } else if (msg == null) {
            msg = ex.toString() + "\n";
            for (StackTraceElement stackTraceElement : ex.getStackTrace()) {
                msg += stackTraceElement.toString() + "\n";
            }
        }
        showErrorMessage(msg);
    }

    private void showErrorMessage(String msg) {
        fErrorHandler.handleError(msg, this);
    }

    private FilterList<KeybindingData> getData(TextComponentMatcherEditor<KeybindingData> matcherEditor) {
        EventList<KeybindingData> list = new BasicEventList<KeybindingData>();
        for (ActionData action : fManager.getNonHiddenActions()) {
            list.add(new KeybindingData(action));
        }
        // ThreadedMatcherEditor applies filter changes on its own thread and coalesces them, so
        // rapid typing does not refilter once per keystroke.
        return new FilterList<KeybindingData>(list, new ThreadedMatcherEditor<KeybindingData>(matcherEditor));
    }

    private EventTableModel<KeybindingData> createTableModel(SortedList<KeybindingData> sortedList) {
        assert fTableModel == null : "createTableModel should not be called multiple times";
        // These names are resolved by GlazedLists to getConflictType, getName and getKeybindings
        // on KeybindingData. Their order must match CONFLICT_COLUMN, ACTION_COLUMN and
        // SHORTCUT_COLUMN. Renaming a getter breaks its column.
        final String[] propertyNames = {"conflictType", "name", "keybindings"};
        final String[] colNames = {"", KeyBindingPanelUtils.lookup("keybinding.action"), KeyBindingPanelUtils.lookup("keybinding.shortcutsHeader")};
        TableFormat<KeybindingData> tf = GlazedLists.tableFormat(KeybindingData.class, propertyNames, colNames);
        return new EventTableModel<KeybindingData>(sortedList, tf) {
            // Any filter or sort change invalidates every visible row's cached conflict type, so
            // it is recomputed against the current set on the next read.
            public void listChanged(ListEvent<KeybindingData> listChanges) {
                super.listChanged(listChanges);
                //clear all cached conflict types
                for(int i = 0; i < getRowCount(); ++i){
                    KeybindingData datum = this.getElementAt(i);
                    datum.clearConflictType();
                }
            }
        };
    }

    public class KeybindingData {
        private final ActionData fActionData;
        private KeyBindingPanelUtils.ConflictType fConflictType;

        private KeybindingData(ActionData actionData) {
            fActionData = actionData;
        }

        public String getName() {
            return fActionData.getPreferencePanelLabel();
        }

        /**
         * The conflict type is computed lazily and cached. It stays cached until clearConflictType
         * resets it to null.
         */
        public KeyBindingPanelUtils.ConflictType getConflictType() {
            calculateConflicts();
            return fConflictType;
        }

        public String getKeybindings() {
            List<KeyStrokeList> bindings = getAllBindingsForAction(fActionData);
            return printList(bindings);
        }

        void calculateConflicts() {
            // null means the value has not been computed yet. The lookup runs against whichever
            // set is in progress at the time of the call.
            if (fConflictType == null) {
                fConflictType = KeyBindingPanelUtils.getConflictType(fManager, fSetInProgress.getModifiableSet(), getActionData());
            }
        }

        void clearConflictType() {
            fConflictType = null;
        }

        String getCategory() {
            return fActionData.getCategory();
        }

        ActionData getActionData() {
            return fActionData;
        }

        /**
         * Print a list of shortcuts with a delimiter between them.
         */
        private String printList(Collection<KeyStrokeList> sks) {
            String str = ""; //$NON-NLS-1$
            String delim = "; "; //$NON-NLS-1$
            for (KeyStrokeList ksList : sks) {
                str += KeyStrokeUtils.translateKeyStrokes(ksList) + delim;
            }
            // Every item adds a trailing "; ". For example, "Ctrl A; Ctrl B; " becomes "Ctrl A;
            // Ctrl B". An empty list stays "".
            if (str.length() >= 2) {
                //the above loop tacks on an extra deliminator, get rid of it.
                str = str.substring(0, str.length() - delim.length());
            }
            return str;
        }
    }

    private static class ActionComparable implements Comparator<KeybindingData> {
        public int compare(KeybindingData o1, KeybindingData o2) {
            // Same case-sensitive label order as ActionComparator. It is the table's initial sort.
            return o1.getName().compareTo(o2.getName());
        }
    }

    private class FilterInfo implements TextFilterator<KeybindingData> {
        /**
         * The search text is matched against the name, category, context names and shortcut text.
         * This is why shortcuts typed into the search field can find actions.
         */
        public void getFilterStrings(List<String> list, KeybindingData nodeObj) {
            //return the name first
            list.add(nodeObj.getName());
            //then the category
            list.add(nodeObj.getCategory());
            //then the contexts containing the action
            for (Context context : fManager.getContextsWithAction(nodeObj.getActionData())) {
                list.add(context.getName());
            }
            // Uses the same "; "-joined text that the shortcut column shows, so a typed shortcut
            // string matches its displayed form.
            list.add(nodeObj.getKeybindings());
        }
    }

    /**
     * Global bindings come first, then context-specific ones. A list already collected is never
     * added twice.
     */
    private List<KeyStrokeList> getAllBindingsForAction(ActionData action) {
        KeyBindingSetEntry keyBindingSet = fSetInProgress;
        List<KeyStrokeList> bindings = new ArrayList<KeyStrokeList>();
        //Have to get all the global bindings that aren't overridden somewhere else

        for (KeyStrokeList globalKeyStrokeList : keyBindingSet.getActionGlobalKeyBindings(action)) {
            // A global binding is shown only if at least one context holding the action follows
            // the global context. If none does, it is omitted.
            if (!bindings.contains(globalKeyStrokeList)) {
                for (Context context : fManager.getContextsWithAction(action)) {
                    if ((keyBindingSet.followsGlobalContext(context, action))) {
                        bindings.add(globalKeyStrokeList);
                        break;
                    }
                }
            }
        }

        //Now we have to get any bindings that don't follow a global context
        for (Context context : fManager.getContextsWithAction(action)) {
            // Only contexts for which getFollowsComponentContext is false contribute their own
            // bindings.
            if (!keyBindingSet.getFollowsComponentContext(context, action)) {
                for (KeyStrokeList keyBinding : keyBindingSet.getNonGlobalKeyBindings(context, action)) {
                    if (!bindings.contains(keyBinding)) {
                        bindings.add(keyBinding);
                    }
                }
            }
        }

        return bindings;
    }

    /**
     * Adds a keybinding file to this panel's combo box and select it.
     */
    public void addKeybindingFile(File file){
        fileChosenFromCombo(file);
    }

    static KeyboardShortcutsPrefPanel getInstance() {
        return sInstance;
    }

    /**
     * Create a keyboard shortcuts preferences panel using the MATLAB key binding manager
     * and key binding preferences.
     */
    public static MJPanel createPrefsPanel() {
        return createPrefsPanel(MatlabKeyBindings.getManager(), MatlabKeyBindings.getKeyBindingPreferences(), new DefaultQueryImplementor (), new DefaultErrorHandler());
    }

    /**
     * @param manager the instance of KeyBindingManager to be used to interrogate about keybindings
     * @param preferenceSetter the instance of the KeyBindingPreferences that will be used to store custom sets and recreate them in subsequent MATLAB sessions
     * @param query the preconfigured instance of the QueryUserAboutUnsavedSet, to ask the user about what to do about unsaved changes to a set
     * @param errorHandler the preconfigured instance of the ErrorHandler, to handle the display of error messages
     */
    public  static KeyboardShortcutsPrefPanel createPrefsPanel(KeyBindingManager manager,
                                                               KeyBindingPreferences preferenceSetter,
                                                               QueryUserAboutUnsavedSet query,
                                                               ErrorHandler errorHandler) {
        // Must run on the event dispatch thread, like all Swing construction.
        assert SwingUtilities.isEventDispatchThread() : "Prefs panel must be created on the EDT";
        // The previous instance's Glazed Lists objects are released before the new panel replaces
        // it.
        if (sInstance != null) {
            sInstance.dispose();
        }
        sInstance = new KeyboardShortcutsPrefPanel(manager, preferenceSetter, query, errorHandler);
        return sInstance;
    }

    /**
     * Get the help map file name and help target corresponding to keyboard shortcuts preference panel
     * @return string array with two values, a help map file name, then a help target
     */
    public static String[] getHelpInfo() {
        return new String[]{MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_shortcuts_prefs"};  //NOI18N
    }

    /**
     * Commit the changes of the keyboard shortcuts preferences panel if the OK button is pressed
     * @param isAccept true if the OK button is pressed
     */
    public static void commitPrefsChanges(boolean isAccept) {
        // sInstance must already exist. Call createPrefsPanel before any of the static commit or
        // validate methods.
        sInstance.doCommit(isAccept);
    }

    private void doCommit(boolean isAccept) {
        if (isAccept) {
            try {
                ((KeyBindingSetEntry)fConfigurationCombo.getSelectedItem()).saveKeyBindingSet();
            } catch (Exception ex) {
                showErrorMessage(ex);
            }
        }
    }

    /**
     * Frees the glazed lists resources of this panel. Called before a newly created
     * panel replaces this one, so the old lists don't remain registered as listeners.
     */
    private void dispose() {
        fSelectionModel.dispose();
        fFilterList.dispose();
        fSortedList.dispose();
        fTableModel.dispose();
    }

    /**
     * Determine if there are anything that prevent the keyboard shortcuts panel to be saved
     * @return true if there is no problem with saving
     */
    public static boolean validatePrefsPanel() {
        return sInstance.isAbleToSave();
    }

    private boolean isAbleToSave() {
        // An unmodified selection is always savable. Only modified sets are checked for
        // writability.
        if (! ((KeyBindingSetEntry)fConfigurationCombo.getSelectedItem()).setHasBeenModifiedByUser()) {
            return true;
        }

        try {
            ((KeyBindingSetEntry)fConfigurationCombo.getSelectedItem()).checkCustomSetCanBeWritten();
            return true;
        } catch (Exception ex) {
            showErrorMessage(ex);
            return false;
        }
    }

    /**
     * Convenience method for getting a reasonably short user visible name for the given set.
     */
    private static String getAbbreviatedUserVisibleName(KeyBindingSetEntry set){
        return set.getUserVisibleName(SHORT_TRUNCATION_LENGTH);
    }

    // ----- Unit testing methods start here ------

    /**
     * @return a reference to the entry of the currently selected set (which may or may not be the active set)
     */
    public CustomKeyBindingSet getSelectedSet() {
        return fSetInProgress.getModifiableSet();
    }

    /**
     * Set the specified set as selected (could coincidentally choose it, only for use in testing)
     */
    public void setSelectedSet(KeyBindingSet keyBindingSet) {
        for(int i = 0; i != fConfigurationCombo.getComboBox().getItemCount(); ++i){
            if(fConfigurationCombo.getComboBox().getItemAt(i) instanceof KeyBindingSetEntry){
                KeyBindingSetEntry entry = (KeyBindingSetEntry) fConfigurationCombo.getComboBox().getItemAt(i);
                // Matched by isInfoEqual. The first matching entry is selected, and anything else
                // throws.
                if(entry.getModifiableSet().isInfoEqual(keyBindingSet)){
                    fConfigurationCombo.setSelectedItem(entry);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("Set specified not in combo box " + keyBindingSet);
    }

    /**
     * Delete the currently active set, only if it's a custom set.
     */
    public void deleteActiveCustomSet(){
        int oldComboBoxSize = fConfigurationCombo.getComboBox().getItemCount();
        fDeleteSetAction.actionPerformed(new ActionEvent(this, 0, UNIT_TEST_DELETE_WITHOUT_PROMPT));
        // Deleting must remove exactly one combo item. A failed or refused deletion leaves the
        // count unchanged and throws.
        int expectedItemCount = oldComboBoxSize - 1;
        if(expectedItemCount != fConfigurationCombo.getComboBox().getItemCount()){
            throw new IllegalStateException("Wrong number of entries of custom set deletion. Expected " + expectedItemCount + " but had " + fConfigurationCombo.getComboBox().getItemCount());
        }
    }

    /**
     * Save the current preferences panel set to the given file.
     *
     * <p>This would occur for instance if the user choose File|Save As via the combo box's context menu.
     */
    public void saveAs(File file){
        saveAsFromCombo(file);
    }

    /**
     * Returns if the currently selected set has been modified.
     *
     * <p>Sub-optimal way of doing this, perhaps we should use the tooltip if we need to add this function authoritatively.
     */
    public boolean isSelectedSetModified(){
        // Relies on the combo's display text containing the marker produced by markAsModified("").
        return fConfigurationCombo.getSelectedItem().toString().contains(KeyBindingPanelUtils.markAsModified(""));
    }

    /**
     * Programmatically selects an action in the table.
     */
    public void selectAction(ActionData action){
        for(int i = 0; i != fTable.getRowCount(); ++i){
            // Matched by action ID among the visible rows. An action that is filtered out leaves
            // the selection unchanged.
            if(action.getID().equals(fTableModel.getElementAt(i).getActionData().getID())){
                ((EventSelectionModel)fTable.getSelectionModel()).setSelectionInterval(i, i);
                return;
            }
        }
    }

    /**
     * Returns true if the given action exists in the table
     */
    public boolean containsAction(ActionData action){
        for(int i = 0; i != fTable.getRowCount(); ++i){
            if(action.getID().equals(fTableModel.getElementAt(i).getActionData().getID())){
                return true;
            }
        }
        return false;
    }

    /**
     * Clear any table selections.
     */
    public void clearSelectedAction(){
        ((EventSelectionModel)fTable.getSelectionModel()).clearSelection();
    }


    /**
     * Checks if the restore defaults button is enabled.
     */
    public boolean isRestoreDefaultEnabled() {
        return fRestoreDefaults.isEnabled();
    }

    /**
     * Restore the settings for this group of keybindings back to the default state.
     */
    public void restoreDefault(){
        assert isRestoreDefaultEnabled();
        fRestoreDefaults.actionPerformed(new ActionEvent("unit test event", 1, ""));
    }

    /**
     * Checks if the conflict panel's Unassign button is enabled.
     */
    public boolean isUnassignButtonEnabled() {
        return fConflictPanel.isUnassignButtonEnabled();
    }

    /**
     * Unassigns the currently selected conflict.
     */
    public void unassignConflict() {
        fConflictPanel.unassignConflict();
    }

    public int getNumberOfConflicts() {
        return fConflictPanel.getNumberOfConflicts();
    }


    public void selectConflictByAction(ActionData conflictingAction) {
        fConflictPanel.selectConflictByAction(conflictingAction);
    }


    public void clearConflictTableSelection() {
        fConflictPanel.clearConflictTableSelection();
    }


    public int getShortcutTableNumRows() {
        return fShortcutModifierPanel.getShortcutTableNumRows();
    }

    /**
     * Returns true if the add button is enabled
     */
    public boolean isAddButtonEnabled() {
        return fShortcutModifierPanel.isAddButtonEnabled();
    }

    /**
     * Returns true if the delete button is enabled
     */
    public boolean isDeleteButtonEnabled() {
        return fShortcutModifierPanel.isDeleteButtonEnabled();
    }

    /**
     * Adds a keystroke to the currently selected action
     */
    public void addNewBinding(KeyStrokeList ksList) {
        assert(!fSelectionModel.isSelectionEmpty()) : "Can't add a binding if no action is selected";
        fShortcutModifierPanel.addNewBinding(ksList);
    }

    /**
     * Deletes the keystroke for the currently selected action in the currently selected keybinding entry
     */
    public void deleteBinding() {
        fShortcutModifierPanel.deleteBinding();
    }

    public void selectKeybindingEntry(int row) {
        fShortcutModifierPanel.selectKeybindingEntry(row);
    }

    /**
     * Sets the selection state of the given context for the specified row of the shortcut table.
     */
    public void setContextSelected(Context c, boolean b, int row) {
        fShortcutModifierPanel.setContextSelected(c, b, row);
    }

    /**
     * Changes the keystroke for the currently selected action's:
     *      - global context if row is -1 or
     *      - specified row's context
     */
    public void changeBinding(KeyStrokeList ksList, int row) {
        fShortcutModifierPanel.changeBinding(ksList, row);
    }

    /**
     * Returns the keystroke for the currently selected action's:
     *      - global context if row is -1 or
     *      - specified row's context
     */
    public KeyStrokeList getBinding(int row) {
        return fShortcutModifierPanel.getBinding(row);
    }

    /**
     * Clears the keybindings for the currently selected row which must be a global-context row
     */
    public void clearGlobalBinding() {
        fShortcutModifierPanel.clearGlobalBinding();
    }

    /**
     * Unit test method to copy the current set to the clipboard.
     */
    public void copyCurrentSet() {
        getCopyAction().actionPerformed(new ActionEvent("unit test event", 0, ""));
    }


    /**
     * For unit tests manipulated the filter text, sets the selection from the selectionStart position to the selectionEnd
     * position. This has the same semantics as JTextComponent.setSelectionStart/End. The argument values must be between
     * 0 and the current text length (inclusive). If selectionStart > selectionEnd, they will be swapped.
     */
    public void setSearchFieldSelection(int selectionStart, int selectionEnd) {
        fFilterText.setSearchSelection(selectionStart, selectionEnd);
    }
}
