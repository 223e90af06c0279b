package com.mathworks.mlwidgets.interactivecallbacks;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.FileExtensionFilter;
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
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.mcode.MEditorUI;
import com.mathworks.widgets.text.mcode.MKit;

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

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.netbeans.editor.EditorUI;

/**
 * InteractiveCallbackEditor shows a text editor window with code for an
 * interactive callback. It is not to be confused with the MATLAB editor;
 * this editor is a separate window of its own.
 */
public class InteractiveCallbackEditor implements UndoManagerListener
{
	
    /**
     * Resource bundle for localized strings
     */
    private static ResourceBundle sRes = ResourceBundle
    .getBundle("com.mathworks.mlwidgets.interactivecallbacks.resources.RES_InteractiveCallbackEditor");

    /**
     * Display Frame
     */
    private MJFrame fDisplayFrame;

    /**
     * EditorPane which contains Callback expression
     */
    private SyntaxTextPane fEditorPane;

    /**
     * Flag indicates wheter save button or cancel button is pressed
     */
    private boolean fSaveCancelFlag;

    /**
     * Callback to indicate it's time to send the fired event now
     */
    private Callback fCallback;
    
    /** Frame title */
    private String fTitle;
    
    /** When true, close the editor window on save, false drop down to normal save process. */
    private boolean fCloseOnSave;
    
    /** Owned EventListenerList */
    private EventListenerList fListenerList;
    
    /** Self-event listener that fires the callback when the window closes */
    private SelfListener fSelfListener;
	
    /** Flag to indicate whether the user cancelled in a save dialog */
    private boolean fSaveCancelled = false;

    /** Provides the save and save-as actions */
    private SaveActionAccessor fSaveActionAccessor = new SaveActionAccessor();
    
    /**
     * InteractiveCallbackEditor Class Constructor
     * 
     * @param bounds
     *            Bounds of the DisplayFrame
     */
    public InteractiveCallbackEditor(Rectangle bounds)
    {
        this(bounds, null, null);
    }
    
	/**
	 * InteractiveCallbackEditor Class Constructor
	 * 
	 * @param bounds
	 *            Bounds of the DisplayFrame
	 * @param filename
	 *            Name of the file to be displayed
	 */
	public InteractiveCallbackEditor(Rectangle bounds, String filename)
	{
        this(bounds, filename, null);
	}
	
