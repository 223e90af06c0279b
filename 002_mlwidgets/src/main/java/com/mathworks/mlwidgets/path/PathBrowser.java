/*
 * Builds one window for viewing and reordering a list of path entries held in a PathModel and
 * shown through a PathList. Buttons and popup items send command strings to
 * PathBrowserActionListener, which calls the matching model operation and usually sets a busy
 * cursor. The model reports back in two ways: action events (cursor, save state, warnings) go to a
 * second PathBrowserActionListener, and list changes go to recordlistChanged, which clears the
 * cursor and updates Save and Revert. The open instance lives in static sThis, so the static
 * accessors work only while a window is open, and reallyClose releases everything and clears
 * sThis. Window bounds, font and colors follow stored preferences through listeners that are
 * registered in the constructor and removed on close.
 */
package com.mathworks.mlwidgets.path;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.recordlist.IRecordlistListener;
import com.mathworks.widgets.recordlist.IRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistList;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The PathBrowser is a GUI that allows users to
 * <ol>
 * <li>View and edit the MATLAB search path.</li>
 * <li>Items can be added and removed from the list.</li>
 * <li> The order in which they appear can be
 *   changed.</li>
 * </ol>
 */

public class PathBrowser implements IRecordlistListener{

    /**
     * Set by the Add and AddSubs commands just before the folder chooser opens. It is read later
     * in addPath, when the chosen folder comes back as an action command, to choose between a
     * recursive and a single prepend.
     */
    private volatile boolean fAddRecursive;

    /**
     * The open browser, or null once reallyClose has run. The static accessors below dereference
     * it without a check, so they need an open window.
     */
    private static PathBrowser sThis;


    private PathModel fPathModel = null;

    /**
     * Copied into the model at construction and by setShowConfirmationDialogs. It also gates the
     * save prompt in closePathBrowser.
     */
    private static boolean sShowConfirmations = true;   // static so it can be set before the
    // PathBrowser object has been constructed


    private MJFrame fFrame;
    /**
     * A PathList rather than a plain RecordlistList, so the outer class can reach its
     * prepSelectionTrackerForCreate override.
     */
    private PathList fRecordlistList;
    private MJButton fToTop, fUp, fDown, fToBottom, fRemove, fSave, fRevert;
    private JMenuItem fToTopMenuItem, fUpMenuItem, fDownMenuItem, fToBottomMenuItem, fRemoveMenuItem;
    private PathBrowserActionListener fActionListener;
    private PathBrowserPrefsListener fPrefsListener;
    private PathBrowserFontListener fFontListener;
    private WindowListener fWindowListener;
    private ListSelectionListener fListSelectionListener;
    private PopupListener fPopupListener;

    /**
     * Preference key for the window rectangle. It is written in reallyClose and read back in the
     * constructor.
     */
    private static final String PATHBROWSER_WINDOWBOUNDS = "PathBrowserWindowBounds";

    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.path.resources.RES_PathBrowser");


    /**
     * Raises the existing window and returns it. Otherwise it constructs a new browser, whose
     * constructor stores itself in sThis and shows the frame, so the result is never null.
     */
    static PathBrowser getPathBrowser(){
        if (sThis != null) {
            sThis.getFrame().toFront();
            return sThis;
        } else
            return new PathBrowser();
    }


    private PathBrowser(){

        // Assigned before any other work, so sThis is non-null for the rest of construction.
        sThis = this;

        fFrame = new MJFrame(fRes.getString("pathbrowser.title"));

        // A title-bar close does not dispose the frame. The window listener below routes it to
        // closePathBrowser, which may ask to save first.
        fFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        fFrame.setName("Path Browser");
        fFrame.getAccessibleContext().setAccessibleName(fRes.getString("pathbrowser.title"));

        Rectangle bounds = Prefs.getRectanglePref(PATHBROWSER_WINDOWBOUNDS, new Rectangle(50, 50, 500, 400));
        Rectangle screenBds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());

        // The saved location is used only if the saved rectangle overlaps the screen; the saved
        // size is kept either way. Example: bounds at x=3000, width 500 on a 1920-wide screen
        // cover 3000..3500, miss the screen, and the window moves to (50,50) at width 500.
        if (bounds.intersects(screenBds))
            fFrame.setLocation(bounds.getLocation());
        else
            fFrame.setLocation(50, 50);
        fFrame.setSize(bounds.getSize());

