package com.mathworks.mlwidgets.prefs.binding;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.event.ListEvent;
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
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.mwswing.table.AccessibleTextProvider;
import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.services.binding.KeyBindingPreferences;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.FileComboBox;
import com.mathworks.widgets.KeyEventPreprocessor;
import com.mathworks.widgets.PopupMenuCustomizer;
import com.mathworks.widgets.SearchTextField;
import com.mathworks.widgets.SettingsChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * Main panel for editing keybindings. Some key methods here: <ul>
 * <li> buildConfigurationCombo(): Populates the combo box at the top of the panel,
 * which indicates which keybindingSet is currently selected and allows the user to
 * switch between the available sets. Modified versions of default sets are also
 * shown in this combo box.
 * <li> createPrefsPanel(): Creates and initializes the single instance of this class.
 * <li> getAllBindingsForAction(): Gets the list of keys that are bound to a given action.
 * </ul>
 *
 * <p>
 * The table in the top panel is the list of actions. Actions can have key bindings to
 * them. Some actions have no keyboard shortcuts (and these are shown in the table
 * with empty strings next to them). Actions may have multiple key bindings -- multiple
 * sequences of printable characters; for example, a single action may be bound to both
 * Ctrl+A,B  and  Ctrl+A,C. Also an action can be bound to multiple contexts. Contexts
 * correspond to different text components; the same keybinding can be used for different
 * components, or different keybindings can be used for different components. An action
 * in one context may have no keybindings or have different keybindings in another. Each
 * context can also have global key bindings, which may apply to more than one context.
 * The action panel shows all the bindings that exist for the current set for each action.
 */
public class KeyboardShortcutsPrefPanel extends MJPanel
{
    private static KeyboardShortcutsPrefPanel sInstance; // Single instance

    private final FileComboBox fConfigurationCombo;
    private final MJAbstractAction fRestoreDefaults;
    private final MJAbstractAction fDeleteSetAction;
    private final MJTable fTable;
    private final EventSelectionModel<KeybindingData> fSelectionModel;
    private final EventTableModel<KeybindingData> fTableModel;
    private final SearchTextField fFilterText;
    private final SortedList<KeybindingData> fSortedList;
    private final FilterList<KeybindingData> fFilterList;
    private KeyBindingSetEntry fSetInProgress; // the set currently selected in the combo box
    private final KeyBindingManager fManager;
    private final KeyBindingPreferences fPrefSetter;
    private final QueryUserAboutUnsavedSet fAcceptChangeListener;
    private final ErrorHandler fErrorHandler;
    private final ShortcutModifierPanel fShortcutModifierPanel;
    private final ConflictPanel fConflictPanel;

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * buildConfigurationCombo creates entries with it.
     */
    private final CustomKeyBindingSet.ChangeListener fChangeListener = new SetChangeListener();

    private static final int CONFLICT_COLUMN = 0;
    private static final int ACTION_COLUMN = 1;
    private static final int SHORTCUT_COLUMN = 2;

    private static final String TXT_EXTENSION = ".txt";

    private static final int SHORT_TRUNCATION_LENGTH = 25;

    private static final String UNIT_TEST_DELETE_WITHOUT_PROMPT = "DeleteWithoutPromptingForTest";


    public static final String NAME_RESTORE_DEFAULTS = "RestoreDefaultsAction";
    public static final String NAME_COPY_SET = "CopySetAction";
    public static final String NAME_DELETE_SET = "DeleteSetAction";

    /**
     * Constructor for the keybindingPrefPanel
     */
    private KeyboardShortcutsPrefPanel(KeyBindingManager delegateManager,
                                       KeyBindingPreferences prefSetter,
                                       QueryUserAboutUnsavedSet acceptChangeListener,
                                       ErrorHandler errorHandler)
    {
        fManager = delegateManager;
        fPrefSetter = prefSetter;
        fAcceptChangeListener = acceptChangeListener;
        fErrorHandler = errorHandler;
        // Must run before anything that reads fSetInProgress, because building the combo box is
        // what assigns it to the entry for the manager's current set.
        fConfigurationCombo = buildConfigurationCombo();

        fRestoreDefaults = new MJAbstractAction() {
            public void actionPerformed(ActionEvent e)
            {
                // Restore first, then refresh the bottom panels and the table; the filter text is
                // kept.
                fSetInProgress.restoreModifiedDefaultSet();
                updateBottomPanels();
                updateDisplay(false);

                // force combo box to redraw so the modified marker of the set name is updated
                fConfigurationCombo.getComboBox().repaint();

                // Focus goes back to the table only when a row is selected, so keyboard users
                // continue from that action.
                if(fTable.getSelectedRow() != -1){
                    fTable.requestFocusInWindow();
                }
            }
        };
        fRestoreDefaults.setComponentName(NAME_RESTORE_DEFAULTS);


        fDeleteSetAction = new MJAbstractAction() {
            public void actionPerformed(ActionEvent e)
            {
                assert !fSetInProgress.wasCreatedFromDefaultSet() :
                    "This action should not be displayed for default sets";
                assert !fSetInProgress.isPlatformLegacySet() :
                    "This action should not be displayed for legacy sets";

                // The test action command skips the modal confirmation; any other command deletes
                // only after the user confirms.
                if((UNIT_TEST_DELETE_WITHOUT_PROMPT.equals(e.getActionCommand())) || // for unit test mode, do not show modal option pane
                   (userConfirmedDelete(fSetInProgress.toString())))
                {
                    try
                    {
                        // Order: delete the file, drop the set from the manager, remove the entry
                        // from the combo box, then make whatever entry the combo box now selects
                        // the current set. The cast assumes that the selection is a set entry.
                        CustomKeyBindingSet deletedSet = fSetInProgress.deleteCustomSet();
                        fManager.removeCustomKeyBindingSet(deletedSet);
                        fConfigurationCombo.getComboBox().removeItem(fSetInProgress); // Remove from the combo box
                        KeyBindingSetEntry parentSet = (KeyBindingSetEntry) fConfigurationCombo.getSelectedItem();
                        parentSet.setAsCurrentSet();
                    }
                    catch(IOException ioe)
                    {
                        showErrorMessage(ioe);
                    }
                }
            }

            private boolean userConfirmedDelete(String filename)
            {
                return MJOptionPane.showOptionDialog(KeyboardShortcutsPrefPanel.this, // parent
                                                     MessageFormat.format(KeyBindingPanelUtils.lookup("keybinding.deleteSet.confirmationMessage"), filename), // message
                                                     KeyBindingPanelUtils.lookup("keybinding.saveChanges.DialogTitle"), // title
                                                     JOptionPane.YES_NO_OPTION, // option type
                                                     JOptionPane.QUESTION_MESSAGE, // message type
                                                     null, // icon
                                                     new String[] {KeyBindingPanelUtils.lookup("keybinding.deleteButton"), MJOptionPane.CANCEL_STRING}, // buttons
                                                     MJOptionPane.CANCEL_STRING // default option
                                                     )
                                                     == JOptionPane.YES_OPTION;
            }
        };
        fDeleteSetAction.setComponentName(NAME_DELETE_SET);


        fFilterText = new SearchTextField(KeyBindingPanelUtils.lookup("actionPanel.filterHint"),
                                          new ShortcutPromptingFieldProcessor(),
                                          new ContextMenuWithoutShortcuts());
        fFilterText.getComponent().getAccessibleContext().setAccessibleName("Action table search field");

        fFilterList = getData(fFilterText.createTextComponentMatcherEditor(new FilterInfo()));
        fSortedList = new SortedList<>(fFilterList, new ActionComparable()); // sort by name
        fSelectionModel = new EventSelectionModel<>(fSortedList); // Selection
        fTableModel = createTableModel(fSortedList);
        fTable = createTable(fTableModel, fSelectionModel, fSortedList);
        final MJScrollPane tablePanel = KeyBindingPanelUtils.setupTable(fTable, true);
        fSelectionModel.addListSelectionListener(new TableListener());

        fTable.addKeyListener(new KeyAdapter() // allows typed letters/numbers to go into search string
        {
            public void keyTyped(KeyEvent evt)
            {
                // Letters, digits and spaces typed while the table has focus are appended to the
                // search text.
                char c = evt.getKeyChar();
                if (Character.isLetterOrDigit(c) ||  Character.isSpaceChar(c)){
                    fFilterText.setSearchText(fFilterText.getSearchText() + String.valueOf(c));
                }
            }

            @Override
            public void keyReleased(KeyEvent evt)
            {
                // Backspace in the table removes one character from the end of the search text;
                // with empty search text it does nothing.
                if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE
                        && fFilterText.getSearchText().length() > 0){
                    fFilterText.setSearchText(fFilterText.getSearchText().substring(0,fFilterText.getSearchText().length() -1));
                }
            }
        });