    /**
     * InteractiveCallbackEditor Class Constructor
     * 
     * @param bounds
     *            Bounds of the DisplayFrame
     * @param filename
     *            Name of the file to be displayed
     * @param content
     *            Contents to be displayed if no file could be loaded
     */   
    public InteractiveCallbackEditor(Rectangle bounds, String filename, 
            String content)
    {
        // Preserve the base name of the title.
        fTitle = sRes.getString("title.name").concat(" - ");
        
        // Set up our event support.
        fListenerList = new EventListenerList();
        // The same listener instance is registered on the frame below; windowClosed is where
        // listeners and the callback get notified.
        fSelfListener = new SelfListener();
        
        // Create the frame we'll use to display.
        fDisplayFrame = new MJFrame();
        fDisplayFrame.setBounds(bounds);		
        // Every way the frame closes (Cancel, Save and Close, the title-bar button, dispose after
        // save) ends in windowClosed, so fireCallback runs once per close from here.
        fDisplayFrame.addWindowListener(fSelfListener);
        
        // flag to indicate whether save-and-close is pressed
        fSaveCancelFlag = false;

        // Creating new Callback
        fCallback = new Callback();
        
        // Create the Editor area.
        fEditorPane = new SyntaxTextPane();
        // The custom kit pins the content type to MATLAB code regardless of the loaded file's
        // name.
        fEditorPane.setEditorKit(new CustomMKit());

        // Initialize the editor with the file contents if any is passed in.
        FileInputStream fin = null;
        // A read failure clears the filename, so the code below falls back to the supplied content
        // and the default title.
        if(filename != null) {
            try {
	           	File inFile = new File(filename);
				fin = new FileInputStream(inFile);
        		fEditorPane.read(fin, null, SyntaxTextPane.getContentTypeFromFilename(filename));
        		fEditorPane.setFilename(filename);
        		// The file was just loaded unchanged, so there is nothing to save until an edit
        		// marks the pane dirty.
        		fSaveActionAccessor.getSaveAction().setEnabled(false);
            } catch(Exception e) {
                showErrorDialog();
                fEditorPane.setFilename(null);
            } finally {
            	// We don't really care about the outcome of this, we're only reading for now.
            	if(fin != null)
            		try {
            			fin.close();
            		} catch(IOException e) { }
            }
        }

        // Now that we've (maybe) loaded the file, get the actual path of the file we loaded.
        // (We need to then put that name into the frame title.)
        if(fEditorPane.getFilename() != null) {
        	// Loaded an existing file...
            fDisplayFrame.setTitle(fTitle.concat(filename));
        } else {
        	// Unsaved content keeps the Save action enabled and the title starred; with no
        	// content, Save stays disabled until the first edit.
        	fEditorPane.setContentType("text/m-MATLAB");
            fEditorPane.setText(content);
            if(content != null)
            	// Trying to use the callbacks text instead...
                fDisplayFrame.setTitle(fTitle.concat(sRes.getString("title.defaultname")).concat("*"));
            else {
                fDisplayFrame.setTitle(fTitle.concat(sRes.getString("title.defaultname")));
                fSaveActionAccessor.getSaveAction().setEnabled(false);
            }
        }

        // Layout the frame...
        fDisplayFrame.getContentPane().add(SyntaxTextPane.getDisplayComponent(
                fEditorPane), BorderLayout.CENTER);
        
        // Listen for edits & move the InteractiveCallbackEditor into a 'save' or 'save_as' state.
        fEditorPane.addUndoManagerListener(this);

        // File menu with Save and Save-as
        MJMenuBar jmb = new MJMenuBar();
        MJMenu fileMenu = new MJMenu(sRes.getString("menu.file"));
        fileMenu.add(fSaveActionAccessor.getSaveAction());
        fileMenu.add(fSaveActionAccessor.getSaveAsAction());
        jmb.add(fileMenu);
        
        // Edit Menu
        MJMenu editMenu = new MJMenu(sRes.getString("menu.edit"));
        editMenu.add(fEditorPane.getUndoAction());
        editMenu.add(fEditorPane.getRedoAction());
        editMenu.addSeparator();
        editMenu.add(fEditorPane.getCutAction());
        editMenu.add(fEditorPane.getCopyAction());
        editMenu.add(fEditorPane.getPasteAction());
        editMenu.addSeparator();
        editMenu.add(fEditorPane.getDeleteAction());
        editMenu.add(fEditorPane.getSelectAllAction());
        jmb.add(editMenu);
        
        // Text Menu
        MJMenu textMenu = new MJMenu(sRes.getString("menu.text"));
        textMenu.add(fEditorPane.getCommentAction());
        textMenu.add(fEditorPane.getUncommentAction());
        textMenu.addSeparator();
        textMenu.add(fEditorPane.getUnindentAction());
        textMenu.add(fEditorPane.getIndentAction());
        textMenu.add(fEditorPane.getSmartIndentAction());
        textMenu.addSeparator();
        textMenu.add(fEditorPane.getToUpperCaseAction());
        textMenu.add(fEditorPane.getToLowerCaseAction());
        textMenu.add(fEditorPane.getReverseCaseAction());
        jmb.add(textMenu);

        fDisplayFrame.setJMenuBar(jmb);
        fDisplayFrame.setIconImage(ApplicationIcon.EDITOR.getIcon().getImage());
        
        // Add in our Save/Cancel buttons.
        MJPanel ButtonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        // Save and Close sets fSaveCancelFlag, which decides whether listeners receive the
        // filename or null when the window closes.
        ButtonPanel.add(new MJButton(new LocalSaveCloseAction()));
        ButtonPanel.add(new MJButton(new LocalCancelAction()));
        // This button shares the Save action with the File menu, so its enabled state follows the
        // dirty state.
        MJButton SaveButton = new MJButton(fSaveActionAccessor.getSaveAction());
        SaveButton.setIcon(null);
        ButtonPanel.add(SaveButton);
        fDisplayFrame.getContentPane().add(ButtonPanel, BorderLayout.SOUTH);
        
        // DISPOSE_ON_CLOSE is what makes the window's close button reach
        // SelfListener.windowClosed; with HIDE_ON_CLOSE no callback would fire.
        fDisplayFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        fCloseOnSave = false;
    }
    
    /**
     * This method shows/hides the InteractiveCallbackEditor. The client can
     * set this property to false before making this editor visible so that
     * this editor has been created but is not displayed to the client yet.
     * 
     * @param visible
     */
	public void setVisible(boolean visible)
	{
	    fDisplayFrame.setVisible(visible);
    }

	public boolean isVisible()
	{
	    return fDisplayFrame.isVisible();
	}
	
