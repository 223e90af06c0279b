package com.mathworks.mlwidgets.interactivecallbacks;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.jmi.Callback;
import com.mathworks.mlwidgets.dialog.filters.MatlabProductFileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.undo.UndoManagerListener;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * InteractiveCallbackEditor class
 *
 * Implements editing tool (displayed in an MJFrame)
 */
public class InteractiveCallbackEditor implements UndoManagerListener
{
   /**
    * Supplies the title, menu, action and error strings used below.
    */
   private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.interactivecallbacks.resources.RES_InteractiveCallbackEditor");
    private MJFrame            fDisplayFrame;
    private SyntaxTextPane    fEditorPane;
    private boolean            fSaveCancelFlag; // Did save or cancel cause editor to be displayed
    private Callback        fCallback;
    private String            fTitle;

    /*
     * Indicated boolean that if the user clicks "SaveClose" then we need to
     * close after a successful action instead of just saving.
     */
    private boolean             fCloseOnSave;
    /**
     * Set and cleared by each Save As dialog.
     */
    private boolean                fSaveCancelled=false;

    /**
      * Listeners notified when editing completes
      */
    private EventListenerList fListenerList;

     /**
      * SelfListener - instance of Self window listener
      */
    private SelfListener fSelfListener;

    /* Construct blank editor */
    public InteractiveCallbackEditor(Rectangle dimensions){
        this(dimensions, null, null);
    }

    /* Construct editor with selected filename */
    public InteractiveCallbackEditor(Rectangle dimensions, String filename){
        this(dimensions, filename, null);
    }