        fShortcutModifierPanel = new ShortcutModifierPanel(fManager);
        fConflictPanel = new ConflictPanel(fManager);
        // Called before any row is selected, so the panels start out with no action.
        updateBottomPanels();

        setLayout(new BorderLayout());
        add(layoutPanel(tablePanel), BorderLayout.CENTER);
        updateDisplay(true /*reset filter*/);
        // Selecting the first row gives the bottom panels an action to show; with an empty table
        // nothing is selected.
        if (fTable.getRowCount() > 0) {
            fSelectionModel.setSelectionInterval(0, 0);
        }
        fTable.requestFocusInWindow();
    }

    private JComponent layoutPanel(MJScrollPane table)
    {
        // Content sits in rows 1, 3, 5, 7 and 9 with gaps between them. Extra height goes 70% to
        // the table and 15% to each bottom panel.
        final PanelBuilder gBuilder = new PanelBuilder(new FormLayout("0dlu:g",
                                                                      "p 6dlu p 1dlu f:p:g(.7) 6dlu f:p:g(.15) 6dlu f:p:g(.15)")); // one column no padding
        CellConstraints cc = new CellConstraints();

        PopupMenuCustomizer popupMenuCustomizer = new PopupMenuCustomizer(){
            public void customize(JPopupMenu popup)
            {
                popup.add(getCopyAction());
                popup.addSeparator(); // Various operations that are not acted on the set, are above the separator
                popup.add(getComparisonMenu());
                // The menu is rebuilt each time. Modified or default sets get Restore Defaults,
                // custom sets get Delete, and legacy sets get neither.
                if (fSetInProgress.wasCreatedFromDefaultSet()) {
                    fRestoreDefaults.setName(MessageFormat.format(KeyBindingPanelUtils.lookup("keybinding.restoreDefaults"),
                                                                  getAbbreviatedUserVisibleName(fSetInProgress)));
                    popup.add(fRestoreDefaults);
                } else if (!fSetInProgress.isPlatformLegacySet()) {
                    // Only show the delete set action for custom sets (but not for legacy sets)
                    fDeleteSetAction.setName(MessageFormat.format(KeyBindingPanelUtils.lookup("keybinding.deleteSet.menuItem"),
                                                                  getAbbreviatedUserVisibleName(fSetInProgress)));
                    popup.add(fDeleteSetAction);
                }
            }
        };
        gBuilder.add(new SettingsChooser(fConfigurationCombo, popupMenuCustomizer).getPanel(), cc.xy(1,1));
        gBuilder.add(fFilterText.getComponent(),cc.xy(1,3));
        gBuilder.add(table, cc.xy(1,5));
        gBuilder.add(fShortcutModifierPanel.getComponent(),cc.xy(1,7));
        gBuilder.add(fConflictPanel.getComponent(),cc.xy(1,9));

        return gBuilder.getPanel();
    }

    private FileComboBox buildConfigurationCombo()
    {
        final FileComboBox.FileChosenCallback fileChoicecallback = new FileComboBox.FileChosenCallback(){
            public boolean saveAs(File xmlFile)
            {
                // A .txt target receives a readable listing of the set instead of a set file. The
                // callback reports false afterwards whether or not writing succeeded.
                if (xmlFile.getName().endsWith(TXT_EXTENSION)){
                    try
                    {
                        writeSetToTextFile(fSetInProgress, xmlFile);
                    }
                    catch(IOException ioe)
                    {
                        showErrorMessage(ioe);
                    }

                    return false;
                }
                return saveAsFromCombo(xmlFile);
            }

            public boolean acceptChange(Object previousItem, Object nextItem)
            {
                boolean userAccepts = true;
                // The user is prompted only if the outgoing set has unsaved edits; otherwise the
                // switch is always accepted.
                if (fSetInProgress.setHasBeenModifiedByUser()){
                    QueryUserAboutUnsavedSet.UserChangeSetResponse response = fAcceptChangeListener.queryUser(KeyboardShortcutsPrefPanel.this,
                                                                           fSetInProgress.toString());
                    if (response == QueryUserAboutUnsavedSet.UserChangeSetResponse.SAVE_PREVIOUS){
                        try
                        {
                            fSetInProgress.saveKeyBindingSet();
                        }
                        catch(Exception e)
                        {
                            showErrorMessage(e);
                            // A failed save refuses the switch, so the unsaved edits stay on
                            // screen.
                            userAccepts = false;
                        }
                    }else if(response == QueryUserAboutUnsavedSet.UserChangeSetResponse.DONT_SAVE_PREVIOUS){
                        // Discarding edits also clears the filter, because the rows and bindings
                        // being shown are about to change.
                        fSetInProgress.discardChangesFromParent();
                        updateDisplay(true);
                    }else{
                        // User hit cancel
                        userAccepts = false;
                    }
                }

                return userAccepts;
            }

            public boolean fileChosen(File xmlFile)
            {
                return fileChosenFromCombo(xmlFile);
            }

            public void otherItemChosen(Object o)
            {
                // The null check matters during construction: this field is assigned only after
                // buildConfigurationCombo returns, so if selecting the initial item triggers this
                // callback, the callback does nothing.
                if (fConfigurationCombo != null){
                    assert o instanceof KeyBindingSetEntry :
                        "Item chosen was expected to be an instance of KeyBindingSetEntry";
                    KeyBindingSetEntry entry = (KeyBindingSetEntry)o;
                    // Only custom entries are backed by a file that can disappear. A missing file
                    // removes the entry and the displayed set stays as it was.
                    if (!entry.wasCreatedFromDefaultSet() &&
                        !entry.getFile().exists()){
                        showErrorMessage(MessageFormat.format(
                                             KeyBindingPanelUtils.lookup("keybindingSet.fileNoLongerExists"),
                                             FileUtils.truncatePathname(entry.getFile().getPath())));
                        fConfigurationCombo.getComboBox().removeItem(o);
                    }else{
                        updateSetInProgress(entry);
                        updateBottomPanels();
                        updateDisplay(true);
                    }
                }
            }
        };

        Collection<KeyBindingSet> allSets = new LinkedList<>(fManager.getAllSetsForPlatform());
        Collection<KeyBindingSetEntry> allEntries = new LinkedList<>();

        // First, get all modifiedDefault sets and add them first to the list,
        // so they will show up near the top of the list
        for (KeyBindingSet keyBindingSet : fManager.getAllSetsForPlatform()) {
            if (keyBindingSet.isModifiedDefault()) {
                // A modified default replaces its parent default in the list, so the parent is not
                // shown a second time.
                allSets.remove(CustomKeyBindingSetUtils.getParentSetFromModifiedDefault(keyBindingSet));
                KeyBindingSetEntry modifiedDefaultSetEntry = createEntryForModifiedDefaultSet(keyBindingSet);
                allEntries.add(modifiedDefaultSetEntry);
                allSets.remove(keyBindingSet);
                // Identity comparison. The current set must be this very object, not just an equal
                // one, to become the set in progress.
                if (keyBindingSet == fManager.getCurrentKeyBindingSet()) {
                    updateSetInProgress(modifiedDefaultSetEntry);
                }
            }
        }

        // Now show the rest of the sets after all the modified defaults
        for (KeyBindingSet keyBindingSet : allSets) {
            KeyBindingSetEntry entry;
            if(fManager.getDefaultKeyBindingSets().contains(keyBindingSet)){
                entry = createEntryForDefaultSet(keyBindingSet);
            }else{
                entry = createEntryForCustomSet(keyBindingSet);
            }
            allEntries.add(entry);
            if(keyBindingSet == fManager.getCurrentKeyBindingSet()){
                updateSetInProgress(entry);
            }
        }
        // Every construction path must have found the manager's current set above; later code
        // dereferences fSetInProgress without checking.
        assert fSetInProgress != null : "The currently active keybinding set is not represented in the " +
                                          "combo box of all available sets: " + fManager.getCurrentKeyBindingSet();

        final FileComboBox configurationCombo = new FileComboBox(fileChoicecallback, allEntries.toArray()) {

            protected void prepareChooser(final MJFileChooserPerPlatform chooser)
            {
                chooser.addChoosableFileFilter(new FilePatternFilter() {
                    public String getDescription()
                    {
                        return KeyBindingPanelUtils.lookup("keybinding.filefilter");
                    }

                    public String[] getPatterns()
                    {
                        return new String[] { "*.xml" };
                    }
                });
                chooser.addChoosableFileFilter(new FilePatternFilter() {
                    public String getDescription()
                    {
                        return KeyBindingPanelUtils.lookup("keybinding.filefilter.txt");
                    }

                    public String[] getPatterns()
                    {
                        return new String[] { "*" + TXT_EXTENSION};
                    }
                });
            }

            protected File getSelectedFileForChooser()
            {
                return fSetInProgress.getFile();
            }
        };

        configurationCombo.getComboBox().setName("KeyBindingFileChooser");
        configurationCombo.getComboBox().getAccessibleContext().setAccessibleName("Active shortcut set");
        // Selects the current set before the combo box is stored in the field.
        configurationCombo.setSelectedItem(fSetInProgress);
        return configurationCombo;
    }


    /**
     * Saves the set in progress to the given xml file
     *
     * @param xmlFile - the file to save the set to
     * @return true if successful, false otherwise
     */
    private boolean saveAsFromCombo(File xmlFile)
    {
        try
        {
            // Refuse to save over a modified default set file
            if (fPrefSetter.isModifiedDefaultFile(xmlFile))
            {
                String errorMessage = MessageFormat.format(
                                          KeyBindingPanelUtils.lookup("keybindingSet.userTriedToSaveOverModifiedDefault.error"),
                                          xmlFile.getName());
                showErrorMessage(errorMessage);
                return false;
            }

            CustomKeyBindingSetUtils.writeToFile(xmlFile, fSetInProgress.getModifiableSet());
            // Once the file is written, the entry no longer counts as modified, so switching sets
            // does not prompt again.
            fSetInProgress.discardChangesFromParent(); // clear set modification flag
            return true;
        }
        catch(Exception e)
        {
            showErrorMessage(e);
            return false;
        }
    }


    /**
     * Adds a file selected from the combo box and selects it
     * @param xmlFile - the file user chose to add to the combo box
     * @return always false
     */
    private boolean fileChosenFromCombo(File xmlFile)
    {
        try
        {
            final CustomKeyBindingSet set = CustomKeyBindingSetUtils.readFromFile(xmlFile, fManager);
            // A modified default file is refused here because modified defaults are listed only
            // beside their parent default, never as custom sets.
            if(set.isModifiedDefault())
            {
                String errorMessage =
                MessageFormat.format(KeyBindingPanelUtils.lookup("keybindingSet.userSelectedModifiedDefault.error"),
                                     xmlFile.getName());
                showErrorMessage(errorMessage);
                return false;
            }

            KeyBindingSetEntry newKeyBindingSetEntry = createEntryForCustomSet(set);

            // Worked example: with 5 items, index 4 puts the new entry just ahead of the fifth
            // item.
            int insertIndex = fConfigurationCombo.getComboBox().getItemCount() - 1; // Default: Insert at end of the list but before the last item
            // An existing set ID means the file redefines a loaded set. The old combo entry is
            // matched by display text and replaced in the same position.
            if(fManager.containsCustomKeyBindingSet(set.getID())) // Overwriting existing set
            {
                fManager.updateCustomKeyBindingSet(set);
                for(int i = 0; i != fConfigurationCombo.getComboBox().getItemCount(); ++i) // rip up old set
                {
                    Object item = fConfigurationCombo.getComboBox().getItemAt(i);
                    if(item instanceof KeyBindingSetEntry) // Combo box may hold items that are not set entries
                    {
                        if(item.toString().equals(newKeyBindingSetEntry.toString()))
                        {
                            // The index is taken before removal, so after the old item is removed,
                            // inserting at the same index puts the new entry exactly where the old
                            // one was. If no entry matches, the end-of-list index computed above
                            // is kept.
                            insertIndex = i; // Place new set in same location as old, overwritten set
                            fConfigurationCombo.getComboBox().removeItem(item);
                            break;
                        }
                    }
                }
            }
            else // New custom set
            {
                fManager.addCustomKeyBindingSet(set);
            }

            fConfigurationCombo.getComboBox().insertItemAt(newKeyBindingSetEntry, insertIndex);
            fConfigurationCombo.setSelectedItem(newKeyBindingSetEntry);
            // This is reached only after the manager and combo box accept the set. Any earlier
            // exception leaves the preferences unchanged.
            fPrefSetter.addCustomSetToPrefs(xmlFile);
        }
        catch(Exception e)
        {
            // Some exceptions carry no message. For those a generic bad-file message is shown so
            // the user still gets an explanation.
            final String exceptionMessage = e.getMessage();
            if (exceptionMessage != null && exceptionMessage.length() > 0){
                showErrorMessage(e);
            }else{
                showErrorMessage(KeyBindingPanelUtils.lookup("keybindingSet.userSelectedBadFile.error"));
            }
        }
        // Both success and failure return false. Selection of the new entry is already done above.
        return false;
    }

    private void updateDisplay(boolean updateFilter)
    {
        if (updateFilter){
            fFilterText.setSearchText("");
        }
        resetMutableTableData(); // Tooltip needs to be recalculated
        updateRestoreDefaultState();
    }

    private void updateRestoreDefaultState()
    {
        // Restore Defaults is enabled only while the entry is a modified default.
        fRestoreDefaults.setEnabled(fSetInProgress.isModifiedDefaultSetEntry());
    }

    private ActionData getSelectedAction()
    {
        EventList<KeybindingData> selected = fSelectionModel.getSelected();
        if (selected != null && !selected.isEmpty()){
            // Selection is expected to hold at most one row.
            assert selected.size() == 1 : "Only single row selection is allowed";
            KeybindingData selectedData = selected.get(0);
            return selectedData.getActionData();
        }

        return null;
    }

    private MJTable createTable(final EventTableModel<KeybindingData> model,
                                final EventSelectionModel<KeybindingData> selectionModel,
                                final SortedList<KeybindingData> sortedList)
    {
        assert fTable == null : "createTable should not be called multiple times";
        MJTable table = new MJTable(model) {
            public Dimension getPreferredScrollableViewportSize()
            {
                Dimension toReturn = super.getPreferredScrollableViewportSize();
                // The preferred viewport height is fixed at five rows in tight spacing and six
                // otherwise; width is left to the table.
                return new Dimension((int)toReturn.getWidth(),
                                     getRowHeight() * (KeyBindingPanelUtils.SPACING_IS_TIGHT ? 5 : 6));
            }

            public Component prepareRenderer(TableCellRenderer renderer,
                                             int rowIndex,
                                             int vColIndex)
            {
                Component modComp = super.prepareRenderer(renderer, rowIndex, vColIndex);
                // Tooltips are set only when the renderer component is a JComponent.
                if (modComp instanceof JComponent){
                    JComponent comp = (JComponent)modComp;
                    ActionData data = model.getElementAt(rowIndex).getActionData();
                    final String tooltip;
                    // Column 0 shows conflict details as its tooltip; every other column shows the
                    // action description.
                    if (vColIndex == 0 /* Conflict column */){
                        tooltip = KeyBindingPanelUtils.getConflictDescription(fManager, fSetInProgress.getModifiableSet(), data);
                    }else{
                        tooltip = KeyBindingPanelUtils.getActionDescription(data);
                    }
                    comp.setToolTipText(tooltip);
                }

                return modComp;
            }

            public JPopupMenu getComponentPopupMenu()
            {
                JPopupMenu menu = new MJPopupMenu();

                ActionData data = getSelectedAction();
                if (data!= null){
                    // Computed when the menu is built and captured for the later action, so the
                    // menu text and the action always agree.
                    final boolean noShortcuts = getAllBindingsForAction(data).size() == 0;
                    final String menuItemText = noShortcuts ? MessageFormat.format(KeyBindingPanelUtils.lookup("keybinding.addShortcut"),
                                                                                   data.getPreferencePanelLabel()) :
                                                              MessageFormat.format(KeyBindingPanelUtils.lookup("keybinding.editShortcut"),
                                                                                   data.getPreferencePanelLabel());
                    menu.add(new MJAbstractAction(menuItemText){
                        public void actionPerformed(ActionEvent e)
                        {
                            // The edit is run after the current event has been processed, not
                            // while the menu action is still running.
                            SwingUtilities.invokeLater(new Runnable (){
                                public void run()
                                {
                                    if (noShortcuts){
                                        fShortcutModifierPanel.addNewShortcut();
                                    }else{
                                        fShortcutModifierPanel.editFirstShortcut();
                                    }
                                }
                            });
                        }
                    });
                    menu.addSeparator();
                }

                menu.add(getCopyAction());
                final MJMenu cmp = getComparisonMenu();
                menu.add(cmp);

                return menu;
            }
        };

        table.setSelectionModel(selectionModel);
        table.setName("ActionTable");
        TableComparatorChooser.install(table, sortedList, TableComparatorChooser.SINGLE_COLUMN);

        // The conflict column is capped at the conflict icon width; the shortcut column is given a
        // wider preferred width.
        table.getColumnModel().getColumn(SHORTCUT_COLUMN).setPreferredWidth(150);
        table.getColumnModel().getColumn(CONFLICT_COLUMN).setCellRenderer(new ConflictTableRenderer());
        final TableColumn column = table.getColumnModel().getColumn(CONFLICT_COLUMN);
        column.setMaxWidth(KeyBindingPanelUtils.getConflictColumnWidth());
        table.setAccessibleTextProvider(new AccessibleTextProvider(){

            public String getAccessibleText(int viewRow,
                                            int viewColumn
                                            )
            {
                KeybindingData keyData = fTableModel.getElementAt(viewRow);
                String retString = keyData.getName();
                if (keyData.getKeybindings().length() > 0){
                    retString += " assigned " + keyData.getKeybindings();
                }else{
                    retString += " with no assigned shortcuts ";
                }

                if (keyData.getConflictType() == KeyBindingPanelUtils.ConflictType.ERROR){
                    retString += " and warning message " +
                            KeyBindingPanelUtils.getConflictDescription(fManager, fSetInProgress.getModifiableSet(),
                                                                      keyData.getActionData());
                }else if(keyData.getConflictType() == KeyBindingPanelUtils.ConflictType.WARNING){
                    retString += " and informational message " +
                            KeyBindingPanelUtils.getConflictDescription(fManager, fSetInProgress.getModifiableSet(),
                                                                      keyData.getActionData());
                }
                return retString;
            }
        });


        return table;
    }

    /** Creates the context menu to compare two sets */
    private MJMenu getComparisonMenu()
    {
        MJMenu compareMenu = new MJMenu(MessageFormat.format(KeyBindingPanelUtils.lookup("keybinding.compareMenu.compareTo"),
                                                             getAbbreviatedUserVisibleName(fSetInProgress)));
        maybeCreateDefaultEntryForModifiedDefault(compareMenu, fSetInProgress);
        // Every other set entry in the combo box is offered. For a modified default, its parent
        // default is offered right after it.
        for(int i = 0; i != fConfigurationCombo.getComboBox().getItemCount(); ++i) // Go over all sets in combo box
        {
            Object item = fConfigurationCombo.getComboBox().getItemAt(i);
            if(!(item instanceof KeyBindingSetEntry)) { continue; }
            // Skips the set being compared against, so it does not appear in its own comparison
            // menu.
            if(item.equals(fSetInProgress)) { continue; } // Do not add self to compare against
            KeyBindingSetEntry setEntry = (KeyBindingSetEntry) item;
            compareMenu.add(new CompareSetsAction(setEntry));
            maybeCreateDefaultEntryForModifiedDefault(compareMenu, setEntry);
        }

        return compareMenu;
    }

    private void maybeCreateDefaultEntryForModifiedDefault(MJMenu compareMenu, KeyBindingSetEntry setEntry)
    {
        // A modified default gets a fresh entry for its parent default, because the parent is not
        // listed in the combo box.
        if (setEntry.isModifiedDefaultSetEntry()){
            KeyBindingSet parentDefaultSet = setEntry.getModifiableSet().getParent();
            KeyBindingSetEntry defaultSetEntry = createEntryForDefaultSet(parentDefaultSet);
            compareMenu.add(new CompareSetsAction(defaultSetEntry));
        }
    }

    private MJAbstractAction getCopyAction()
    {
        MJAbstractAction action = new MJAbstractAction(KeyBindingPanelUtils.lookup("keybinding.copyAction")) {
            public void actionPerformed(ActionEvent e)
            {
                // Copying takes only the rows currently shown, in their displayed order, so an
                // active filter limits what is copied.
                ActionData datas[] = new ActionData[fTable.getRowCount()];
                for(int i=0; i!= datas.length;++i){
                    datas[i] = fTableModel.getElementAt(i).getActionData();
                }
                MJClipboard.getMJClipboard().setContents(new MJTransferable(KeyBindingPanelUtils.getStringRepresentation(fManager,
                                                                                                        fSetInProgress.getModifiableSet(),
                                                                                                        getAbbreviatedUserVisibleName(fSetInProgress),
                                                                                                        datas),
                                                                            DataFlavor.stringFlavor
                                                                ),
                                                                null);
            }
        };
        action.setComponentName(NAME_COPY_SET);
        return action;
    }


    /** Action that generates a Visual Diff for comparision of two keybindingSets */
    private class CompareSetsAction extends MJAbstractAction
    {
        private final KeyBindingSetEntry iComparisonSet;

        CompareSetsAction(KeyBindingSetEntry comparisonSet)
        {
            iComparisonSet = comparisonSet;
            setName(getAbbreviatedUserVisibleName(iComparisonSet));
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // The comparison set is written and passed first, then the set in progress.
                new MatlabMCR().evalConsoleOutput("visdiff('" + writeSetToTempFile(iComparisonSet).getPath().replace("'", "''") + "', '" + writeSetToTempFile(fSetInProgress).getPath().replace("'", "''") + "');");
            }
            catch(IOException ioe)
            {
                showErrorMessage(ioe);
            }
        }

        private File writeSetToTempFile(KeyBindingSetEntry setEntry) throws IOException
        {
            // Default and legacy entries are named by their display text; custom entries use the
            // base name of their file.
            String fileName = setEntry.wasCreatedFromDefaultSet() || setEntry.isPlatformLegacySet() ?
                                    setEntry.toString() :
                                    FilenameUtils.getBaseName(setEntry.getFile().getName());

            // Each temp file name starts with the set name and a space and ends in .txt.
            File file = FileUtils.getNextNamedFile(new File(SystemUtils.JAVA_IO_TMPDIR), fileName + " ", TXT_EXTENSION, new FileFilter[0]);
            writeSetToTextFile(setEntry, file);
            return file;
        }
    }

    private void writeSetToTextFile(KeyBindingSetEntry setEntry, File file) throws IOException
    {
        // Exports cover every action from the manager, not just the non-hidden ones shown in the
        // table, and they ignore the current filter.
        List<ActionData> datas = new ArrayList<>(fManager.getActions());
        Collections.sort(datas, new ActionComparator());
        org.apache.commons.io.FileUtils.writeStringToFile(file, KeyBindingPanelUtils.getStringRepresentation(fManager, setEntry.getModifiableSet(),
                                                                                      getAbbreviatedUserVisibleName(setEntry),
                                                                                      datas.toArray(new ActionData[datas.size()])));
    }

    private static class ActionComparator implements Comparator<ActionData>
    {
        public int compare(ActionData action1,
                           ActionData action2)
        {
            // Same case-sensitive label order as the table, so text exports list actions like the
            // unfiltered table.
            return action1.getPreferencePanelLabel().compareTo(action2.getPreferencePanelLabel());
        }
    }


    /**
     * Creates a keybinding set for the specified set
     * @param keyBindingSet
     * @return a KeyBindingSetEntry for the specified key binding set.
     */
    private KeyBindingSetEntry createEntryForDefaultSet(KeyBindingSet keyBindingSet)
    {
        assert !keyBindingSet.isModifiedDefault() : "This method should not be called with a modified default set";
        // Default and modified-default entries pass true here; custom entries pass false.
        KeyBindingSetEntry entry = new KeyBindingSetEntry(fManager, fPrefSetter, keyBindingSet, true, fChangeListener);
        return entry;
    }

    private KeyBindingSetEntry createEntryForModifiedDefaultSet(KeyBindingSet keyBindingSet)
    {
        assert keyBindingSet.isModifiedDefault() : "This method should be called with a modified default set";
        KeyBindingSetEntry entry = new KeyBindingSetEntry(fManager, fPrefSetter, keyBindingSet, true, fChangeListener);
        return entry;
    }

    /**
     * Creates a custom keybinding set entry for the specified set
     * @param keyBindingSet
     * @return a KeyBindingSetEntry for the specified key binding set.
     */
    private KeyBindingSetEntry createEntryForCustomSet(KeyBindingSet keyBindingSet)
    {
        assert !keyBindingSet.isModifiedDefault() : "This method should not be called with a modified default set";
        KeyBindingSetEntry entry = new KeyBindingSetEntry(fManager, fPrefSetter, keyBindingSet, false, fChangeListener);
        return entry;
    }

    public interface QueryUserAboutUnsavedSet
    {
        enum UserChangeSetResponse { SAVE_PREVIOUS, DONT_SAVE_PREVIOUS, CANCEL  }

        /**
         * Asks user about how to handle an unsaved set in memory.
         *
         * @return
         * UserChangeSetResponse.SAVE_PREVIOUS - if the user wishes to save the previous set.
         * UserChangeSetResponse.DONT_SAVE_PREVIOUS - if user does not want to save the previous set and discard changes.
         * UserChangeSetResponse.CANCEL - if user wishes to cancel the operation entirely whether to save or not.
         *
         * @param parent
         * @param filename
         */
        UserChangeSetResponse queryUser(Component parent,
                                        String filename);
    }

    private static class DefaultQueryImplementor implements QueryUserAboutUnsavedSet
    {
        public QueryUserAboutUnsavedSet.UserChangeSetResponse queryUser(Component parent,
                                                                        String filename)
        {
            final int saveChanges = Dialogs.showSaveDirtyFile(parent, filename, KeyBindingPanelUtils.lookup("keybinding.saveChanges.DialogTitle"));
            // Any result other than Yes or No, including closing the dialog, counts as cancel.
            return saveChanges == JOptionPane.YES_OPTION ? QueryUserAboutUnsavedSet.UserChangeSetResponse.SAVE_PREVIOUS : // User wants to save the previous
                   saveChanges == JOptionPane.NO_OPTION ? QueryUserAboutUnsavedSet.UserChangeSetResponse.DONT_SAVE_PREVIOUS : // Don't save
                                                          QueryUserAboutUnsavedSet.UserChangeSetResponse.CANCEL; // otherwise we assume cancel
        }
    }

    private class TableListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            // Bottom panels update only once a selection change is complete, not during
            // intermediate adjustments.
            if (!e.getValueIsAdjusting()){
                updateBottomPanels();
            }
        }
    }

    private void updateBottomPanels()
    {
        ActionData selectedAction = getSelectedAction();
        fShortcutModifierPanel.selectedActionChanged(selectedAction, fSetInProgress);
        fConflictPanel.selectedActionChanged(selectedAction, fSetInProgress);
    }

    /**
     * Extended the TextContextMenu to make sure that added actions are only ones that are
     * specified and no added automatic shortcuts take place. Displaying shortcuts next to
     * an action in the context menu here would mislead the user as to where these shortcuts
     * are really taking effect. Also no shortcuts will ever be added to the search text field
     * in the keybinding preference panel because those will be handled separately and really
     * shouldn't have shortcuts at all as the user should type at will in it, so the shortcuts
     * would be ignored in general.
     */
    private static class ContextMenuWithoutShortcuts extends TextContextMenu
    {
        protected void initializeWithKeybindingManager(MJAbstractAction action,
                                                       KeyBindingManager keyBindingManager,
                                                       String context,
                                                       String name)
        {
            // Add Action to key binding manager, but don't bind it to any shortcuts
            keyBindingManager.addActionInfoOnly(name, context, action);
        }
    }

    /**
     * Make sure that if keyboard shortcuts are entered in this search text field that they
     * will be converted to the text representation of the key in this case.
     */
    private static class ShortcutPromptingFieldProcessor implements KeyEventPreprocessor
    {
        public void processComponentKeyEvent(KeyEvent evt,
                                             JTextComponent comp)
        {
            // Fields that are disabled or not editable get their key events unchanged.
            if(!comp.isEditable() || !comp.isEnabled()) { return; } // disabled/noneditable field do not modify event
            convertShortcutsToText(evt, comp);
        }

        private static void convertShortcutsToText(KeyEvent evt,
                                                   JTextComponent comp)
        {
            // An event is left alone if it is an editing or navigation key, a plain or shifted
            // alphanumeric or space, an unmodified comma or period, a plain or shifted plus, part
            // of input-method composition, or an input-method key code. Every other key event is
            // turned into shortcut text.
            if(evt.getKeyCode() != KeyEvent.VK_DELETE && // pass through non key-printing chars
               evt.getKeyCode() != KeyEvent.VK_BACK_SPACE &&
               evt.getKeyCode() != KeyEvent.VK_LEFT &&
               evt.getKeyCode() != KeyEvent.VK_RIGHT &&
               evt.getKeyCode() != KeyEvent.VK_ESCAPE &&
               evt.getKeyCode() != KeyEvent.VK_WINDOWS &&
               evt.getKeyCode() != KeyEvent.VK_CONTEXT_MENU &&

               !((Character.isLetterOrDigit(evt.getKeyChar()) || // allow shift or none only for alphanumeric chars
                  Character.isSpaceChar(evt.getKeyChar())) &&
                 (evt.getModifiers() == Event.SHIFT_MASK ||
                  evt.getModifiers() == 0)) &&

               !(((evt.getKeyChar() == ',') || // needed to enter two-sequence shortcuts ",B"
                  (evt.getKeyChar() == '.')) && // period key
                 (evt.getModifiers() == 0)) &&

               !(((evt.getKeyChar() == '+')) && // plus key with no modifier or with shift
                 (evt.getModifiers() == 0 ||
                  evt.getModifiers() == Event.SHIFT_MASK)) &&

               // allow input method keys to pass through to the component
               !isComposing(comp) &&
               !(evt.getKeyCode() >= KeyEvent.VK_ALPHANUMERIC && evt.getKeyCode() <= KeyEvent.VK_ROMAN_CHARACTERS) &&
               !(evt.getKeyCode() >= 256 && evt.getKeyCode() <= 263)) // input method key codes
             {
                 // if not a valid character then all events are handled by the keybinding handler
                 // i.e., it wont be put automatically into the text field
                 evt.consume();
                 // The event was consumed above whatever happens next. Only KEY_PRESSED events
                 // that are not a bare modifier add text, so typed and released events for the
                 // same key add nothing more.
                 if(evt.getID() != KeyEvent.KEY_PRESSED || // We want to pickup individual key presses
                    isModifierOnly(evt)) // When only a modifier is pressed, nothing should be added to the search.
                 {
                     // don't do anything
                 }else{
                     // Add the key combination as text to the text field,
                     // separated by a space from any text before or after it
                     final String spaceText = " ";
                     final String currentText = comp.getText();
                     // Worked example: text "find", caret at 2 with nothing selected, and a key
                     // combination typed. The result is "fi", a space, the key text, another
                     // space, then "nd", with the caret placed just after the key text. With the
                     // caret at 0 there is no leading space. When the selection reaches the end of
                     // the text there is no trailing space.
                     final int caretPosition = comp.getSelectionStart();
                     final int selectionEnd = comp.getSelectionEnd();
                     String newCharacter = currentText.substring(0, caretPosition);
                     newCharacter += caretPosition > 0 ? spaceText : "";
                     newCharacter += KeyStrokeUtils.translateKeyStroke(
                                                              KeyStroke.getKeyStroke(evt.getKeyCode(),
                                                                                    evt.getModifiers()));
                     final int newCaretPosition = newCharacter.length();
                     newCharacter += selectionEnd < currentText.length() ? spaceText : "";
                     newCharacter += currentText.substring(selectionEnd);
                     comp.setText(newCharacter);
                     comp.setCaretPosition(newCaretPosition);
                 }
             }
        }

        private static boolean isComposing(final JTextComponent comp)
        {
            try{
                // An input context that cannot report composition is treated as not composing, so
                // the key is handled as a shortcut.
                return comp.getInputContext() != null && comp.getInputContext().isCompositionEnabled();
            }catch (UnsupportedOperationException e){
                return false;
            }
        }

        private static boolean isModifierOnly(KeyEvent evt)
        {
            return ((evt.getKeyCode() == KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK) ||
                    (evt.getKeyCode() == KeyEvent.VK_META) ||
                    (evt.getKeyCode() == KeyEvent.VK_ALT) ||
                    (evt.getKeyCode() == KeyEvent.VK_CONTROL) ||
                    (evt.getKeyCode() == KeyEvent.VK_SHIFT));
        }
    }

    private void updateSetInProgress(KeyBindingSetEntry newSet)
    {
        fSetInProgress = newSet;
    }

    private void resetMutableTableData()
    {
        // Only rows that pass the current filter are cleared here. A row that reappears later is
        // cleared by the table model's listChanged override, because its insertion is a list
        // change.
        for (int i = 0; i < fTable.getRowCount(); i++) {
            fTableModel.getElementAt(i).clearConflictType();
            fTableModel.fireTableCellUpdated(i, CONFLICT_COLUMN);
            fTableModel.fireTableCellUpdated(i, SHORTCUT_COLUMN);
        }
    }

    private class SetChangeListener implements CustomKeyBindingSet.ChangeListener
    {
        public void setChanged()
        {
            resetMutableTableData();
            updateRestoreDefaultState();
            fConfigurationCombo.getComboBox().repaint();
            fShortcutModifierPanel.setChanged();
            fConflictPanel.setChanged(getSelectedAction());
        }
    }

    private class ConflictTableRenderer extends KeyBindingPanelUtils.ConflictRenderer
    {
        public KeyBindingPanelUtils.ConflictType getConflictType(int viewRow)
        {
            return fTableModel.getElementAt(viewRow).getConflictType();
        }
    }

    private void showErrorMessage(Exception e)
    {
        String msg = e.getMessage();
        if (e.getCause() != null && e.getCause().getMessage() != null){
            msg += "\n" + e.getCause().getMessage();
        }
        showErrorMessage(msg);
    }

    private void showErrorMessage(String message)
    {
        fErrorHandler.handleError(message,KeyboardShortcutsPrefPanel.this);
    }

    public interface ErrorHandler
    {
        /**
         * Handles an error message for a keybinding panel.
         * @param errorMessage error message as specified by the keybinding panel
         * @param parent parent panel that is creating the error
         */
        void handleError(String errorMessage, Component parent);
    }

    private class FilterInfo implements TextFilterator<KeybindingData>
    {
        public void getFilterStrings(List<String> list,
                                     KeybindingData element)
        {
            // The filter matches on action name, category, every context the action belongs to,
            // and the displayed shortcut text, so typing a shortcut finds the actions bound to it.
            list.add(element.getName());
            list.add(element.getCategory());
            // Search for all contexts
            for(Context context : fManager.getContextsWithAction(element.getActionData()))
            {
                list.add(context.getName());
            }
            list.add(element.getKeybindings());
        }
    }

    private static class DefaultErrorHandler implements ErrorHandler
    {
        public void handleError(String errorMessage, Component parent)
        {
            MJOptionPane.showMessageDialog(parent, // parent
                                           errorMessage, // message
                                           KeyBindingPanelUtils.lookup("keybinding.saveChanges.DialogTitle"), // title
                                           JOptionPane.ERROR_MESSAGE // message type
            );
        }
    }

    public class KeybindingData
    {
        private final ActionData fActionData;
        private KeyBindingPanelUtils.ConflictType fConflictType;

        private KeybindingData(ActionData actionData)
        {
            fActionData = actionData;
        }

        public String getName()
        {
            return fActionData.getPreferencePanelLabel();
        }

        public KeyBindingPanelUtils.ConflictType getConflictType()
        {
            calculateConflicts();
            return fConflictType;
        }

        public String getKeybindings()
        {
            return printList(getAllBindingsForAction(fActionData));
        }

        void calculateConflicts()
        {
            // The conflict type is computed on first request and cached. Any change to the set or
            // to the list must clear it, or stale conflict icons and tooltips remain.
            if (fConflictType == null){
                fConflictType = KeyBindingPanelUtils.getConflictType(fManager, fSetInProgress.getModifiableSet(), getActionData());
            }
        }

        void clearConflictType()
        {
            fConflictType = null;
        }

        String getCategory()
        {
            return fActionData.getCategory();
        }

        ActionData getActionData()
        {
            return fActionData;
        }

        private String printList(Collection<KeyStrokeList> bindings)
        {
            String toReturn = "";
            final String separator = "; ";
            for(KeyStrokeList binding : bindings)
            {
                // Worked example: two bindings give "A; B" after the final two-character separator
                // is removed. No bindings give an empty string, which the length check leaves
                // untouched.
                toReturn += KeyStrokeUtils.translateKeyStrokes(binding) + separator;
            }

            // Lop off the final separator
            if (toReturn.length() >= 2){
                toReturn = toReturn.substring(0,toReturn.length() - separator.length());
            }
            return toReturn;
        }
    }

    private static class ActionComparable implements Comparator<KeybindingData>
    {
        public int compare(KeybindingData i1,
                           KeybindingData i2)
        {
            // String.compareTo is case-sensitive: "Zoom" sorts before "copy".
            return i1.getName().compareTo(i2.getName());
        }
    }

    /**
     * Gets a filterlist that can edit the input match criteria
     * @param matcherEditor
     * @return
     */
    private FilterList<KeybindingData> getData(TextComponentMatcherEditor<KeybindingData> matcherEditor)
    {
        EventList<KeybindingData> data = new BasicEventList<>();
        for(ActionData action : fManager.getNonHiddenActions())
        {
            data.add(new KeybindingData(action));
        }
        // Filter changes from the search field go through a ThreadedMatcherEditor, so matching can
        // run on another thread than the one where typing happens.
        return new FilterList<KeybindingData>(data, new ThreadedMatcherEditor<>(matcherEditor));
    }

    private EventTableModel<KeybindingData> createTableModel(final SortedList<KeybindingData> list)
    {
        assert fTableModel == null : "createTableModel should not be called multiple times";
        // Property names are resolved as bean getters on KeybindingData. Their order must match
        // CONFLICT_COLUMN, ACTION_COLUMN and SHORTCUT_COLUMN.
        final String[] propertyNames = {"conflictType", "name", "keybindings"};
        final String[] columnLabels = {"",
                                       KeyBindingPanelUtils.lookup("keybinding.action"),
                                       KeyBindingPanelUtils.lookup("keybinding.shortcutsHeader")};
        final TableFormat<KeybindingData> tf = GlazedLists.tableFormat(
                                                                 KeybindingData.class, propertyNames, columnLabels);
        EventTableModel<KeybindingData> model = new EventTableModel<KeybindingData>(list, tf) {
            public void listChanged(ListEvent<KeybindingData> listChanges)
            {
                // The base class is updated first, then every cached conflict type is cleared.
                // Filtering, sorting or inserting rows therefore always leads to a fresh conflict
                // calculation against the current set.
                super.listChanged(listChanges);
                for (int i = 0; i < getRowCount(); i++) {
                    getElementAt(i).clearConflictType();
                }
            }
        };

        return model;
    }

    /**
     * Gets a collection of all the keybindings for the given action.
     *
     * @param action the action to get keybindings for
     * @return the list of key bindings for the given action
     *
     */
    private List<KeyStrokeList> getAllBindingsForAction(ActionData action)
    {
        // Global bindings come first, and each is listed only if at least one context containing
        // the action follows the global context. Component-specific bindings follow for contexts
        // that do not follow the component context. Duplicates are dropped, and the first
        // occurrence keeps its place.
        KeyBindingSetEntry activeSet = fSetInProgress;
        List<KeyStrokeList> bindings = new ArrayList<>();

        // First show the global bindings for all contexts that follow the global context
        for(KeyStrokeList binding : activeSet.getActionGlobalKeyBindings(action))
        {
            if(!bindings.contains(binding))
            {
                for(Context context : fManager.getContextsWithAction(action))
                {
                    if(activeSet.followsGlobalContext(context, action))
                    {
                        bindings.add(binding);
                        // Each global binding is added at most once, however many contexts follow
                        // the global context.
                        break; // The list of contexts may have many elements but only add this binding once
                    }
                }
            }
        }

        // Now show the nonglobal contexts
        for (Context context : fManager.getContextsWithAction(action)) {
            if (!activeSet.getFollowsComponentContext(context, action)) {
                for(KeyStrokeList binding : activeSet.getNonGlobalKeyBindings(context, action)){
                    if(!bindings.contains(binding)) {
                        bindings.add(binding);
                    }
                }
            }
        }

        return bindings;
    }


    //------------------------------------------------
    // Static methods which are the public interface to this class
    //------------------------------------------------

    /**
     * Creates the keybindings preference panel
     * @return the panel
     */
    public static MJPanel createPrefsPanel()
    {
        return createPrefsPanel(MatlabKeyBindings.getManager(),
                                MatlabKeyBindings.getKeyBindingPreferences(),
                                new DefaultQueryImplementor(),
                                new DefaultErrorHandler());
    }

    public static KeyboardShortcutsPrefPanel createPrefsPanel(KeyBindingManager manager,
                                                              KeyBindingPreferences prefSetter,
                                                              QueryUserAboutUnsavedSet acceptChangeListener,
                                                              ErrorHandler errorHandler)
    {
        // Only one panel is kept. Its Glazed Lists pieces are disposed before a replacement is
        // created, so the old panel stops listening to list events.
        assert SwingUtilities.isEventDispatchThread() : "Prefs panel must be created on the EDT";
        if (sInstance != null){
            sInstance.dispose();
        }
        sInstance = new KeyboardShortcutsPrefPanel(manager, prefSetter, acceptChangeListener, errorHandler);
        return sInstance;
    }

    /**
     * @return the help map info
     */
    public static String[] getHelpInfo()
    {
        return new String[] { MLHelpServices.getMapfileName("matlab", "matlab_env"),
                              "matlab_env_shortcuts_prefs"
                              };
    }

    /**
     * Requires that createPrefsPanel has already run; sInstance is not checked for null.
     */
    public static void commitPrefsChanges(boolean userWantsToSave)
    {
        sInstance.doCommit(userWantsToSave);
    }

    private void doCommit(boolean userWantsToSave)
    {
        if (userWantsToSave){
            try
            {
                ((KeyBindingSetEntry)fConfigurationCombo.getSelectedItem()).saveKeyBindingSet();
            }
            catch(Exception e)
            {
                showErrorMessage(e);
            }
        }
    }

    private void dispose()
    {
        fSelectionModel.dispose();
        fFilterList.dispose();
        fSortedList.dispose();
        fTableModel.dispose();
    }

    public static boolean validatePrefsPanel()
    {
        return sInstance.isAbleToSave();
    }

    private boolean isAbleToSave()
    {
        // An unmodified set is always reported as saveable. Only modified sets are checked for
        // whether they can be written.
        if(!((KeyBindingSetEntry)fConfigurationCombo.getSelectedItem()).setHasBeenModifiedByUser()) {
            return true; // Nothing to write for an unmodified set
        }
        try
        {
            ((KeyBindingSetEntry)fConfigurationCombo.getSelectedItem()).checkCustomSetCanBeWritten();
            return true;
        }catch (Exception e){
            showErrorMessage(e);
            return false;
        }
    }

    /**
     * @param entry
     * @return a text display of entry that is suitable for output in the UI combo box lists as well as in temporary text files
     */
    private static String getAbbreviatedUserVisibleName(KeyBindingSetEntry entry)
    {
        // Names are truncated to 25 characters for menus, the combo box and exported text.
        return entry.getUserVisibleName(SHORT_TRUNCATION_LENGTH);
    }

    /**
     * @return the set that is selected in the set drop down combo-box
     */
    public CustomKeyBindingSet getSelectedSet()
    {
        return fSetInProgress.getModifiableSet();
    }

    /**
     * Switches the set to the given set (its info should be equal to that of one in the combo box)
     * @throws IllegalArgumentException If the set specified is not represented in the combo box
     */
    public void setSelectedSet(KeyBindingSet newSet)
    {
        for(int i = 0; i != fConfigurationCombo.getComboBox().getItemCount(); ++i)
        {
            if(fConfigurationCombo.getComboBox().getItemAt(i) instanceof KeyBindingSetEntry)
            {
                KeyBindingSetEntry item = (KeyBindingSetEntry) fConfigurationCombo.getComboBox().getItemAt(i);
                // Matches on set info rather than identity, so an equal set from elsewhere still
                // selects its entry.
                if(item.getModifiableSet().isInfoEqual(newSet))
                {
                    fConfigurationCombo.setSelectedItem(item);
                    return;
                }
            }
        }
        // Reached only when no combo box entry matches.
        throw new IllegalArgumentException("Set specified not in combo box " + newSet);
    }

    /**
     * Deletes the selected custom set. Note that this runs the delete action,
     * but bypasses the option pane prompt.
     * @throws IllegalStateException if deletion of the custom set does not succeed.
     */
    public void deleteActiveCustomSet()
    {
        // Expects exactly one item fewer afterwards. A failed delete leaves the count unchanged
        // and therefore throws.
        int numItems = fConfigurationCombo.getComboBox().getItemCount();
        fDeleteSetAction.actionPerformed(new ActionEvent(this, 0, UNIT_TEST_DELETE_WITHOUT_PROMPT));
        int expectedItems = numItems - 1;

        if (expectedItems != fConfigurationCombo.getComboBox().getItemCount()) {
            throw new IllegalStateException("Wrong number of entries of custom set deletion." +
                                            " Expected " + expectedItems +
                                            " but had " + fConfigurationCombo.getComboBox().getItemCount());
        }
    }

    /**
     * Loads the specified file. This method is equivalent as having the user
     * choose a file from the combo box.
     * @param singleKeybindingSetFile the key binding set file to load
     */
    public void addKeybindingFile(File singleKeybindingSetFile)
    {
        fileChosenFromCombo(singleKeybindingSetFile);
    }

    public void saveAs(File file)
    {
        saveAsFromCombo(file);
    }

    public boolean isSelectedSetModified()
    {
        // Modification is detected from the combo box display text, which contains the modified
        // marker.
        return fConfigurationCombo.getSelectedItem().toString().contains(KeyBindingPanelUtils.markAsModified(""));
    }

    public void selectAction(ActionData action)
    {
        // Only rows that pass the current filter are searched; a filtered-out action stays
        // unselected.
        for(int i = 0; i != fTable.getRowCount(); ++i)
        {
            if(action.getID().equals(fTableModel.getElementAt(i).getActionData().getID()))
            {
                fSelectionModel.setSelectionInterval(i, i);
                break;
            }
        }
    }

    /**
     * @param action
     * @return true if even one row contains this action, false otherwise
     */
    public boolean containsAction(ActionData action)
    {
        // Searches only rows that pass the current filter, so a filtered-out action reports false.
        for(int i = 0; i != fTable.getRowCount(); ++i)
        {
            if(action.getID().equals(fTableModel.getElementAt(i).getActionData().getID()))
            {
                return true; // Found the action
            }
        }
        return false;
    }

    public void clearSelectedAction()
    {
        fSelectionModel.clearSelection();
    }

    public boolean isRestoreDefaultEnabled()
    {
        return fRestoreDefaults.isEnabled();
    }

    public void restoreDefault()
    {
        assert isRestoreDefaultEnabled();
        fRestoreDefaults.actionPerformed(new ActionEvent("unit test event", 1, ""));
    }

    public boolean isUnassignButtonEnabled()
    {
        return fConflictPanel.isUnassignButtonEnabled();
    }

    public void unassignConflict()
    {
        fConflictPanel.unassignConflict();
    }

    public int getNumberOfConflicts()
    {
        return fConflictPanel.getNumberOfConflicts();
    }

    public void selectConflictByAction(ActionData actionToSelect)
    {
        fConflictPanel.selectConflictByAction(actionToSelect);
    }

    public void clearConflictTableSelection()
    {
        fConflictPanel.clearConflictTableSelection();
    }

    public int getShortcutTableNumRows()
    {
        return fShortcutModifierPanel.getShortcutTableNumRows();
    }

    public boolean isAddButtonEnabled()
    {
        return fShortcutModifierPanel.isAddButtonEnabled();
    }

    public boolean isDeleteButtonEnabled()
    {
        return fShortcutModifierPanel.isDeleteButtonEnabled();
    }

    public void addNewBinding(KeyStrokeList binding)
    {
        // A binding can only be added to a selected action.
        assert !fSelectionModel.isSelectionEmpty() : "Can't add a binding if no action is selected";
        fShortcutModifierPanel.addNewBinding(binding);
    }

    public void deleteBinding()
    {
        fShortcutModifierPanel.deleteBinding();
    }

    public void selectKeybindingEntry(int rowIndex)
    {
        fShortcutModifierPanel.selectKeybindingEntry(rowIndex);
    }

    public void setContextSelected(Context context,
                                   boolean isSelected,
                                   int row)
    {
        fShortcutModifierPanel.setContextSelected(context, isSelected, row);
    }

    public void changeBinding(KeyStrokeList newBinding,
                              int row)
    {
        fShortcutModifierPanel.changeBinding(newBinding, row);
    }

    public KeyStrokeList getBinding(int row)
    {
        return fShortcutModifierPanel.getBinding(row);
    }

    /**
     * Clears the global binding (the global context for the action
     * that is associated with my currently selected action).
     */
    public void clearGlobalBinding()
    {
        fShortcutModifierPanel.clearGlobalBinding();
    }

    public void copyCurrentSet()
    {
        getCopyAction().actionPerformed(new ActionEvent("unit test event", 0, ""));
    }

    public void setSearchFieldSelection(int m,
                                        int i)
    {
        fFilterText.setSearchSelection(m, i);
    }
}