    // UndoManagerListener methods
    public void dirtyStateChanged(boolean dirty) {
      	String fileName = fEditorPane.getFilename();
      	// Save is enabled only while there are unsaved edits; a successful save sets the undo
      	// clean marker, which makes this method run again with dirty false.
      	fSaveActionAccessor.getSaveAction().setEnabled(dirty);
      	
        if (fileName == null)
            fileName = sRes.getString("title.defaultname");
        if (dirty)
            fDisplayFrame.setTitle(fTitle.concat(fileName).concat("*"));
        else
            fDisplayFrame.setTitle(fTitle.concat(fileName));
        
        // While a Save and Close is pending, this runs after the save completes and closes the
        // window; a cancelled save dialog drops back to normal editing instead.
        if(fCloseOnSave) {
            if(fSaveCancelled) {
                // user cancelled the save dialog, drop all the way back
                fCloseOnSave = false;
            } else
                fDisplayFrame.dispose();
        }
    }
    public void undoabilityChanged(boolean canUndo) { }
    public void redoabilityChanged(boolean canRedo) { }

    /**
     * get the Callback for firing even
     *
     * @return
     * 		The Callback for post event
     */
    public Callback getCallback() {
    	return fCallback;
    }
    
    /**
     * Firing event (callback) to all event listeners
     *
     * @param fileName
     * 		Name of the file being displayed
     */
    public void fireCallback(String fileName) {
    	Object[] listeners = fListenerList.getListenerList();
    	InteractiveCallbackEvent event = null;
    	
    	// Only Save and Close sets this flag; Cancel and the window's close button leave it false,
    	// so listeners receive a null filename.
    	if(fSaveCancelFlag) {
    	    // user pressed the save button.... fire the callback so it can know;
            // it's time to do something with the edits.
    	    fCallback.postCallback(new Object [] { new CallbackData(this, fileName) });
	    	// EventListenerList stores type/listener pairs, so the loop steps by 2 and runs from
	    	// last to first. One event object is shared by all listeners.
	    	for(int i = listeners.length - 2; i >= 0; i -= 2) {
	    		if(listeners[i] == InteractiveCallbackListener.class) {
	    			if(event == null) event = new InteractiveCallbackEvent(this, fileName);
	    			((InteractiveCallbackListener)listeners[i+1]).editComplete(event);
	    		}
	    	}
	    }else {
            // user pressed the cancel button or simply closed the window....
            // fire the callback telling the listener to do nothing with the 
	        // callback data.    	   
	        fCallback.postCallback(new Object [] { new CallbackData(this, null) });
	    	for(int i = listeners.length - 2; i >= 0; i -= 2) {
	    		if(listeners[i] == InteractiveCallbackListener.class) {
	    			if(event == null) event = new InteractiveCallbackEvent(this, null);
	    			((InteractiveCallbackListener)listeners[i+1]).editComplete(event);
	    		}
	    	}
	    }
    }
	
    public void addInteractiveCallbackListener(InteractiveCallbackListener icli)
    {
    	fListenerList.add(InteractiveCallbackListener.class, icli);
    }
	
    public void removeInteractiveCallbackListener(InteractiveCallbackListener icli)
    {
    	fListenerList.remove(InteractiveCallbackListener.class, icli);    	
    }

    /* Alert the user of a file I/O failure. */
    private void showErrorDialog()
    {
        MJOptionPane.showMessageDialog(fEditorPane,
                sRes.getString("error.fileaccessmessage"),
                sRes.getString("error.fileaccesstitle"),
                JOptionPane.ERROR_MESSAGE);
    }
    
    private static class CustomMKit extends MKit {
        public EditorUI createEditorUI()
        {
            return new MEditorUI(true);
        }

        public String getContentType() {
            return "text/m-MATLAB";
        }
    }
    
    static class CallbackData {
        public InteractiveCallbackEditor source;
        public char [] data;
        
        public CallbackData(InteractiveCallbackEditor src, String file) {
            source = src;
            if(file != null) {
                data = file.toCharArray();
            } else
                data = null;
        }
    }
    
    
    private class SelfListener extends WindowAdapter {
    	public void windowClosed(WindowEvent evt) {
    		// The filename is read at close time, so a successful Save As is reflected. After a
    		// failed write it is null.
    		fireCallback(fEditorPane.getFilename());
    		fEditorPane.cleanup();
    	}
    }

    /**
     * A class to handle multiple save actions
     */
  	private class SaveActionAccessor implements ChangeListener {

        private class LocalSaveAction extends MJAbstractAction {
            public LocalSaveAction() {
                super();
                MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABEditor", "save", this);
            }
            