    /**
     * Constructor
     *
     */
    public InteractiveCallbackEditor(Rectangle dimensions, String filename, String newCallbackText){

        // Title prefix; the file name or default name and an optional star are appended.
        fTitle = sRes.getString("title.name").concat(" - ");

            // Create listener list and window listener
        fListenerList = new EventListenerList();
        fSelfListener = new SelfListener();

            // Create new frame that will contain editor components
        fDisplayFrame = new MJFrame();
        fDisplayFrame.setBounds(dimensions);
        fDisplayFrame.addWindowListener(fSelfListener);
        fSaveCancelFlag = false;
        fCallback = new Callback();

            // Create the editor pane
        fEditorPane = new SyntaxTextPane();
        // CustomMKit always reports the M language MIME type, whatever file is loaded.
        fEditorPane.setEditorKit(new CustomMKit());
        // On any failure the error is shown and the filename cleared, so the untitled branch below
        // runs with newCallbackText.
        FileInputStream inStream = null;
        if ( filename != null ){
            try {
                File file = new File(filename);
                inStream = new FileInputStream(file);
                fEditorPane.read(inStream, null, EditorLanguageUtils.getMimeTypeFromFilename(filename));
                fEditorPane.setFilename(filename);
                // A freshly loaded file matches the disk, so Save starts disabled.
                fSaveActionAccessor.getSaveAction().setEnabled(false);
            }
            catch (Exception e) {
                showErrorDialog();
                fEditorPane.setFilename(null);
            } finally {
                if (inStream != null)
                    try {
                        inStream.close();
                    } catch (IOException e) {}
            }
        }

        // The title uses the file name as passed, while Save As later stores an absolute path.
        if (fEditorPane.getFilename() != null)
            fDisplayFrame.setTitle(fTitle.concat(filename));
        else {

            fEditorPane.setContentType(MLanguage.INSTANCE.getMimeType());
            fEditorPane.setText(newCallbackText);

            // Supplied text is not on disk yet, so the title is starred and Save stays enabled.
            // With no text there is nothing to save.
            if (newCallbackText != null){
                fDisplayFrame.setTitle(fTitle.concat(sRes.getString("title.defaultname")).concat("*"));
            }
            else {
                fDisplayFrame.setTitle(fTitle.concat(sRes.getString("title.defaultname")));
                fSaveActionAccessor.getSaveAction().setEnabled(false);
            }
        }


            // We will have this JFrame be a pure container for the
            // SyntaxTextPane, making it a viewport container if necessary.
        fDisplayFrame.getContentPane().add(SyntaxTextPane.getDisplayComponent(fEditorPane), BorderLayout.CENTER);

        // Add this as SyntaxTextPane's UndoManagerlistener so we can set
        // the editor frame as dirty when there exists undoable historys.
        fEditorPane.addUndoManagerListener(this);

        // Add the menu bar
        MJMenu tempMenu;
        MJMenuBar mBar = new MJMenuBar();

        // Create the file menu.
        tempMenu = new MJMenu(sRes.getString("menu.file"));
        tempMenu.add(fSaveActionAccessor.getSaveAction());
        tempMenu.add(fSaveActionAccessor.getSaveAsAction());
        tempMenu.setName("FileMenu");

        mBar.add(tempMenu);

        // Create the edit menu.
        tempMenu = new MJMenu(sRes.getString("menu.edit"));
        tempMenu.add(fEditorPane.getUndoAction());
        tempMenu.add(fEditorPane.getRedoAction());
        tempMenu.addSeparator();
        tempMenu.add(fEditorPane.getCutAction());
        tempMenu.add(fEditorPane.getCopyAction());
        tempMenu.add(fEditorPane.getPasteAction());
        tempMenu.addSeparator();
        tempMenu.add(fEditorPane.getDeleteAction());
        tempMenu.add(fEditorPane.getSelectAllAction());
        tempMenu.setName("EditMenu");
        mBar.add(tempMenu);

        // Create the text menu.
        tempMenu = new MJMenu(sRes.getString("menu.text"));
        tempMenu.add(fEditorPane.getCommentAction());
        tempMenu.add(fEditorPane.getUncommentAction());
        tempMenu.addSeparator();
        tempMenu.add(fEditorPane.getUnindentAction());
        tempMenu.add(fEditorPane.getIndentAction());
        tempMenu.add(fEditorPane.getSmartIndentAction());
        tempMenu.addSeparator();
        tempMenu.add(fEditorPane.getToLowerCaseAction());
        tempMenu.add(fEditorPane.getToUpperCaseAction());
        tempMenu.setName("TextMenu");

        mBar.add(tempMenu);

        // Add menubar
        fDisplayFrame.setJMenuBar(mBar);

            // Set icon in edit window
        fDisplayFrame.setIconImage(ApplicationIcon.EDITOR.getIcon().getImage());

        // Add Save and Cancel buttons
        MJPanel tempBottomPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        tempBottomPanel.add(new MJButton(new LocalSaveCloseAction()));
        tempBottomPanel.add(new MJButton(new LocalCancelAction()));

        // This button shares the Save action, so it follows its enabled state; only the icon is
        // dropped.
        MJButton tempSaveButton = new MJButton(fSaveActionAccessor.getSaveAction());
        tempSaveButton.setIcon(null);
        tempBottomPanel.add(tempSaveButton);
        fDisplayFrame.getContentPane().add(tempBottomPanel, BorderLayout.SOUTH);

        // Window isn't visible until callback explicitly called.
            // This allows callback a chance to create the editor
            // and not bring it forward
        fDisplayFrame.setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);
        fCloseOnSave = false;
        setName("InteractiveCallbackEditor");
    }

    public void setCursorPosition(final int caretPosition) {
        // Deferred to the event dispatch thread after pending events, so the caret is set after
        // queued text and layout work.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fEditorPane.setCaretPosition(caretPosition);
            }
        });
    }

    public void setVisible(boolean bool)
    {
        fDisplayFrame.setVisible(bool);
    }

    private void setName(String name)
    {
        fDisplayFrame.setName(name);
    }

    public boolean isVisible()
    {
        return fDisplayFrame.isVisible();
    }

        /**
     * dirtyStateChanged - UndoManagerListener method that is called
     * whenever the text pane is dirtied or undirtied.
     *
     * @param    dirty    set to true when the text pane has been dirtied
     * @see                com.mathworks.mwswing.undo.UndoManagerListener
     */
    public void dirtyStateChanged(boolean dirty)
    {
        String tempTitle; // Temporary holder for title string

        String tempFilename = fEditorPane.getFilename();

        // If the text pane has been dirtied, turn the save button on.
        fSaveActionAccessor.getSaveAction().setEnabled(dirty);

        if (tempFilename == null)
            tempTitle = sRes.getString("title.defaultname");
        else
            tempTitle = tempFilename;

        if ( dirty )
            fDisplayFrame.setTitle(fTitle.concat(tempTitle).concat("*"));
        else
            fDisplayFrame.setTitle(fTitle.concat(tempTitle));

        //Are we closing on a save?
        if( fCloseOnSave ){
            if( !fSaveCancelled )
                fDisplayFrame.dispose();
            else
                fCloseOnSave = false;
        }
    }

    /**
     * undoabilityChanged - UndoManagerListener method that is called
     * whenever the text pane becomes undoably changed or cannot be undone.
     *
     * @param    undoable    will be set to true if the editor has become
     * otherwise undoable
     * @see                com.mathworks.mwswing.undo.UndoManagerListener
     */
    public void undoabilityChanged(boolean undoable) { }

    /**
     * redoabilityChanged - UndoManagerListener method that is called
     * whenever the text pane becomes redoably changed or cannot be redone.
     *
     * @param    redoable    will be set to true if the editor has become
     * otherwise redoable
     * @see                com.mathworks.mwswing.undo.UndoManagerListener
     */
    public void redoabilityChanged(boolean redoable) { }

    /**
     * Local save action class.  This is used to listen for any
     * CTRL-S (save) key events.
     */
    private class LocalSaveAction extends MJAbstractAction
    {

        public LocalSaveAction()
        {
            // Binds the editor's save key to this action.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABEditor", "save", this);
        }

        public void actionPerformed(ActionEvent e)
        {
            File tempEditFile; // The file to be saved to.
            FileWriter tempWriter = null; // Writer to disk.

            // If the filename is null, popup a save as dialog.
            // Else save to the filename given.
            if (fEditorPane.getFilename() == null)
            {
                // An untitled buffer is saved through the Save As dialog instead.
                fSaveActionAccessor.showDialog();
            }
            else
            {
                tempEditFile = new File(fEditorPane.getFilename());

                try
                {
                    tempWriter = new FileWriter(tempEditFile);
                    fEditorPane.write(tempWriter);
                    // Marking the undo position clean lets the dirty state drop, which also drives
                    // close-on-save.
                    fEditorPane.setUndoCleanMarker();
                }
                catch(IOException ioException)
                {
                    showErrorDialog();
                            // Clearing the filename makes the next Save prompt for a location.
                            fEditorPane.setFilename(null);
                }
                finally
                {
                    if (tempWriter != null)
                    {
                        try {
                            tempWriter.close();
                        } catch (IOException ex) {}
                    }
                }
            }
        }
    }

    /**
     * Local save as action class.
     */
    private class LocalSaveAsAction extends MJAbstractAction
    {
        public LocalSaveAsAction()
        {
            // Binds the editor's save-as key to this action.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABEditor", "save-as", this);
        }

        public void actionPerformed(ActionEvent e)
        {
            fSaveActionAccessor.showDialog();
        }
    }

    /**
     * Local save and close action class.
     */
    private class LocalSaveCloseAction extends MJAbstractAction
    {
        /**
         * Only the event id for the synthetic save event; it carries no flags of its own.
         */
        private static final int SAVE_FLAGS = ActionEvent.ACTION_PERFORMED;

        public LocalSaveCloseAction()
        {
            this.putValue(Action.ACTION_COMMAND_KEY, "SaveClose");
            setComponentName("intCallback.SaveClose");
            setName( sRes.getString("action.saveclosename") );
            setTip(MJUtilities.exciseAmpersand(sRes.getString("action.saveclosename")));
        }

        public void actionPerformed(ActionEvent e)
        {
            //Set flag that callback is fired in response to editor display
            fSaveCancelFlag = true;

            //Save before?
            if( fEditorPane.isDirty() ){
                // Disposal is deferred to dirtyStateChanged, which closes the frame when the save
                // changes the dirty state, unless the save dialog was cancelled.
                fCloseOnSave = true;
                fSaveActionAccessor.getSaveAction().actionPerformed(
                    new ActionEvent(fEditorPane, SAVE_FLAGS, "Save"));
            } else
                //Just close window
                fDisplayFrame.dispose();
        }
    }

    /**
     * Local cancel action class.
     */
    private class LocalCancelAction extends MJAbstractAction
    {
        public LocalCancelAction()
        {
            this.putValue(Action.ACTION_COMMAND_KEY, "Cancel");
            setComponentName("intCallback.Cancel");
            setName( sRes.getString("action.cancelname") );
            setTip(MJUtilities.exciseAmpersand(sRes.getString("action.cancelname")));
        }

        public void actionPerformed(ActionEvent e)
        {
            // Cancel does not set fSaveCancelFlag, so unless Save and Close ran earlier, listeners
            // receive a null file name.
            fDisplayFrame.dispose();
        }
    }

    /**
     * Field initializers run before the constructor body, so this is ready when the constructor
     * uses it even though it is declared further down. Creating it registers the save and save-as
     * key bindings.
     */
    private SaveActionAccessor fSaveActionAccessor = new SaveActionAccessor();

    private class SaveActionAccessor
    {
        private LocalSaveAction fSaveAction;
        private LocalSaveAsAction fSaveAsAction;
        private MJFileChooserPerPlatform fDialogBox;

        //Constructor
        public SaveActionAccessor()
        {
            fSaveAction = new LocalSaveAction();
            fSaveAsAction = new LocalSaveAsAction();
            fDialogBox = new MJFileChooserPerPlatform();
            fDialogBox.addChoosableFileFilter(MatlabProductFileExtensionFilter.getMFileFilter());
            if (MlxFileUtils.isMlxEnabled())
                fDialogBox.addChoosableFileFilter(MatlabProductFileExtensionFilter.getMLXFileFilter());
            fDialogBox.setIncludeFilterExtension(true);
        }

        public MJAbstractAction getSaveAction(){
            return fSaveAction;
        }

        public MJAbstractAction getSaveAsAction(){
            return fSaveAsAction;
        }

        //Show the save dialog and write the file
        private void showDialog()
        {
            File tempEditFile; // The file to be saved to.
            FileWriter tempWriter = null; //Writer to disk.
            String tempFileName = null; // The file name returned by dialog.
            int button;  // Save dialog button press.

            // Every Save As proposes NewCallback.m, whatever the current file name.
            fDialogBox.setSelectedFile(new File("NewCallback.m"));
            fDialogBox.showSaveDialog(fEditorPane); // Pop up save as dialog.
            button = fDialogBox.getState();     // Get return state.
            // Reset on every dialog, so only the latest cancel counts.
            fSaveCancelled = false;

            // If the cancel button wasn't pressed, continue with save.
            if (button != JFileChooser.CANCEL_OPTION) {
                tempEditFile = fDialogBox.getSelectedFile();
                tempFileName = tempEditFile.getAbsolutePath();
                // The filename is set before writing and cleared again if the write fails.
                fEditorPane.setFilename(tempFileName);

                try
                {
                    tempWriter = new FileWriter(tempEditFile);
                    fEditorPane.write(tempWriter);
                    fEditorPane.setUndoCleanMarker();
                }
                catch(IOException ioException)
                {
                    showErrorDialog();
                            fEditorPane.setFilename(null);
                }
                finally
                {
                    if (tempWriter != null)
                    {
                        try {
                            tempWriter.close();
                        } catch (IOException e) {}
                    }
                }
            }
                else
                fSaveCancelled = true;
        }
    }

    /**
      * Returns the callback posted when editing completes
      */
    public Callback getCallback()
    {
        return fCallback;
    }

    /**
      * Fire event to listeners
      */
    public void fireCallback(String fileName)
    {
        Object[] tempListeners = fListenerList.getListenerList();
        InteractiveCallbackEvent tempEvent = null;

        // Check if Editor has been displayed after previous save or cancel
        if ( fSaveCancelFlag ) {
            //Store data for callback
            fCallback.postCallback( new Object[] {
               new CallbackData(this, fileName)
            });

            // Notify listeners that callback value is ready
            for (int i = tempListeners.length - 2; i >= 0; i -= 2) {
                if (tempListeners[i] == InteractiveCallbackListener.class) {
                    if (tempEvent == null)
                        tempEvent = new InteractiveCallbackEvent(this, fileName);
                    ((InteractiveCallbackListener) tempListeners[i + 1]).editComplete(tempEvent);
                }
            }
        } else {
            //Store data for callback
            fCallback.postCallback( new Object[] {
                new CallbackData(this, null)
            });
            // Save or cancel has happened again
                    // so fire null event to real listeners
                    for (int i = tempListeners.length - 2; i >= 0; i -= 2) {
                        if (tempListeners[i] == InteractiveCallbackListener.class) {
                            if (tempEvent == null)
                                tempEvent = new InteractiveCallbackEvent(this, null);
                            ((InteractiveCallbackListener) tempListeners[i + 1]).editComplete(tempEvent);
                        }
                    }
        }
    }

    /**
      * Add listener to launcher window
      */
    public void addInteractiveCallbackListener(InteractiveCallbackListener listener) {
        fListenerList.add(InteractiveCallbackListener.class, listener);
    }

    /**
     * Remove listener from launcher window
     */
    public void removeInteractiveCallbackListener(InteractiveCallbackListener listener) {
        fListenerList.remove(InteractiveCallbackListener.class, listener);
    }

     /**
      * SelfListener class
      * This is listener to this widget - responds to close request and fires event to listeners
      */
    private class SelfListener extends WindowAdapter
    {
        public void windowClosed(WindowEvent e) {
            // The file name is read and the callback fired before cleanup releases the pane.
            fireCallback(fEditorPane.getFilename());
            fEditorPane.cleanup();
        }
    }

        static class CallbackData {
            public InteractiveCallbackEditor source;
            public char[] data;

            public CallbackData(InteractiveCallbackEditor s, String d){
                source = s;
                // The file name is passed as characters; data is null when no file was saved.
                if ( d != null )
                    data = d.toCharArray();
                else
                    data = null;
            }
        }

    private void showErrorDialog()
    {
        MJOptionPane.showMessageDialog(fEditorPane, sRes.getString("error.fileaccessmessage"), sRes.getString("error.fileaccesstitle"), MJOptionPane.ERROR_MESSAGE);
    }

    private static class CustomMKit extends MKit {
        @Override
        public String getContentType() {
            return MLanguage.INSTANCE.getMimeType();
        }

        /**
         * Makes the kit follow the MLint preference.
         */
        protected boolean isFollowingMLintPreference() {
            return true;
        }
    }
}
