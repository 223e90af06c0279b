package com.mathworks.mlwidgets.cwd;

import com.mathworks.common.icons.FolderIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.path.PathUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.ComponentIcon;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class CwdComponentSet
{
    /**
     * One model shared by every instance, so all directory combos show the same history, and it is
     * what gets saved to and loaded from the history file.
     */
    private static DefaultComboBoxModel sComboModel;
    /**
     * Static so that one instance adding to the shared model also silences the combo listeners of
     * every other instance. Otherwise a programmatic insert or select would look like a user
     * choice and change the directory.
     */
    private static boolean sComboActionListenersAreEnabled = true;

    private final MJComboBox fDirectoryCombo;
    private final MJButton fBrowseButton;
    private final MJButton fGoUpButton;
    private final JComponent fBrowseComponent;
    private final JComponent fGoUpComponent;
    private final ImageIcon fBrowseIcon;

    private final GoUpAction fGoUpAction;
    private final FolderChooserAction fBrowseAction;

    // Used in several listeners
    private PathAction fPathAction;

    /**
     * The component that had the focus before this set took it.
     */
    private Component fPreviousFocusOwner;
    /**
     * Tab order managed by CustomKeyHandler: the editor first, then Browse, then Up One, in the
     * order added below.
     */
    private List<Component> fFocusList = new ArrayList<Component>(3);

    /**
     * Set when a change of the current directory fails.
     * Used so that the field will retain the user's bad change in case they have a better idea.
     */
    private boolean fLastChangeFailed;

    /**
     * Set when the change was entered while the combo's editor had the focus, so that a
     * failed change does not overwrite what the user typed.
     */
    private boolean fIsEditingEntry;

    /**
     * Set while a warning dialog is shown, so that losing the focus to the dialog
     * does not reset the field.
     */
    private boolean fShowingWarningDialog;

    // Strings
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.cwd.resources.RES_Cwd");

    // File name for the history file
    private static final String HISTORY_FILE_NAME = "cwdhistory.m";

    private static final String COMBO_ACTION_COMMAND = "SelectionChanged";

    /**
     * Construct this object, setting up all of the UI components as well.
     */
    public CwdComponentSet()
    {
        // Set up one core focus listener that we reuse everywhere
        CustomFocusHandler focusHandler = new CustomFocusHandler();
        CustomKeyHandler keyHandler = new CustomKeyHandler();

        // Only the first instance creates the shared model and fills it from the history file;
        // later instances reuse it as it is.
        if (sComboModel == null) {
            sComboModel = new DefaultComboBoxModel();
            loadHistory();
        }

        // Create the core combo box
        fDirectoryCombo = new CustomComboBox();
        fDirectoryCombo.getAccessibleContext().setAccessibleName(sRes.getString("CurrentDirectoryTitle"));
        fDirectoryCombo.setEditable(true);
        fDirectoryCombo.setModel(sComboModel);
        fDirectoryCombo.setMaximumRowCount(16);
        fDirectoryCombo.setTipWhenTruncatedEnabled(true);
        fDirectoryCombo.setName("Current Directory History");
        fDirectoryCombo.setActionCommand(COMBO_ACTION_COMMAND);
        fDirectoryCombo.getEditor().getEditorComponent().addFocusListener(focusHandler);
        fDirectoryCombo.getEditor().getEditorComponent().addKeyListener(keyHandler);
        // Without this, Swing's focus traversal would consume Tab before CustomKeyHandler could
        // see it and move focus within this set.
        fDirectoryCombo.getEditor().getEditorComponent().setFocusTraversalKeysEnabled(false);
        fFocusList.add(fDirectoryCombo.getEditor().getEditorComponent());

        fDirectoryCombo.addActionListener(new ComboBoxActionListener());

        // Create the Browse... button
        fBrowseAction = new FolderChooserAction();
        if (PlatformInfo.isWindowsModernAppearance()) {
            fBrowseButton = new MJButton(fBrowseAction);
            fBrowseButton.setMargin(new Insets(0, 2, 0, 2));
            fBrowseComponent = Box.createHorizontalBox();
            fBrowseComponent.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
            fBrowseComponent.add(fBrowseButton);
        } else if (PlatformInfo.isMacintosh()) {
            fBrowseButton = new MJButton(fBrowseAction)
            {
                @Override
                public Dimension getPreferredSize() {
                    // A text-only button gets a fixed height of 16 and a width that just fits the
                    // text plus the left and right margins.
                    if (getText() != null && getIcon() == null) {
                        FontMetrics fontMetrics = getFontMetrics(getFont());
                        Insets margin = getMargin();
                        return new Dimension(
                               margin.left + margin.right + fontMetrics.stringWidth(getText()), 16);
                    } else {
                        return super.getPreferredSize();
                    }
                }
            };
            MJToolBar.configureButton(fBrowseButton);
            fBrowseButton.setMargin(new Insets(0, 3, 0, 3));
            fBrowseComponent = fBrowseButton;
        } else {
            fBrowseButton = new MJButton(fBrowseAction);
            fBrowseButton.setMargin(new Insets(0, 0, 0, 0));
            fBrowseButton.setBorder(BorderFactory.createCompoundBorder(
                                 BorderFactory.createEmptyBorder(0, 2, 0, 2),
                                 fBrowseButton.getBorder()));
            fBrowseComponent = fBrowseButton;
        }
        fBrowseButton.getAccessibleContext().setAccessibleName(sRes.getString("BrowseforFolder"));
        fBrowseButton.addFocusListener(focusHandler);
        fBrowseButton.addKeyListener(keyHandler);
        fBrowseButton.setFocusTraversalKeysEnabled(false);
        fFocusList.add(fBrowseButton);
        // Built from the button as it is configured here, so it takes this platform's button look.
        fBrowseIcon = ComponentIcon.createIcon(fBrowseButton);

        // Create the Up One button
        fGoUpAction = new GoUpAction();
        if (PlatformInfo.isWindowsModernAppearance()) {
            fGoUpButton = new MJButton(fGoUpAction);
            fGoUpButton.hideText();
            fGoUpButton.setMargin(new Insets(1, 1, 1, 1));
            fGoUpButton.setFlyOverAppearance(true);
            fGoUpComponent = Box.createHorizontalBox();
            fGoUpComponent.add(fGoUpButton);
        } else {
            fGoUpButton = new MJButton(fGoUpAction);
            MJToolBar.configureButton(fGoUpButton);
            fGoUpComponent = fGoUpButton;
        }
        fGoUpButton.addFocusListener(focusHandler);
        fGoUpButton.addKeyListener(keyHandler);
        fGoUpButton.setFocusTraversalKeysEnabled(false);
        fFocusList.add(fGoUpButton);

        // Initialize directory browser with the current dir
        String curDir = System.getProperty("user.dir");
        // user.dir seeds the history before the combo is first shown; refresh() below then records
        // MatlabPath's CWD on top of it.
        if (curDir != null && !curDir.equals("")) {
            recordDirectory(curDir);
        }

        // Create the action that lets us track changes.
        fPathAction = new PathAction();
        // Registered here and again in CustomComboBox.addNotify; removeNotify unregisters it and
        // sets it to null, so only one is registered at a time.
        MatlabPath.addActionListener(fPathAction);

        // Finally, initialize the display
        refresh();
    }

    //
    // Public interface
    //

    public JComboBox getDirectoryCombo()
    {
        return fDirectoryCombo;
    }

    public JComponent getBrowseButton()
    {
        return fBrowseComponent;
    }

    public JComponent getUpOneButton()
    {
        return fGoUpComponent;
    }

    public String getDirectoryLabel()
    {
        String directoryLabel = sRes.getString("CurrentDirectoryLabel");
        // A trailing colon is dropped, so "Current Folder:" comes back as "Current Folder".
        if (directoryLabel.endsWith(":")) {
            directoryLabel = directoryLabel.substring(0, directoryLabel.length() - 1);
        }

        return directoryLabel;
    }

    public String getBrowseLabel()
    {
        return fBrowseAction.getTip();
    }

    public String getUpOneLabel()
    {
        return fGoUpAction.getName();
    }

    public Icon getBrowseIcon() {
        return fBrowseIcon;
    }

    public Icon getUpOneIcon() {
        return fGoUpAction.getButtonOnlyIcon();
    }

    /**
     * Disconnect the combo from the shared history model.
     */
    public void cleanup()
    {
        // Disconnect the combo to stop any adding or selecting
        fDirectoryCombo.setModel(new DefaultComboBoxModel());
    }

    /**
     * Force a refresh of the current path display.
     */
    public void refresh()
    {
        // Clear error mode
        fIsEditingEntry = false;
        // Both flags are cleared first so a later CWD_CHANGE refreshes the field again instead of
        // keeping the failed entry.
        fLastChangeFailed = false;

        recordDirectory(MatlabPath.getCWD());
    }

    //
    // Non-API stuff
    //

    /**
     * CWD Listener.
     *
     * If a change fails, we pop up a dialog, and the PathAction will defer to the
     * last result when it gets the change notification.
     * Otherwise, we show the change notification warning dialog if one was raised,
     * as the PathAction will handle updating the field.
     */
    private class CwdCompletionObserver implements CompletionObserver
    {
        public void completed(int execId, Object result)
        {
            // A nonzero status means the change failed. The field keeps what was typed, and
            // PathAction skips its refresh.
            if (Matlab.getExecutionStatus(execId) != 0) {
                fLastChangeFailed = true;
                // set guard flag to prevent losing the typed value if losing focus
                fShowingWarningDialog = true;
                MJOptionPane.showMessageDialog(fDirectoryCombo,
                                               result,
                                               sRes.getString("CurrentDirectoryTitle"),
                                               JOptionPane.WARNING_MESSAGE);
                fShowingWarningDialog = false;
            } else if (PathUtils.changeNotificationWarningThrown(result)) {
                // set guard flag to prevent losing the typed value if losing focus
                fShowingWarningDialog = true;

                // The 1 is passed to PathUtils as it stands.
                PathUtils.showChangeNotificationDialog((Frame) SwingUtilities.windowForComponent(fDirectoryCombo), 1);
                fShowingWarningDialog = false;
            }
        }
    }

    private void addItem(String path)
    {
        // Listeners are off for the whole update. setSelectedItem below would otherwise fire an
        // action event and call setCWD for a directory that is only being recorded.
        sComboActionListenersAreEnabled = false;

        if (PlatformInfo.isWindows()) {
            int nItems, i;
            String curItem, curItemLower;

            // Windows paths ignore case, so remove an existing item that differs
            // from the new one only in case.
            nItems = sComboModel.getSize();
            // At most one entry is removed: the loop stops at the first case-insensitive match, so
            // the indices shifted by the removal are never used.
            for (i=0; i<nItems; i++) {
                curItem = (String) sComboModel.getElementAt(i);
                curItemLower = curItem.toLowerCase();
                if (curItemLower.equals(path.toLowerCase())) {
                    sComboModel.removeElement(curItem);
                    break;
                }
            }
        } else {
            // Exact, case-sensitive match outside Windows. "/Tmp" and "/tmp" are kept as separate
            // entries.
            sComboModel.removeElement(path);
        }
        // Newest first. Recording "b" over [a, b, c] gives [b, a, c], with no duplicate.
        sComboModel.insertElementAt(path, 0);
        // The editor text is set explicitly as well as the selection, so the field shows the path
        // even when the user had typed something else.
        fDirectoryCombo.getEditor().setItem(path);
        fDirectoryCombo.setSelectedItem(path);
        sComboActionListenersAreEnabled = true;
    }

    /**
     * Record a directory in the stored list.
     * Ignores null and the empty string.
     * Puts the directory at the top of the list, removing an earlier entry of it.
     * @param dirPath The path to remember
     */
    private void recordDirectory(String dirPath)
    {
        if (dirPath != null && dirPath.length() != 0) {
            // The trim comes after the empty check. A blank-only path becomes "" and, on Unix, "/"
            // below; on other platforms the "" is recorded.
            dirPath = dirPath.trim();

            // Special case: when the directory is the root dir,
            // it's possible that the new dir will look blank.
            // Prevent this by changing it to "/", that's better than nothing.
            if (PlatformInfo.isUnix() && dirPath.equals("")) {
                dirPath = "/";
            }

            // Don't offer "Up One" if there's no further to up
            if (PlatformInfo.isUnix() && dirPath.equals("/"))
            {
                fGoUpAction.setEnabled(false);
            }
            else if (PlatformInfo.isWindows() &&
                     ((dirPath.length() == 3 && dirPath.endsWith(":\\")) ||
                     isTopOfUNCPath(dirPath)))
            {
                fGoUpAction.setEnabled(false);
            }
            else
            {
                fGoUpAction.setEnabled(true);
            }

            // Runs whatever the Up One state, so the top entry always matches the last recorded
            // directory.
            addItem(dirPath);

        }
    }

    /**
     * Check to see if the given path is an "invisible" UNC path, ie. "\\host\share".
     * @param dirPath The path to check
     * @return True if it is only an invisible UNC path portion
     */
    private static boolean isTopOfUNCPath(String dirPath)
    {
        // Not a UNC path unless it starts with two backslashes
        if (!dirPath.startsWith("\\\\")) {
            return false;
        }

        // Only ONE \ after the leading two
        int nextSlash = dirPath.indexOf("\\", 2);
        return (dirPath.indexOf("\\", nextSlash+1) == -1);
    }

    /**
     * The listener that responds to the combo box's user actions.
     */
    private class ComboBoxActionListener implements ActionListener
    {
        /**
         * Called when the user changes their selection in the combo, or hits return
         * on the field. We don't actually respond to the event here, but defer it to
         * beyond the popup being closed and so on.
         */
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // Events fired while addItem updates the model are ignored.
            if (!sComboActionListenersAreEnabled) {
                return;
            }

            if (!COMBO_ACTION_COMMAND.equals(ae.getActionCommand()) ||
                fDirectoryCombo.isPopupVisible()) {
                // Only update the current directory when
                // the combo changes if we are being notified
                // that the popup is being closed. Otherwise,
                // we will be continually notified of combo changes
                // when navigation up and down the available items.
                SwingUtilities.invokeLater(new DeferredComboboxResponse());
            }
        }
    }

    /**
     * The deferred executable to do the actual set CWD,
     * now that the popup is closed or the Enter has been hit.
     */
    private class DeferredComboboxResponse implements Runnable
    {
        public void run()
        {
            // Just to be sure, check if the popup is still shown
            if (!fDirectoryCombo.isPopupVisible()) {
                fLastChangeFailed = false;
                // Records whether the change was typed, so PathAction can keep a failed typed
                // value instead of overwriting it.
                fIsEditingEntry = fDirectoryCombo.getEditor().getEditorComponent().hasFocus();
                MatlabPath.setCWD((String) fDirectoryCombo.getSelectedItem(),
                                      new CwdCompletionObserver());
            }
        }
    }

    /**
     * Listener for MatlabPath changes of the current directory.
     */
    private class PathAction implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            String command = ae.getActionCommand();
            if (command != null && command.equals("CWD_CHANGE")) {
                // Only refresh the field if:
                // * We are not editing the value OR
                // * The previous operation did not fail.
                // This prevents errors from invaliding something the user has typed.
                if (!fIsEditingEntry || !fLastChangeFailed) {
                    refresh();
                }

                // If field managed the focus, request that it go back
                if (!fLastChangeFailed && fDirectoryCombo.getEditor().getEditorComponent().isFocusOwner()) {
                    relinquishFocus();
                }
            }
        }
    }

    /**
     * Opens the Folder Chooser, or changes to the folder chosen in it.
     */
    private class FolderChooserAction extends MJAbstractAction
    {
        public FolderChooserAction()
        {
            super(sRes.getString("BrowseforFolder"));
            // Pressing "..." brings up the MJFolderChooser.
            setName("...");
            setTip(sRes.getString("BrowseforFolder"));
        }

        /**
         * @param ae Carries "..." to open the chooser, or the folder chosen in it.
         */
        public void actionPerformed(ActionEvent ae)
        {
            // The same action serves two purposes. The button sends "...", and the folder chooser
            // calls it back with the chosen path as the command.
            String dirPath = ae.getActionCommand();
            if (dirPath == null) {
                return;
            }

            if (dirPath.equals("...")) {
                MJFolderChooser.browseForFolder((Component)ae.getSource(),
                                                sRes.getString("SelectDirectory"), this);
            } else if (dirPath.length() > 1) {
                // A folder was chosen
                MatlabPath.setCWD(dirPath);
            }
        }
    }

    /**
     * GoUp implementation: changes to the parent directory.
     */
    class GoUpAction extends MJAbstractAction
    {
        public GoUpAction()
        {
            super(sRes.getString("GoUpaDirectory"));
            setButtonOnlyIcon(FolderIcon.DIR_UP.getIcon());
            setTip(sRes.getString("GoUpaDirectory"));
        }

        /**
         * Sets the CWD to be "..", then refreshes the field to pick up the result.
         * @param ae Not used.
         */
        public void actionPerformed(ActionEvent ae)
        {
            // ".." is resolved by MatlabPath against its current directory; refresh then records
            // the result and updates Up One.
            MatlabPath.setCWD("..");
            refresh();
        }
    }

    void relinquishFocus()
    {
        // Cleared after use, so the next focus gain into the set records a new previous owner.
        if (fPreviousFocusOwner != null) {
            fPreviousFocusOwner.requestFocus();
            fPreviousFocusOwner = null;
        }
    }

    /**
     * Sets traversable and default-capable for the two right-hand buttons.
     */
    private void setButtonFocusEnabled(boolean state)
    {
        // On the Mac the buttons' focus and default state are never changed.
        if (!PlatformInfo.isMacintosh()) {
            fBrowseButton.setFocusTraversable(state);
            fBrowseButton.setDefaultCapable(state);
            fGoUpButton.setFocusTraversable(state);
            fGoUpButton.setDefaultCapable(state);
        }
    }

    /**
     * The listener that watches for focus-gain and loss.
     * Enables focus traversal and the default property of the up/browse buttons
     * while the focus is in this set, and disables them when it leaves.
     */
    private class CustomFocusHandler extends FocusAdapter
    {
        /**
         * When focus is gained, remember the opposite component as the previous focus owner.
         * @param e The FocusEvent that tipped me off
         */
        public void focusGained(FocusEvent e)
        {
            Component opp = e.getOppositeComponent();

            // Take the opposite component as the previous focus owner,
            // unless one is already known, it is a root pane, or it is in another window.
            if (opp != null &&
                fPreviousFocusOwner == null &&
                !(opp instanceof JRootPane) &&
                SwingUtilities.windowForComponent(opp) == SwingUtilities.windowForComponent(e.getComponent())) {
                fPreviousFocusOwner = opp;
            }

            setButtonFocusEnabled(true);
        }

        /**
         * When focus leaves the combo and the buttons for good, forget the previous
         * focus owner and toggle isDefault to false again on each button.
         * @param e The FocusEvent that tipped me off
         */
        public void focusLost(FocusEvent e)
        {
            // Ignore temporary focus changes.
            if (!e.isTemporary()) {
                // skip the reset while a warning dialog is shown
                if (e.getComponent() == fDirectoryCombo.getEditor().getEditorComponent() &&
                    !fShowingWarningDialog) {
                    // reset the field to the current directory
                    refresh();
                }

                Component opp = e.getOppositeComponent();
                // Focus moving within the set keeps the saved owner and the buttons' enabled
                // state.
                if (opp == fDirectoryCombo.getEditor().getEditorComponent() ||
                    opp == fBrowseButton ||
                    opp == fGoUpButton) {
                    return; // leave the handler in place for these
                }
                fPreviousFocusOwner = null;

                setButtonFocusEnabled(false);
            }
        }
    }

    /**
     * A key listener that makes ESC and CTRL-TAB leave the combo and the buttons,
     * and TAB move between them.
     */
    private class CustomKeyHandler extends KeyAdapter
    {
        public void keyPressed(KeyEvent ke)
        {
            int keyCode = ke.getKeyCode();
            // Ctrl+Tab always leaves the set, whatever component has the focus.
            if ((keyCode == java.awt.event.KeyEvent.VK_ESCAPE) ||
                (keyCode == java.awt.event.KeyEvent.VK_TAB && ke.isControlDown())) {
                // The user wants out! Give the focus back to its previous owner
                relinquishFocus();

                setButtonFocusEnabled(false);
            } else if (keyCode == java.awt.event.KeyEvent.VK_TAB) {
                // Move to the next component of this set
                Component next = getNextComponent(ke.getComponent());
                if (next != null) {
                    next.requestFocusInWindow();
                } else {
                    relinquishFocus();
                    setButtonFocusEnabled(false);
                }
            } else if (keyCode == KeyEvent.VK_ENTER &&
                        ke.getSource() == fDirectoryCombo.getEditor().getEditorComponent()) {
                // [ENTER] in the field keeps the buttons from being default
                setButtonFocusEnabled(false);
            }
        }
        /**
         * Go to the next component from the given one
         * in a sequence from the combo-box editor to go up and browse.
         * @param comp The component to find the next from. Does not have to be the list.
         * @return The next showing component, or null if the component is not in the list
         */
        private Component getNextComponent(Component comp)
        {
            // Don't manage MacPlatform focus
            if (PlatformInfo.isMacintosh()) {
                return null;
            }

            int index = fFocusList.indexOf(comp);
            if (index == -1) {
                return null;
            }

            // Starts after comp and wraps at the end of the list. From index 1 of three, it checks
            // 2, then 0, then stops at 1. Hidden members are skipped.
            for (int i=index+1; i != index; i++) {
                // Note: Can't be any illegal index values here
                if (i >= fFocusList.size()) {
                    i = 0; // wrap-around
                }
                comp = fFocusList.get(i);
                if (comp.isShowing()) {
                    return comp;
                }
            }

            return null;
        }
    }

    /**
     * Combo that is one pixel wider than its preferred size, never grows beyond it,
     * and listens for path changes only while it is displayed.
     */
    private class CustomComboBox extends MJComboBox
    {
        public Dimension getPreferredSize()
        {
            Dimension dim = super.getPreferredSize();
            // One pixel more than Swing computes. getMaximumSize below uses the same value, so the
            // combo never grows past it.
            dim.width++;
            return dim;
        }

        public Dimension getMaximumSize()
        {
            return getPreferredSize();
        }

        public void removeNotify()
        {
            super.removeNotify();
            // The listener is set to null, so addNotify knows to register a new one when the combo
            // is shown again.
            MatlabPath.removeActionListener(fPathAction);
            fPathAction = null; // so this is not referenced while closed
            
            // Writes the directory history
            saveHistory();
        }

        public void addNotify()
        {
            super.addNotify();
            
            if (fPathAction == null) {
                fPathAction = new PathAction();
                MatlabPath.addActionListener(fPathAction);
            }
            // Events missed while no listener was registered are covered by reading the CWD again.
            refresh(); // in case it changed while not displayed
        }
    }

    //
    // History file saving stuff
    //

    private static File getHistoryFile()
    {
        String propDir = Prefs.getPropertyDirectory();
        return new File(propDir, HISTORY_FILE_NAME);
    }

    private static void loadHistory()
    {
        File histFile = getHistoryFile();

        // If there isn't a history file, we're done.
        if (!histFile.exists()) {
            return;
        }

        // Gotta grab it from the file
        try {
            BufferedReader fr = new BufferedReader(new FileReader(histFile));
            String line;

            // One path per line, in file order, so the first line becomes the top entry. The count
            // preference does not limit what is read.
            while ((line = fr.readLine()) != null) {
                sComboModel.addElement(line);
            }
            fr.close();
        } catch (Exception e) {
            // Failed to load. Ignore it, the history is just convenience
        }
    }

    /**
     * Save the directory history to the file.
     * Will silently ignore any and all errors here.
     */
    public static void saveHistory()
    {
        if (sComboModel == null) {
            return;
        }

        File histFile = getHistoryFile();

        try {
            // The old file is removed before writing. If the write then fails, the history can be
            // lost.
            histFile.delete();
            BufferedWriter fw = new BufferedWriter(
                                    new OutputStreamWriter(
                                        new FileOutputStream(histFile)));
            String path;
            // For example, a limit of 20 with 5 entries writes 5; the entries are written from the
            // top, newest first.
            int nMaxDirectories = CwdDisplayPrefs.getNumDirectoriesToSave();
            int nDirectories = sComboModel.getSize();

            // Limit the number of dirs we save to be the min between
            // the number of dirs in history and the number of dirs they want to save
            if (nMaxDirectories > nDirectories) {
                nMaxDirectories = nDirectories;
            }

            for (int i = 0; i < nMaxDirectories; ++i) {
                path = (String)sComboModel.getElementAt(i);
                fw.write(path);
                fw.newLine();
            }

            fw.close();
        } catch (Exception e) {
            // We wrote it badly, or we have no permissions. Fine with me.
        }
    }

    /**
     * Clear the directory combo box model
     */
    public static void clearHistory()
    {
        if (sComboModel != null) {
            // Clears the model shared by every combo, not just one.
            sComboModel.removeAllElements();
        }
    }
}