            public void actionPerformed(ActionEvent arg0) {
              	// With no filename yet, a save opens the file chooser, and the write happens later
              	// in stateChanged.
              	if (fEditorPane.getFilename() == null) {
                    showDialog();
                } else {
                    File outFile = new File(fEditorPane.getFilename());
    	            FileWriter fout = null;
                    try {
				        fout = new FileWriter(outFile);
                        fEditorPane.write(fout);
                        fEditorPane.setUndoCleanMarker();
    		        } catch(IOException e) {
                        showErrorDialog();
                        // Clearing the filename makes the next Save prompt for a new location.
                        fEditorPane.setFilename(null);
    		        } finally {
    		        	if(fout != null)
    		        		try {
    		        			fout.close();
    		        		} catch(IOException e) { }
    		        }
                }
            }
        }
        
        private class LocalSaveAsAction extends MJAbstractAction {
            public LocalSaveAsAction() {
                super();
                MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABEditor", "save-as", this);
            }
            
            public void actionPerformed(ActionEvent arg0) {
                showDialog();
            }
        }

        // The actions that we expose to the user
    	private LocalSaveAction fSaveAction = new LocalSaveAction();
        private LocalSaveAsAction fSaveAsAction = new LocalSaveAsAction();

        // An externally-defined JFileChooser to show save dialogs
        private MJFileChooserPerPlatform fDialogBox = new MJFileChooserPerPlatform();
        
        // Initialization methods
        public SaveActionAccessor() {
            super();
            fDialogBox.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
        }

        public MJAbstractAction getSaveAction() {
            return fSaveAction;
        }
        
        public MJAbstractAction getSaveAsAction() {
            return fSaveAsAction;
        }
        
        private void showDialog() {
            // The chooser reports its result asynchronously by calling stateChanged on this
            // accessor.
            fDialogBox.showSaveDialog(fEditorPane, this);
        }

        // ChangeListener methods. These let us peek into the MJFileChooserPerPlatform object
        // when the save file dialog returns, to find out if the user cancelled or not.
        public void stateChanged(ChangeEvent e) {
            // Deferred to the event thread, after the chooser has settled its state and selected
            // file.
            SwingUtilities.invokeLater(new Runnable() {public void run() {
                int state = fDialogBox.getState();
                
                fSaveCancelled = false;
                // State 1 is treated as the user cancelling. fSaveCancelled lets dirtyStateChanged
                // stop a pending close.
                if (state == 1) {
                    fSaveCancelled = true;
                    return;
                }

                File outFile = fDialogBox.getSelectedFile();
                String filename = outFile.getAbsolutePath();
                // The filename is set before the write, so the title and later Saves use the new
                // path; a failed write clears it again.
                fEditorPane.setFilename(filename);
        	    FileWriter fout = null;

                try {
                    fout = new FileWriter(outFile);
                    fEditorPane.write(fout);
                    fEditorPane.setUndoCleanMarker();
                }
                catch(IOException exc) {
                    showErrorDialog();
                    fEditorPane.setFilename(null);
                }
                finally {
    		        if(fout != null)
    		        	try {
    		        		fout.close();
    		        	} catch(IOException e) { }
                }
            }});
        }
    }

    /**
     * Action to cancel the editor (does the same thing as a "fDisplayFrame.dispose()"
     * but plugs into the action framework).
     */
    private class LocalCancelAction extends MJAbstractAction {
        public LocalCancelAction() {
            putValue(MJAbstractAction.ACTION_COMMAND_KEY , "Cancel");
            setComponentName("intCallback.Cancel");
            setName(sRes.getString("action.cancelname"));
            setTip(MJUtilities.exciseAmpersand(sRes.getString
                    ("action.cancelname")));
        }
        
        public void actionPerformed(ActionEvent arg0) {
    		fDisplayFrame.dispose();
        }
    }
    
    /**
     * Action to save the edits and then close the editor.
     */
    private class LocalSaveCloseAction extends MJAbstractAction {
        private final static int SAVE_FLAGS = 1001;

        public LocalSaveCloseAction() {
            putValue(MJAbstractAction.ACTION_COMMAND_KEY , "SaveClose");
            setComponentName("intCallback.SaveClose");
            setName(sRes.getString("action.saveclosename"));
            setTip(MJUtilities.exciseAmpersand(sRes.getString
                    ("action.saveclosename")));
        }
        
        public void actionPerformed(ActionEvent arg0) {
        	
        	// hey, the user hit 'save' but let's make sure the
        	// file was actually saved
        	
            fSaveCancelFlag = true;
            if (fEditorPane.isDirty()) {
            	fCloseOnSave = true;
            	// If the save opens a dialog, it returns immediately; the window then closes from
            	// dirtyStateChanged once the write clears the dirty state.
            	fSaveActionAccessor.getSaveAction().actionPerformed(new ActionEvent(fEditorPane, ActionEvent.ACTION_PERFORMED, "Save"));
            } else
            	fDisplayFrame.dispose();
        }
    }
}
