/*
 * Builds and runs a single window for editing an ordered list of directories held in a PathModel:
 * adding a folder (optionally with its subfolders), moving entries to the top, up, down or to the
 * bottom, removing, saving, reverting and restoring the default. The static sThis holds the one
 * open instance, so getPathBrowser either brings that window forward or constructs a new one.
 * Buttons, popup menu items and the folder chooser send action commands to
 * PathBrowserActionListener, which calls PathList helpers that forward to the model. The model
 * reports back through recordlistChanged and through its own action commands, which drive the busy
 * cursor and the Save button. Closing always goes through closePathBrowser, which may ask to save
 * and defer reallyClose until the save finishes; reallyClose stores the window bounds, detaches
 * listeners and clears sThis.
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
import java.awt.event.InputEvent;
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
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PathBrowser implements IRecordlistListener
{
    /**
     * Assigned at the start of the constructor and cleared as the last step of reallyClose; the
     * static getFrame and getPathSelectedIndices dereference it, so they need an open window.
     */
    private static PathBrowser sThis; //valid only when PathBrowser window is open

    private PathModel fPathModel = null;
    private MJButton fToTop, fUp, fDown, fToBottom, fRemove, fSave, fRevert;
    private JMenuItem fToTopMenuItem, fUpMenuItem, fDownMenuItem, fToBottomMenuItem, fRemoveMenuItem;
    /**
     * Set by the Add or AddSubs command before the folder chooser opens, and read in addPath when
     * the chosen folder comes back; volatile so a write on one thread is seen by a read on
     * another.
     */
    private volatile boolean fAddRecursive; // written/read by various threads
    /**
     * Static, so the setting outlives a closed window; each new PathModel receives it in the
     * constructor, and setShowConfirmationDialogs also pushes it into the live model.
     */
    private static boolean sShowConfirmations = true; // whether to ask before closing with unsaved changes

    private MJFrame fFrame;
    private PathList fPathList;
    private PathBrowserActionListener fActionListener;
    private PathBrowserPrefsListener fPrefsListener;
    private PathBrowserFontListener fFontListener;
    private WindowListener fWindowListener;
    private ListSelectionListener fListSelectionListener;
    private PopupListener fPopupListener;

    /**
     * Preference key under which reallyClose stores the frame bounds and the constructor reads
     * them back.
     */
    private final static String PATHBROWSER_WINDOWBOUNDS = "PathBrowserWindowBounds";

    private static ResourceBundle fRes = java.util.ResourceBundle.getBundle("com.mathworks.mlwidgets.path.resources.RES_PathBrowser");

    /**
     * Reuses the open instance after raising its frame; otherwise the constructor registers the
     * new instance in sThis and shows the window before returning.
     */
    static PathBrowser getPathBrowser()
    {
        PathBrowser pb = null;
        if( sThis != null )
        {
            getFrame().toFront();
            pb = sThis;
        }
        else
        {
            pb = new PathBrowser();
        }
        return pb;
    }
    
    private PathBrowser()
    {
        // Registered first, so sThis already points at this instance while the rest of the window
        // is built.
        sThis = this;
        
        fFrame = new MJFrame(fRes.getString("pathbrowser.title"));
        // The window system's close request does nothing by itself; windowClosing routes it to
        // closePathBrowser, which may prompt and postpone disposal until a save completes.
        fFrame.setDefaultCloseOperation(MJFrame.DO_NOTHING_ON_CLOSE);
        fFrame.setName("Path Browser");
        fFrame.getAccessibleContext().setAccessibleName(fRes.getString("pathbrowser.title"));

        Rectangle fDefaultBounds = new Rectangle(50, 50, 500, 400);
        // Falls back to 50,50,500,400 when no bounds were saved yet.
        Rectangle fBounds = Prefs.getRectanglePref(PATHBROWSER_WINDOWBOUNDS, fDefaultBounds);

        Rectangle screenRect = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        // Saved bounds are trusted for location only if they overlap the screen; e.g. bounds saved
        // at x=3000 on a 1920x1080 screen do not intersect, so the frame moves to 50,50 while
        // keeping the saved size.
        if (fBounds.intersects(screenRect))
            fFrame.setLocation(fBounds.getLocation());
        else
            fFrame.setLocation(50, 50);

        fFrame.setSize(fBounds.getSize());

        fWindowListener = new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                closePathBrowser();
            }
        };
        fFrame.addWindowListener(fWindowListener);
        
        //define the command button panel (all the buttons)
        fActionListener = new PathBrowserActionListener();
        // Shared 8x8 gap placed between the bottom-row buttons and below the list.
        Dimension smallSpace = new Dimension(8,8);
        MJPanel dpanel = new MJPanel();
        dpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        dpanel.setBorder(new EmptyBorder(6,6,8,0));
        MJLabel immediateLabel = new MJLabel(fRes.getString("label.immediate"));
        immediateLabel.setName("ImmediateLabel");
        immediateLabel.getAccessibleContext().setAccessibleName(fRes.getString("label.immediate"));
        dpanel.add(immediateLabel);
        MJButton add = new MJButton(fRes.getString("button.add"));
        add.setEnabled(true);
        add.addActionListener(fActionListener);
        add.setActionCommand("Add");
        add.setName("Add");
        add.getAccessibleContext().setAccessibleName(fRes.getString("button.add"));
        MJButton addSubs = new MJButton(fRes.getString("button.addsubs"));
        addSubs.setEnabled(true);
        addSubs.addActionListener(fActionListener);
        addSubs.setActionCommand("AddSubs");
        addSubs.setName("AddSubs");
        addSubs.getAccessibleContext().setAccessibleName(fRes.getString("button.addsubs"));
        // Zero rows and one column lets the grid grow to any number of rows, giving every button
        // the same width with 8 pixels between rows.
        MJPanel topPanel = new MJPanel(new GridLayout(0,1,0,8));
        topPanel.setBorder(new EmptyBorder(5,5,8,5));
        topPanel.add(add);
        topPanel.add(addSubs);
        // The move buttons start disabled; the selection listener enables them once
        // setSelectedIndex runs near the end of the constructor.
        fToTop = createActionButton("button.top", "Top", false);
        fUp = createActionButton("button.up", "Up", false);
        fDown = createActionButton("button.down", "Down", false);
        fToBottom = createActionButton("button.bottom", "Bottom", false);
        MJPanel midPanel = new MJPanel(new GridLayout(0,1,0,8));
        midPanel.add(fToTop);
        midPanel.add(fUp);
        midPanel.add(fDown);
        midPanel.add(fToBottom);
        // Left empty here because its action comes from fPathList, which is created further down.
        fRemove = new MJButton();
        MJPanel bottomPanelBrowser = new MJPanel(new GridLayout(0,1,0,8));
        bottomPanelBrowser.setBorder(new EmptyBorder(8,8,18,8));
        bottomPanelBrowser.add(fRemove);
        MJPanel buttonPanel = new MJPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(new EmptyBorder(4,8,8,8));
        // Save starts enabled while Revert starts disabled; recordlistChanged enables Revert only
        // once the path differs from the original.
        fSave = createActionButton("button.save", "Save", true);
        MJButton close = createActionButton("button.close", "Close", true);
        fRevert = createActionButton("button.revert", "Revert", false);
        MJButton restore = createActionButton("button.default", "Default", true);
        MJButton help = createActionButton("button.help", "Help", true);
        buttonPanel.add(fSave);
        buttonPanel.add(Box.createRigidArea(smallSpace));
        buttonPanel.add(close);
        buttonPanel.add(Box.createRigidArea(smallSpace));
        buttonPanel.add(fRevert);
        buttonPanel.add(Box.createRigidArea(smallSpace));
        buttonPanel.add(restore);
        buttonPanel.add(Box.createRigidArea(smallSpace));
        // Glue takes up the remaining width, pushing Help to the right edge.
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(help);
        
        //define placement of the command button panel within the browser window by combining a BorderLayout panel and sub-panels        
        MJPanel upperbuttonPanel = new MJPanel(new MJCenterLayout(0,6,0,6));
        MJPanel middlebuttonPanel = new MJPanel(new MJCenterLayout(0,6,0,6));
        MJPanel lowerbuttonPanel = new MJPanel(new MJCenterLayout(0,6,0,6));
        MJLabel spacer = new MJLabel(" ");
        upperbuttonPanel.add(topPanel);
        middlebuttonPanel.add(midPanel);
        lowerbuttonPanel.add(bottomPanelBrowser);
        MJPanel northPanelBrowser = new MJPanel(new BorderLayout());
        MJPanel mainbuttonPanelBrowser = new MJPanel(new BorderLayout());
        mainbuttonPanelBrowser.add(upperbuttonPanel, BorderLayout.NORTH);
        mainbuttonPanelBrowser.add(middlebuttonPanel, BorderLayout.CENTER);
        mainbuttonPanelBrowser.add(lowerbuttonPanel, BorderLayout.SOUTH);
        northPanelBrowser.add(spacer, BorderLayout.NORTH);
        northPanelBrowser.add(mainbuttonPanelBrowser, BorderLayout.CENTER);
        
        //define placement of the PathList (the actual list of directories on the path) within the browser window
        MJPanel centerPanel = new MJPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        fPathModel = new PathModel(); //Note: use of PathModel local to PathBrowser allows multiple instances of PathModel, if necessary
        // The static confirmation flag is applied before the list is built on the model.
        fPathModel.setShowConfirm(sShowConfirmations);
        fPathList = new PathList(fPathModel);
        fPathList.setName("Path RecordlistList");
        fPathList.getAccessibleContext().setAccessibleName(fRes.getString("label.list"));
        MJScrollPane pane = new MJScrollPane(fPathList);
        centerPanel.add(pane);
        centerPanel.add(Box.createRigidArea(smallSpace));
        centerPanel.setBorder(BorderFactory.createTitledBorder(new EmptyBorder(0, 0, 0, 3), fRes.getString("label.list")));
        
        // The remove action belongs to the list itself, so clicking runs the list's own removal;
        // text, tooltip and enabled state are set afterwards because setAction replaces them with
        // the action's properties.
        fRemove.setAction(fPathList.getAction(20));
        fRemove.setText(fRes.getString("button.remove"));
        fRemove.setToolTipText(null);
        fRemove.setEnabled(false);
        fRemove.setName("Remove");
        fRemove.getAccessibleContext().setAccessibleName(fRes.getString("button.remove"));
        Container contentPane = fFrame.getContentPane();
        
        //need to define additional panels, combine by adding to the JFrame's contentPane
        contentPane.add(dpanel, BorderLayout.NORTH);
        contentPane.add(northPanelBrowser, BorderLayout.WEST);
        contentPane.add(centerPanel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        
        //handle font, font prefs, color, and color prefs
        fPrefsListener = new PathBrowserPrefsListener();
        Prefs.addListener(fPrefsListener, "UseDesktopFont");
        fFontListener = new PathBrowserFontListener();
        // The list follows the font chosen for the Current Directory component, looked up by its
        // localized title from the desktop resource bundle; the font listener keeps it in step
        // with later changes.
        String currentDirectoryTitle = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop").getString("title.CurrentDirectory");
        FontPrefs.addFontListener(currentDirectoryTitle, fFontListener);
        Font pathBrowserFont = FontPrefs.getFontForComponent(currentDirectoryTitle);
        setPathBrowserFont(pathBrowserFont);
        // The same prefs listener is registered for both color keys; prefChanged tells them apart
        // by key.
        ColorPrefs.addColorListener("ColorsText", fPrefsListener);
        ColorPrefs.addColorListener("ColorsBackground", fPrefsListener);
        setPathBrowserColors();
        
        //Handle popup behavior, including context menus
        pathBrowserListPopupMenu();
        
        //handle ListSelectionListener instantiation and then add it
        fListSelectionListener = new PathBrowserListSelectionListener();
        fPathList.addListSelectionListener(fListSelectionListener);
        fPathList.setSelectedIndex(0); //Top is initial selection
        
        // The model reports content changes to recordlistChanged, and its own action commands go
        // to a separate listener instance that recognizes them by source equal to fPathModel.
        fPathModel.addRecordlistListener(this);
        fPathModel.addActionListener(new PathBrowserActionListener());
        // Shown only after every component and listener is in place.
        fFrame.setVisible(true);
    }
    
    /**
     * Buttons built here share fActionListener and use the action command as their component name,
     * so the command string is what actionPerformed compares against.
     */
    private MJButton createActionButton(String textKey, String actionCommand, boolean enabled)
    {
        MJButton b = new MJButton(fRes.getString(textKey));
        b.addActionListener(fActionListener);
        b.setActionCommand(actionCommand);
        b.setEnabled(enabled);
        b.setName(actionCommand);
        b.getAccessibleContext().setAccessibleName(fRes.getString(textKey));
        return b;
    }

    /**
     * A RecordlistList with selectAll() overridden to do nothing.
     */
    private static class PathList extends RecordlistList
    {
        /**
         * Kept next to the inherited model so the helpers below can call PathModel methods
         * directly.
         */
        private PathModel iPathModel;

        PathList(PathModel recordModel)
        {
            super(recordModel);
            iPathModel = recordModel;
        }
        
        public void selectAll()
        {
        }
        
        private void prependSelection()
        {
            // Moves the selected entries to the front by handing their directory strings to
            // prepend; Up and Down pass row indices instead.
            iPathModel.prepend(getSelectedDirs());
        }
        
        private void prepend(String[] dirs)
        {
            // Runs before adding new directories, as in prependRecursively; the helpers that only
            // move existing entries do not call it.
            prepSelectionTrackerForCreate();
            iPathModel.prepend(dirs);
        }

        private void prependRecursively(String[] dirs)
        {
            prepSelectionTrackerForCreate();
            iPathModel.prependRecursively(dirs);
        }
        
        private void appendSelection()
        {
            iPathModel.append(getSelectedDirs());
        }
        
        private void promoteSelection()
        {
            iPathModel.promote(getSelectedIndices());
        }
                
        private void demoteSelection()
        {
            iPathModel.demote(getSelectedIndices());
        }
          
        private void revertAllChanges()
        {
            iPathModel.revertAllChanges();
        }
        
        private void save()
        {
            iPathModel.saveAs(null);
        }

        private void save(ChangeListener changeListener)
        {
            // Hands the listener to the model so the caller learns when saving ends;
            // closePathBrowser relies on this to close only after the save.
            iPathModel.saveAs(null, changeListener);
        }
          
        private void restoreDefault()
        {
            iPathModel.restoreDefaultPath();
        }
        
        /**
         * Copies the selected values into a String array in the order getSelectedValues returns
         * them, casting each one; an empty selection yields an empty array.
         */
        private String[] getSelectedDirs()
        {
            String[] selDirs = null;
            Object[] dirObjs = getSelectedValues();
            selDirs = new String[dirObjs.length];
            for( int i=0; i<dirObjs.length; i++ )
            {
                selDirs[i] = (String)dirObjs[i];
            }
            return selDirs;
        }
    }
    
    private class PathBrowserActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Commands come either from the model or from buttons, menu items and the folder
            // chooser.
            String actionCmd = e.getActionCommand();
            if( actionCmd == null )
            {
                //bad situation if actionCmd is null
                return;
            }
            
            // Model commands are handled here and return early, so they never reach the button
            // branches below.
            if( e.getSource() == fPathModel )
            {
                if( actionCmd.equals("BUSY_CURSOR") )
                {
                    setBusyCursor(true);
                }
                else if( actionCmd.equals("FREE_CURSOR") )
                {
                    setBusyCursor(false);
                }
                else if( actionCmd.equals("DISABLE_SAVE") )
                {
                    setSaveButtonEnabled(false);
                }
                else if( actionCmd.equals("CHANGE_NOTIFICATION_WARNING") )
                {
                    PathUtils.showChangeNotificationDialog(fFrame, 2);
                }
                return;
            }
            
            if( actionCmd.equals("Add") )
            {
                // The flag is set before the chooser opens because the chooser reports the chosen
                // folder back to this same listener later, handled by the last branch.
                fAddRecursive = false;
                MJFolderChooser.browseForFolder(fFrame, fRes.getString("dialog.add.title"), this);
            }
            else if( actionCmd.equals("AddSubs") )
            {
                fAddRecursive = true;
                MJFolderChooser.browseForFolder(fFrame, fRes.getString("dialog.addsubs.title"), this);
            }
            else if( actionCmd.equals("Top") )
            {
                // Each model-changing command sets the busy cursor first; recordlistChanged or a
                // FREE_CURSOR command from the model clears it.
                setBusyCursor(true);
                fPathList.prependSelection();
            }
            else if( actionCmd.equals("Up") )
            {
                setBusyCursor(true);
                fPathList.promoteSelection();
            }
            else if( actionCmd.equals("Down") )
            {
                setBusyCursor(true);
                fPathList.demoteSelection();
            }
            else if( actionCmd.equals("Bottom") )
            {
                setBusyCursor(true);
                fPathList.appendSelection();
            }
            else if( actionCmd.equals("Save") )
            {
                fPathList.save();
            }
            else if( actionCmd.equals("Close") )
            {
                closePathBrowser();
            }
            else if( actionCmd.equals("Revert") )
            {
                setBusyCursor(true);
                fPathList.revertAllChanges();
            }
            else if( actionCmd.equals("Default") )
            {
                setBusyCursor(true);
                fPathList.restoreDefault();
            }
            else if( actionCmd.equals("Help") )
            {
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlabenvironment_pathbrowser");
            }
            else if( actionCmd.indexOf('/') != -1 || actionCmd.indexOf('\\') != -1 || actionCmd.indexOf(':') != -1 )
            {
                // the folder chooser reports the chosen folder as the action command
                addPath(FileUtils.toJavaPath(actionCmd));
            }
        }
    }
    
    /**
     * After any model change Save is re-enabled and the cursor freed, while Revert is enabled only
     * when the path differs from the original; the null check skips all of this once reallyClose
     * has cleared the model.
     */
    public void recordlistChanged(RecordlistModelEvent e)
    {
        if( fPathModel != null )
        {
            fRevert.setEnabled(!fPathModel.isOriginalPath());
            setSaveButtonEnabled(true);
            setBusyCursor(false);
        }
    }
    
    private class PathBrowserListSelectionListener implements ListSelectionListener
    {
        public void valueChanged( ListSelectionEvent e )
        {
            // Remove is enabled on every selection change; the move buttons are disabled when the
            // first or last row is part of the selection, e.g. with 5 records and rows 2 and 4
            // selected, row 4 is last, so Down and Bottom are disabled.
            fRemove.setEnabled(true);
            fToTop.setEnabled(!fPathList.isSelectedIndex(0));
            fUp.setEnabled(!fPathList.isSelectedIndex(0));
            fDown.setEnabled(!fPathList.isSelectedIndex(fPathList.getRecordCount() - 1));       
            fToBottom.setEnabled(!fPathList.isSelectedIndex(fPathList.getRecordCount() - 1));
        }
    }
    
    private void pathBrowserListPopupMenu()
    {
        // The popup mirrors the move and remove buttons, sending the same commands to
        // fActionListener and sharing the list's remove action with fRemove.
        JPopupMenu popup = new MJPopupMenu();

        fToTopMenuItem = new MJMenuItem(fRes.getString("button.top"));
        fToTopMenuItem.addActionListener(fActionListener);
        fToTopMenuItem.getAccessibleContext().setAccessibleName(fRes.getString("button.top"));
        fToTopMenuItem.setActionCommand("Top");
        fToTopMenuItem.setName("TopMenuItem");

        fUpMenuItem = new MJMenuItem(fRes.getString("button.up"));
        fUpMenuItem.addActionListener(fActionListener);
        fUpMenuItem.getAccessibleContext().setAccessibleName(fRes.getString("button.up"));
        fUpMenuItem.setActionCommand("Up");
        fUpMenuItem.setName("UpMenuItem");

        fDownMenuItem = new MJMenuItem(fRes.getString("button.down"));
        fDownMenuItem.addActionListener(fActionListener);
        fDownMenuItem.getAccessibleContext().setAccessibleName(fRes.getString("button.down"));
        fDownMenuItem.setActionCommand("Down");
        fDownMenuItem.setName("DownMenuItem");

        fToBottomMenuItem = new MJMenuItem(fRes.getString("button.bottom"));
        fToBottomMenuItem.addActionListener(fActionListener);
        fToBottomMenuItem.getAccessibleContext().setAccessibleName(fRes.getString("button.bottom"));
        fToBottomMenuItem.setActionCommand("Bottom");
        fToBottomMenuItem.setName("BottomMenuItem");

        fRemoveMenuItem = new MJMenuItem();
        fRemoveMenuItem.setAction(fPathList.getAction(20));
        fRemoveMenuItem.getAccessibleContext().setAccessibleName(fRes.getString("button.remove"));
        fRemoveMenuItem.setText(fRes.getString("button.remove"));
        fRemoveMenuItem.setName("RemoveMenuItem");
        
        //add the menu items
        popup.add(fToTopMenuItem);
        popup.add(fUpMenuItem);
        popup.add(fDownMenuItem);
        popup.add(fToBottomMenuItem);
        popup.addSeparator();
        popup.add(fRemoveMenuItem);
        
        //Popup listener to make popups appear on right-click
        fPopupListener = new PopupListener(popup);
        fPathList.addMouseListener(fPopupListener);
    }
    
    private class PopupListener extends MouseAdapter
    {
        private JPopupMenu iPopup;

        PopupListener(JPopupMenu popup)
        {
            iPopup = popup;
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
            // Checked on both press and release because platforms differ in which of the two
            // events is the popup trigger; enabled states are recomputed at show time with the
            // same rules as valueChanged.
            if (e.isPopupTrigger()) 
            {
                fToTopMenuItem.setEnabled(!fPathList.isSelectedIndex(0));
                fUpMenuItem.setEnabled(!fPathList.isSelectedIndex(0));
                fDownMenuItem.setEnabled(!fPathList.isSelectedIndex(fPathList.getRecordCount() - 1));
                fToBottomMenuItem.setEnabled(!fPathList.isSelectedIndex(fPathList.getRecordCount() - 1));          
                iPopup.show(e.getComponent(), e.getX(), e.getY());
                e.consume();
            }
            else if (e.getModifiers() == InputEvent.BUTTON1_MASK)
            {
                if (iPopup.isShowing())
                {
                    iPopup.setVisible(false);
                }
            }
        }

        /**
         * Called from reallyClose to drop the menu items and the popup reference.
         */
        void cleanup()
        {
            iPopup.removeAll();
            iPopup=null;
        }
    }

    private void setBusyCursor(boolean isBusy)
    {
        // Cursor changes must happen on the event dispatch thread, so from any other thread the
        // call is reposted there through CursorHandler and this invocation returns.
        if( !SwingUtilities.isEventDispatchThread() )
        {
            SwingUtilities.invokeLater(new CursorHandler(isBusy));
            return;
        }
        Cursor c = null;
        if( isBusy )
        {
            c = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        }
        else
        {
            c = Cursor.getDefaultCursor();
        }
        // Set on both the frame and the list, since the list can carry its own cursor over the
        // frame's.
        fFrame.setCursor(c);
        fPathList.setCursor(c);
    }
    
    private class CursorHandler implements Runnable
    {
        private boolean fBusy;
        CursorHandler(boolean isBusy)
        {
            fBusy = isBusy;
        }
        
        public void run()
        {
            setBusyCursor(fBusy);
        }
    }
    
    /**
     * Always posted with invokeLater, even from the event thread; posted runnables run in order,
     * so when DISABLE_SAVE and recordlistChanged both post, the later call decides the final
     * state.
     */
    private void setSaveButtonEnabled(boolean enable)
    {
        SaveButtonSetter sbs = new SaveButtonSetter(enable);
        SwingUtilities.invokeLater(sbs);
    }
    
    private class SaveButtonSetter implements Runnable
    {
        private boolean iEnableSave;
        
        SaveButtonSetter(boolean enableSave)
        {
            iEnableSave = enableSave;
        }

        public void run()
        {
            fSave.setEnabled(iEnableSave);
        }
    }
    
    /**
     * Wraps the single chosen folder in a one-element array; fAddRecursive, set when the chooser
     * was opened, decides whether its subfolders are added as well.
     */
    private void addPath( String path )
    {
        setBusyCursor(true);
        String[] dirArray = new String[1];
        dirArray[0] = path;
        
        if( fAddRecursive )
        {
            fPathList.prependRecursively(dirArray);
        }
        else
        {
            fPathList.prepend(dirArray);
        }
    }

    /**
     * Reads through sThis, so it works only while the window is open.
     */
    private static int[] getPathSelectedIndices()
    {
        return sThis.fPathList.getSelectedIndices();
    }

    static MJFrame getFrame()
    {
        return sThis.fFrame;
    }
    
    private class PathBrowserFontListener implements FontListener
    {
        public void fontChanged(Font font)
        {
            setPathBrowserFont(font);
        }
    }

    private void setPathBrowserFont(Font font)
    {
        // Does nothing once reallyClose has cleared fPathList.
        if(fPathList != null)
        {
            fPathList.setFont(font); 
        }
    }
    
    private class PathBrowserPrefsListener implements PrefListener
    {
        public void prefChanged(PrefEvent event)
        {
            // The listener is also registered for UseDesktopFont, but only the two color keys act;
            // any other key is ignored.
            if(event.getPrefKey().equals("ColorsText"))
            {
                setPathBrowserFgColor();
            }
            else if(event.getPrefKey().equals("ColorsBackground"))
            {
                setPathBrowserBgColor();
            }
        }
    }
    
    private void setPathBrowserColors()
    {
        // Called once from the constructor; afterwards each color follows its own preference
        // through prefChanged.
        setPathBrowserBgColor();
        setPathBrowserFgColor();
    }
    
    private void setPathBrowserFgColor()
    {
        fPathList.setForeground(ColorPrefs.getTextColor());
    }
    
    private void setPathBrowserBgColor()
    {
        fPathList.setBackground(ColorPrefs.getBackgroundColor());
    }

    private void closePathBrowser()
    {
        // Starts at -1 so that, when no prompt is shown, the window closes without saving.
        int save = -1;
        // The prompt appears only when Save is enabled, the path differs from the original and
        // confirmations are on; choosing No or dismissing the dialog closes without saving.
        if( fSave.isEnabled() && !fPathModel.isOriginalPath() && sShowConfirmations )
        {
            save = MJOptionPane.showConfirmDialog(fFrame, fRes.getString("dialog.save.message"),
                                                  fRes.getString("dialog.save.title"),
                                                  JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
            if( save == JOptionPane.YES_OPTION )
            {
                // the window is closed by ClosingChangeListener once saving is done
                fPathList.save(new ClosingChangeListener());
                return;
            }
        }
        reallyClose();
    }
    
    /**
     * Updates both the static flag for future windows and the model of the window that is open, if
     * any.
     */
    private static void setShowConfirmationDialogs(boolean showTheDialogs)
    {
        sShowConfirmations = showTheDialogs;
        if (sThis != null)
            sThis.fPathModel.setShowConfirm(showTheDialogs);
    }

    private static boolean getShowConfirmationDialogs()
    {
        return sShowConfirmations;
    }

    /**
     * Bounds are saved before dispose while the frame still exists; listeners are removed, the
     * frame is disposed, the list and popup are detached, and sThis is cleared last so the next
     * getPathBrowser builds a fresh window.
     */
    private void reallyClose()
    {
        //remember the window bounds
        Prefs.setRectanglePref(PATHBROWSER_WINDOWBOUNDS, fFrame.getBounds());
        
        //Remove Listeners
        fPathModel.removeAllListeners();
        fFrame.removeWindowListener(fWindowListener);
        fWindowListener = null;
        FontPrefs.removeFontListener("Current Directory", fFontListener);
        fFontListener = null;
        Prefs.removeListener(fPrefsListener, "UseDesktopFont");
        ColorPrefs.removeColorListener("ColorsText", fPrefsListener);
        ColorPrefs.removeColorListener("ColorsBackground", fPrefsListener);
        fPrefsListener = null;
        fActionListener = null;

        //remove everything from the main PathBrowser window
        fFrame.getContentPane().removeAll();
        fFrame.dispose();
        fFrame = null;
        
        //some cleanup done to ensure no memory leaks once we're done with PathBrowser
        fPathList.removeListSelectionListener(fListSelectionListener);
        fPathList.removeMouseListener(fPopupListener);
        fPopupListener.cleanup();
        fListSelectionListener = null;
        fPopupListener = null;
        fRemove.setAction(null);
        fRemoveMenuItem.setAction(null);
        fPathList = null;
        fPathModel = null;
        
        //indicate whether PathBrowser is open or not
        sThis = null;
    }

    /**
     * Closes the PathBrowser once the save requested when closing the browser has finished.
     */
    private class ClosingChangeListener implements ChangeListener
    {
        public void stateChanged(ChangeEvent ce)
        {
            // Invoked through the listener passed to save in closePathBrowser, so the window
            // closes after the save reports its result.
            reallyClose();
        }
    }

}