        fWindowListener = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closePathBrowser();
            }
        };

        fFrame.addWindowListener(fWindowListener);

        fActionListener = new PathBrowserActionListener();

        // Shared 8-pixel spacer, used between bottom-bar buttons and below the list.
        Dimension springSize = new Dimension(8, 8);
        // top panel  (directions)
        MJPanel topPanel = new MJPanel();
        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        topPanel.setBorder(new EmptyBorder(6, 6, 8, 0));


        MJLabel immediateLabel = new MJLabel(fRes.getString("label.immediate"));
        immediateLabel.setName("ImmediateLabel");
        immediateLabel.getAccessibleContext().setAccessibleName(fRes.getString("label.immediate"));
        topPanel.add(immediateLabel);

        // add button
        MJButton addButton = new MJButton(fRes.getString("button.add"));
        addButton.setEnabled(true);
        addButton.addActionListener(fActionListener);
        addButton.setActionCommand("Add");
        addButton.setName("Add");
        addButton.getAccessibleContext().setAccessibleName(fRes.getString("button.add"));

        // addsubs button
        MJButton addsubsButton = new MJButton(fRes.getString("button.addsubs"));
        addsubsButton.setEnabled(true);
        addsubsButton.addActionListener(fActionListener);
        addsubsButton.setActionCommand("AddSubs");
        addsubsButton.setName("AddSubs");
        addsubsButton.getAccessibleContext().setAccessibleName(fRes.getString("button.addsubs"));

        // One column with any number of rows and an 8-pixel vertical gap, so the two add buttons
        // get equal width.
        MJPanel addPanel = new MJPanel(new GridLayout(0, 1, 0, 8));
        addPanel.setBorder(new EmptyBorder(5, 5, 8, 5));
        addPanel.add(addButton);
        addPanel.add(addsubsButton);


        // top button
        fToTop = createActionButton("button.top", "Top", false);
        // up button
        fUp = createActionButton("button.up", "Up", false);
        // down button
        fDown = createActionButton("button.down", "Down", false);
        // bottom button
        fToBottom = createActionButton("button.bottom", "Bottom", false);


        // action (up down ....) panel
        MJPanel actionPanel = new MJPanel(new GridLayout(0, 1, 0, 8));
        // The four move buttons start disabled; the selection listener enables them once a row is
        // selected.
        actionPanel.add(fToTop);
        actionPanel.add(fUp);
        actionPanel.add(fDown);
        actionPanel.add(fToBottom);


        // remove button
        fRemove = new MJButton();
        MJPanel removePanel = new MJPanel(new GridLayout(0, 1, 0, 8));
        removePanel.setBorder(new EmptyBorder(8, 8, 18, 8));
        removePanel.add(fRemove);


        // bottom button bar
        MJPanel buttonBarPanel = new MJPanel();
        buttonBarPanel.setLayout(new BoxLayout(buttonBarPanel, BoxLayout.X_AXIS));
        buttonBarPanel.setBorder(new EmptyBorder(4, 8, 8, 8));


        // Save, Close, Default and Help start enabled. Revert stays off until recordlistChanged
        // finds the model differs from the original path.
        fSave = createActionButton("button.save", "Save", true);
        MJButton closeButton = createActionButton("button.close", "Close", true);
        fRevert = createActionButton("button.revert", "Revert", false);
        MJButton restoreDefaultButton = createActionButton("button.default", "Default", true);
        MJButton helpButton = createActionButton("button.help", "Help", true);

        buttonBarPanel.add(fSave);
        buttonBarPanel.add(Box.createRigidArea(springSize));
        buttonBarPanel.add(closeButton);
        buttonBarPanel.add(Box.createRigidArea(springSize));
        buttonBarPanel.add(fRevert);
        buttonBarPanel.add(Box.createRigidArea(springSize));
        buttonBarPanel.add(restoreDefaultButton);
        buttonBarPanel.add(Box.createRigidArea(springSize));
        buttonBarPanel.add(Box.createHorizontalGlue());
        buttonBarPanel.add(helpButton);


        // center panel for side buttons
        MJPanel ap = new MJPanel(new MJCenterLayout(0, 6, 0, 6));
        MJPanel mp = new MJPanel(new MJCenterLayout(0, 6, 0, 6));
        MJPanel rp = new MJPanel(new MJCenterLayout(0, 6, 0, 6));
        MJLabel labelPad = new MJLabel(" ");


        ap.add(addPanel);
        mp.add(actionPanel);
        rp.add(removePanel);

        MJPanel centerPanel = new MJPanel(new BorderLayout());
        MJPanel leftPanel = new MJPanel(new BorderLayout());

        centerPanel.add(ap, BorderLayout.NORTH);
        centerPanel.add(mp, BorderLayout.CENTER);
        centerPanel.add(rp, BorderLayout.SOUTH);

        leftPanel.add(labelPad, BorderLayout.NORTH);
        leftPanel.add(centerPanel, BorderLayout.CENTER);

        // list panel
        MJPanel listPanel = new MJPanel();
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        // The model is created after the buttons exist and gets the static confirmation flag
        // before the list is built on it.
        fPathModel = new PathModel();
        fPathModel.setShowConfirm(sShowConfirmations);
        fRecordlistList = new PathList(fPathModel);
        fRecordlistList.setName("Path RecordlistList");
        fRecordlistList.getAccessibleContext().setAccessibleName(fRes.getString("label.list"));
        listPanel.add(new MJScrollPane(fRecordlistList));
        listPanel.add(Box.createRigidArea(springSize));
        listPanel.setBorder(BorderFactory.createTitledBorder(new EmptyBorder(0, 0, 0, 3), fRes.getString("label.list")));

        // The Remove button runs the list's own action at index 20, not a command through
        // fActionListener. Text, tooltip and enabled state are set after setAction because
        // setAction copies those properties from the action.
        fRemove.setAction(fRecordlistList.getAction(20));
        fRemove.setText(fRes.getString("button.remove"));
        fRemove.setToolTipText(null);
        fRemove.setEnabled(false);
        fRemove.setName("Remove");
        fRemove.getAccessibleContext().setAccessibleName(fRes.getString("button.remove"));

        // put everything together
        Container cp = fFrame.getContentPane();
        cp.add(topPanel, BorderLayout.NORTH);
        cp.add(leftPanel, BorderLayout.WEST);
        cp.add(listPanel, BorderLayout.CENTER);
        cp.add(buttonBarPanel, BorderLayout.SOUTH);

        // Ok, register the preference listener and pass in our default font
        fPrefsListener = new PathBrowserPrefsListener();
        // The same listener object is also registered for the two color keys below; its
        // prefChanged acts only on those color keys.
        Prefs.addListener(fPrefsListener, "UseDesktopFont");
        fFontListener = new PathBrowserFontListener();
        // The list font follows the desktop font setting for the title looked up in the desktop
        // resource bundle. The current font is applied at once, and later changes arrive through
        // fFontListener.
        String title = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop").getString("title.CurrentDirectory");
        FontPrefs.addFontListener(title, fFontListener);
        setPathBrowserFont(FontPrefs.getFontForComponent(title));

        // color stuff
        ColorPrefs.addColorListener("ColorsText", fPrefsListener);
        ColorPrefs.addColorListener("ColorsBackground", fPrefsListener);
        setPathBrowserColors();

        // popup menu stuff
        pathBrowserListPopupMenu();

        // recordlistlist listeners
        fListSelectionListener = new PathBrowserListSelectionListener();
        // Added before setSelectedIndex(0), so the initial selection already runs valueChanged.
        // With the first row selected, Top and Up stay disabled.
        fRecordlistList.addListSelectionListener(fListSelectionListener);

        // select top element in recordlistlist
        fRecordlistList.setSelectedIndex(0);

        // get refresh or dirty count changes from the path model
        fPathModel.addRecordlistListener(this);
        // Model events arrive with the model as source and are handled by that listener's first
        // branch: cursor, Save state and warnings.
        fPathModel.addActionListener(new PathBrowserActionListener());

        // Shown only after all listeners are wired, so no early model or selection event is
        // missed.
        fFrame.setVisible(true);
    }

  
    /**
     * Labels the button from the resource key and uses whichAction as both action command and
     * component name. fActionListener dispatches on that command string.
     */
    private MJButton createActionButton(String whichButton, String whichAction, boolean enable){

        MJButton b = new MJButton(fRes.getString(whichButton));
        b.addActionListener(fActionListener);
        b.setActionCommand(whichAction);
        b.setEnabled(enable);
        b.setName(whichAction);
        b.getAccessibleContext().setAccessibleName(fRes.getString(whichButton));
        return b;
    }

    /* **************************************************************************
     *
     * Actions for Add, Remove, Top, Up, Down, Bottom, Save, Close
     *
     */

 
    private static class PathList extends RecordlistList {

        PathList(IRecordlistModel model){
            super(model);
        }

        /**
         * Overriding this protected method in this package lets PathBrowser's static
         * prepSelectionTrackerForCreate call it from the outer class.
         */
        protected void prepSelectionTrackerForCreate(){
            super.prepSelectionTrackerForCreate();          
        }

        /**
         * Empty body, so select-all requests on the list have no effect.
         */
        public void selectAll(){

        }

    }




    /**
     * One instance serves the buttons and popup items; a second one is registered on the model.
     * Commands are matched by string in a fixed order.
     */
    private class PathBrowserActionListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {

            String cmd = evt.getActionCommand();

            // Events without a command are ignored.
            if (cmd == null)
                return;
            else {
                // Events from the model end here, whether or not their command matches, so they
                // never reach the user-command chain below.
                if (evt.getSource() == fPathModel){
                    if (cmd.equals("BUSY_CURSOR")) setBusyCursor(true);
                    else if (cmd.equals("FREE_CURSOR")) setBusyCursor(false);
                    else if (cmd.equals("DISABLE_SAVE")) setSaveButtonEnabled(false);
                    else if (cmd.equals("CHANGE_NOTIFICATION_WARNING")) {
                        PathUtils.showChangeNotificationDialog(fFrame, 2);
                    }

                    return;
                }
                // Add and AddSubs pass this listener to the folder chooser, and the chosen folder
                // comes back as a command. An unmatched command that contains '/', '\\' or ':' is
                // taken as such a path: for example, "C:\work" contains ':' and goes to addPath
                // after FileUtils.toJavaPath. Other unmatched words are ignored.
                if (cmd.equals("Add")){
                    fAddRecursive = false;
                    MJFolderChooser.browseForFolder(fFrame, fRes.getString("dialog.add.title"), this);
                } else if (cmd.equals("AddSubs")) {
                    fAddRecursive = true;
                    MJFolderChooser.browseForFolder(fFrame, fRes.getString("dialog.addsubs.title"), this);
                } else if (cmd.equals("Top")) {
                    // The move commands set a busy cursor that stays until recordlistChanged
                    // clears it when the model reports the change.
                    setBusyCursor(true);
                    fPathModel.prepend();
                } else if (cmd.equals("Up")) {
                    setBusyCursor(true);
                    fPathModel.promote();
                } else if (cmd.equals("Down")) {
                    setBusyCursor(true);
                    fPathModel.demote();
                } else if (cmd.equals("Bottom")) {
                    setBusyCursor(true);
                    fPathModel.append();
                } else if (cmd.equals("Save")){
                    fPathModel.saveAs(null);
                } else if (cmd.equals("Close")) {
                    closePathBrowser();
                } else if (cmd.equals("Revert")) {
                    setBusyCursor(true);
                    fPathModel.revertAllChanges();
                } else if (cmd.equals("Default")) {
                    setBusyCursor(true);
                    fPathModel.restoreDefaultPath();
                } else if (cmd.equals("Help")){
                    MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlabenvironment_pathbrowser");
                }else if (cmd.indexOf('/') != -1 || cmd.indexOf('\\') != -1 || cmd.indexOf(':') != -1){
                    //it's probably a path added from the folder chooser.
                    addPath(FileUtils.toJavaPath(cmd));
                }
            }
        }



    }

    /* **************************************************************************
     *
     * Listener that notices changes in the list contents so it can enable the
     * revert and save buttons.
     */

    public void recordlistChanged(RecordlistModelEvent evt) {
        // Called by the model on list changes. Revert is enabled only while the model differs from
        // the original path, and Save is enabled on every change. The null check covers events
        // after reallyClose has cleared the model.
        if (fPathModel != null) {
            fRevert.setEnabled(!fPathModel.isOriginalPath());
            setSaveButtonEnabled(true);
            setBusyCursor(false);

        } 
    }

    /* **************************************************************************
     *
     * Listener that notices when the selection in the recordlistlist has changed so we
     * can enable fields and buttons appropriately
     */

    private class PathBrowserListSelectionListener implements ListSelectionListener {
        /**
         * Remove is enabled on every selection change. Top and Up are disabled when the first row
         * is among the selected rows, and Down and Bottom when the last row is. Example: with 5
         * records and rows 2 and 4 selected, index 4 equals count-1, so Down and Bottom turn off
         * while Top and Up stay on.
         */
        public void valueChanged(ListSelectionEvent evt){
            fRemove.setEnabled(true);
            fToTop.setEnabled(!fRecordlistList.isSelectedIndex(0));
            fUp.setEnabled(!fRecordlistList.isSelectedIndex(0));
            fDown.setEnabled(!fRecordlistList.isSelectedIndex(fRecordlistList.getRecordCount()-1));
            fToBottom.setEnabled(!fRecordlistList.isSelectedIndex(fRecordlistList.getRecordCount()-1));
        }
    }

    /* **************************************************************************
     *
     * Popup menu work
     */


    private void pathBrowserListPopupMenu() {
        // Builds a context menu with the same commands as the side buttons. The move items share
        // fActionListener, and the Remove item shares list action 20 with fRemove.
        final JPopupMenu popup;

        //Create the popup menu.
        popup = new MJPopupMenu();

        // top
        fToTopMenuItem = new MJMenuItem(fRes.getString("button.top"));
        fToTopMenuItem.addActionListener(fActionListener);
        fToTopMenuItem.getAccessibleContext().setAccessibleName(fRes.getString("button.top"));
        fToTopMenuItem.setActionCommand("Top");


        // up
        fUpMenuItem = new MJMenuItem(fRes.getString("button.up"));
        fUpMenuItem.addActionListener(fActionListener);
        fUpMenuItem.getAccessibleContext().setAccessibleName(fRes.getString("button.up"));
        fUpMenuItem.setActionCommand("Up");

        // down
        fDownMenuItem = new MJMenuItem(fRes.getString("button.down"));
        fDownMenuItem.addActionListener(fActionListener);
        fDownMenuItem.getAccessibleContext().setAccessibleName(fRes.getString("button.down"));
        fDownMenuItem.setActionCommand("Down");

        // bottom
        fToBottomMenuItem = new MJMenuItem(fRes.getString("button.bottom"));
        fToBottomMenuItem.addActionListener(fActionListener);
        fToBottomMenuItem.getAccessibleContext().setAccessibleName(fRes.getString("button.bottom"));
        fToBottomMenuItem.setActionCommand("Bottom");

        // remove

        fRemoveMenuItem = new MJMenuItem();
        fRemoveMenuItem.setAction(fRecordlistList.getAction(20));
        fRemoveMenuItem.getAccessibleContext().setAccessibleName(fRes.getString("button.remove"));
        fRemoveMenuItem.setText(fRes.getString("button.remove"));


        popup.add(fToTopMenuItem);
        popup.add(fUpMenuItem);
        popup.add(fDownMenuItem);
        popup.add(fToBottomMenuItem);
        popup.addSeparator();
        popup.add(fRemoveMenuItem);

        // Kept in a field so reallyClose can detach it from the list and clear it.
        fPopupListener = new PopupListener(popup);
        fRecordlistList.addMouseListener(fPopupListener);
    }

    private class PopupListener extends MouseAdapter {

        private JPopupMenu iPopup;

        PopupListener(JPopupMenu aPopup){

            iPopup = aPopup;

        }


        public void mousePressed(MouseEvent e)
        {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            showPopup(e);
        }

        private void showPopup(MouseEvent e)
        {

            // Checked on both press and release because platforms raise the popup trigger on
            // different ones. Item states are recomputed from the selection each time, using the
            // same first-row and last-row rule as the selection listener.
            if (e.isPopupTrigger())
            {

                fToTopMenuItem.setEnabled(!fRecordlistList.isSelectedIndex(0));
                fUpMenuItem.setEnabled(!fRecordlistList.isSelectedIndex(0));
                fDownMenuItem.setEnabled(!fRecordlistList.isSelectedIndex(fRecordlistList.getRecordCount()-1));
                fToBottomMenuItem.setEnabled(!fRecordlistList.isSelectedIndex(fRecordlistList.getRecordCount()-1));
                iPopup.show(e.getComponent(), e.getX(), e.getY());
                // Consumed so other mouse listeners on the list do not also act on the trigger
                // event.
                e.consume();
            } else if (e.getModifiers() == MouseEvent.BUTTON1_MASK &&
                iPopup.isShowing()) {
                // Reached only when the event is not a popup trigger, its modifiers are exactly
                // the left button and the menu is showing; the menu is hidden.
                iPopup.setVisible(false);
            }
        }

        /**
         * Empties the menu and drops the reference. reallyClose calls it after removing this
         * listener from the list.
         */
        void cleanup(){
            iPopup.removeAll();
            iPopup = null;
        }
    }

    /**
     * Callable from any thread. Off the event dispatch thread, it posts a CursorHandler that calls
     * back into this method on that thread. It then sets the wait or default cursor on both the
     * frame and the list.
     */
    private void setBusyCursor(boolean aValue) {
        if (!SwingUtilities.isEventDispatchThread())
            SwingUtilities.invokeLater(new CursorHandler(aValue));
        else {
            final Cursor cursor = (aValue ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) :
                                          Cursor.getDefaultCursor());

            fFrame.setCursor(cursor);
            fRecordlistList.setCursor(cursor);
        }
    }


    private class CursorHandler  implements Runnable {
        CursorHandler(boolean busy){
            this.fBusy = busy;
        }
        public void run() {
            setBusyCursor(fBusy);
        }
        private boolean fBusy;
    }

  
    /**
     * Always deferred with invokeLater, even on the event dispatch thread, so requests from
     * DISABLE_SAVE and recordlistChanged take effect in the order they were posted.
     */
    private void setSaveButtonEnabled(final boolean aValue){
        SwingUtilities.invokeLater(new SaveButtonSetter(aValue));
    }

  
    private class SaveButtonSetter implements Runnable {

        SaveButtonSetter(boolean aValue){
            iEnableSave = aValue;
        }

        public void run() {
            fSave.setEnabled(iEnableSave);
        }

        private boolean iEnableSave;
    }



    /* ***************************************************************************
     *
     * These methods are used by the file chooser for adding files to
     * the list
     *
     */


    private void addPath(String aPath) {
        // Wraps the single folder in a one-element array for the model's array-taking prepend
        // methods. The new entry goes to the front of the path, recursively if fAddRecursive was
        // set by AddSubs.
        String [] newPath = { aPath };

        setBusyCursor(true);

        if (fAddRecursive)
            fPathModel.prependRecursively(newPath);
        else
            fPathModel.prepend(newPath);
    }



    /**
     * These static helpers go through sThis and its fields, so they fail with a
     * NullPointerException when no browser is open.
     */
    static int[] getPathSelectedIndices(){
        return sThis.fRecordlistList.getSelectedIndices();
    }

    static void prepSelectionTrackerForCreate(){
        sThis.fRecordlistList.prepSelectionTrackerForCreate();
    }

    /**
     * Also fails once reallyClose has set sThis to null.
     */
    public static MJFrame getFrame(){
        return sThis.fFrame;
    }

    /* ***************************************************************************
     *
     * These classes are resposible for changing the list fonts when the user
     * modifies the default font in preferences
     */

    private class PathBrowserFontListener implements FontListener {
        public void fontChanged (Font aFont) {
            setPathBrowserFont(aFont);
        }
    }

    /**
     * The null check makes font events do nothing when no list is present.
     */
    private void setPathBrowserFont(Font aFont){
        if (fRecordlistList != null)
            fRecordlistList.setFont(aFont);
    }

    /** ********************************************************************************
     *
     * When a user changes preferences in Desktop, this Listener will be notified
     */
    private class PathBrowserPrefsListener implements PrefListener {
        /**
         * Only the two color keys act; any other key, such as UseDesktopFont, does nothing.
         */
        public void prefChanged(PrefEvent evt){
            if (evt.getPrefKey().equals("ColorsText"))
                setPathBrowserFgColor();

            else if (evt.getPrefKey().equals("ColorsBackground"))
                setPathBrowserBgColor();
        }
    }

    /** ********************************************************************************
     *
     * Set the list colors
     */
    private void setPathBrowserColors(){
        setPathBrowserBgColor();
        setPathBrowserFgColor();
    }

    /** ********************************************************************************
     *
     * Set the list foreground to the desktop text color
     */
    private void setPathBrowserFgColor(){

        // No null check: this relies on the list existing, as it does from construction until
        // reallyClose.
        fRecordlistList.setForeground(ColorPrefs.getTextColor());
    }

    /** ********************************************************************************
     *
     * Set the list background to the desktop background color
     */
    private void setPathBrowserBgColor(){
        fRecordlistList.setBackground(ColorPrefs.getBackgroundColor());
    }


    /** ********************************************************************************
     *
     * Closing the window works by saving the window position to the preferences and
     * then releasing everything. If the user tries to close the PathBrowser window in
     * any manner (i.e. the close button on the window or the close button on the GUI)
     * then this routine will be called. When called, this routine decides whether or not
     * to prompt the user about saving first, and if so creates a one-time listener to
     * respond to update the saved status of the model. Either way the real close proceeds
     * from there.
     */
    private void closePathBrowser() {
        // The prompt appears only when Save is enabled, the model's refresh count is above 1 and
        // confirmations are on; the && chain stops before the dialog when an earlier test fails.
        // On Yes, closing waits for the save, and ClosingChangeListener calls reallyClose when the
        // model signals. On No or a dismissed dialog, the window closes without saving.
        if (fSave.isEnabled() &&
            fPathModel.getRefreshCount() > 1 && sShowConfirmations &&
            MJOptionPane.showConfirmDialog(fFrame,
                fRes.getString("dialog.save.message"),
                fRes.getString("dialog.save.title"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.YES_OPTION) {

            fPathModel.saveAs(null, new ClosingChangeListener());

        } else {
            reallyClose();
        }
    }

    /**
     * Updates the static flag and pushes it into the open model, if one exists, so the next
     * construction and the current model agree.
     */
    private static void setShowConfirmationDialogs(boolean aValue){
        sShowConfirmations = aValue;

        if (sThis != null)
            sThis.fPathModel.setShowConfirm(aValue);
    }

    private static boolean getShowConfirmationDialogs(){
        return sShowConfirmations;
    }

    /**
     * Bounds are saved first, while the frame still exists. The list and model references and
     * sThis are cleared last, so the next getPathBrowser call builds a fresh window.
     */
    void reallyClose() {
        // The PathBrowser is a singleton and so we must cleanup after it is closed to avoid
        // memory leaks

        // Save the window position to the preferences
        Prefs.setRectanglePref(PATHBROWSER_WINDOWBOUNDS, fFrame.getBounds());

        // Remove listeners and release
        fPathModel.removeAllListeners();
        // Removed so no further window event can re-enter closePathBrowser during teardown.
        fFrame.removeWindowListener(fWindowListener);
        fWindowListener = null;

        FontPrefs.removeFontListener("Current Directory", fFontListener);
        fFontListener = null;

        Prefs.removeListener(fPrefsListener, "UseDesktopFont");

        ColorPrefs.removeColorListener("ColorsText", fPrefsListener);
        ColorPrefs.removeColorListener("ColorsBackground", fPrefsListener);

        fPrefsListener = null;

        fActionListener = null;

        fFrame.getContentPane().removeAll();
        fFrame.dispose();
        fFrame = null;

        fRecordlistList.removeListSelectionListener(fListSelectionListener);
        fRecordlistList.removeMouseListener(fPopupListener);
        // Runs after the mouse listener is removed, so the popup can no longer be shown once its
        // items are gone.
        fPopupListener.cleanup();
        fListSelectionListener = null;
        fPopupListener = null;

        // Detaching the list action from the button and menu item releases their link to the list
        // before the list reference is dropped.
        fRemove.setAction(null);
        fRemoveMenuItem.setAction(null);

        fRecordlistList = null;
        fPathModel = null;
        sThis = null;
    }

    /**
     * Passed to saveAs in closePathBrowser. Its stateChanged finishes the close once the model
     * signals.
     */
    private class ClosingChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent anEvent) {
            reallyClose();
        }
    }

}
