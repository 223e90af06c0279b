package com.mathworks.mlwidgets.cwd;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.LabelWithMnemonic;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.window.WindowActivator;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;

/**
 * Swing GUI component who provides capability for viewing and
 * navigating the MATLAB working directory. An option is provided
 * for optionally displaying this GUI component with a label naming
 * the working directory (a.k.a. the current working directory).
 */
public class CwdDisplay extends MJPanel
{
    private static final transient ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.cwd.resources.RES_Cwd"); //$NON-NLS-1$
	private static final String HISTORY_FILE_NAME = "cwdhistory.m"; //$NON-NLS-1$
    private static Vector sCwdDisplays = new Vector();

    public static void main(String[] argv)
    {
        MJFrame CwdDisplayFrame = new MJFrame("Current Working Directory"); //$NON-NLS-1$
        CwdDisplayFrame.setSize(200, 100);
        CwdDisplay cwdDisp = new CwdDisplay();
        CwdDisplayFrame.getContentPane().add(cwdDisp, BorderLayout.CENTER);
        CwdDisplayFrame.addWindowListener(new WindowActivator(cwdDisp));
        CwdDisplayFrame.setVisible(true);
    }

    //
    // private fields
    //
    private MJComboBox fCombo;
    private PathAction fPathAction;
    private CwdActionListener fActionListener;
    private DefaultComboBoxModel fComboModel;
    private boolean fShowLabel;
    private MJButton fLabel;
    private boolean fIsEditingEntry;
    private boolean fLastChangeFailed;
    private boolean fShowingWarningDialog;
    private ActionListener fPathChangeListener;

    /**
     * Constructs CwdDisplay with a default set to not show a current
     * working directory label.
     */
    public CwdDisplay()
    {
        this(false);
    }

    /**
     * Construct an CwdDisplay with a specified option for showing
     * a current working directory label.
     * @param showLabel specifies if a current working directory
     * should be shown.
     */
    public CwdDisplay(boolean showLabel)
    {
        // Each instance is kept in a static list for clearCwdDisplays and is never removed from
        // it.
        sCwdDisplays.addElement(this);
        fComboModel = new DefaultComboBoxModel();
        fCombo = new CustomComboBox();
        fCombo.getAccessibleContext().setAccessibleName(sRes.getString("CurrentDirectoryTitle"));
        fCombo.setEditable(true);
        fCombo.setModel(fComboModel);
		fCombo.setMaximumRowCount(16);
		fCombo.setName("Current Directory History");

        fShowLabel = showLabel;
        setLayout(new BorderLayout());
        if (fShowLabel)
        {
		    fLabel = new LabelWithMnemonic(sRes.getString("CurrentDirectoryLabel") + " "); //$NON-NLS-1$ //$NON-NLS-2$
		    fLabel.setName("Current Directory Label");
		    fLabel.setMargin(new Insets(0, 0, 0, 0));
		    fLabel.addActionListener(new ActionListener()
		    {
		        public void actionPerformed(ActionEvent e)
		        {
		        	getEditorComponent().requestFocus();
		        }
		    });

            add(fLabel, BorderLayout.WEST);
        }
        add(fCombo, BorderLayout.CENTER);

        // The history is loaded before the action listener is attached, so the added items do not
        // trigger directory changes.
        loadCwdHistory();

        String userDir = System.getProperty("user.dir"); //$NON-NLS-1$
        if (userDir != null && !userDir.equals("")) //$NON-NLS-1$
        {
            // The JVM's starting directory is shown first; refresh below then replaces it with
            // MATLAB's CWD.
            getCwdReply(userDir);
        }
        fActionListener = new CwdActionListener();
        fCombo.addActionListener(fActionListener);

        getEditorComponent().addFocusListener(new FocusTracker());

        fPathAction = new PathAction();
        MatlabPath.addActionListener(fPathAction);

        refresh();
    }

    /**
     * Unregister from MATLAB path events and save the cwd history.
     */
    public void removeNotify()
    {
        super.removeNotify();
        // The listener is dropped to null so addNotify can tell it must register a new one when
        // the panel is shown again.
        MatlabPath.removeActionListener(fPathAction);
        fPathAction = null;
        // The history is written each time the component leaves its display hierarchy.
        saveCwdHistory();
    }
    
    /**
     * Register for action events with MATLAB.  Refresh information in case anything has changed.
     */
    public void addNotify()
    {
        super.addNotify();
        if (fPathAction == null)
        {
            fPathAction = new PathAction();
            MatlabPath.addActionListener(fPathAction);
        }
        refresh();
    }

    /**
	 * Retrieves the editor component for this CwdDisplay
	 *   It is the JComponent responsible for displaying the current editable text.
	 * 
	 * @return the editor component
	 */
	Component getEditorComponent() 
	{
		return fCombo.getEditor().getEditorComponent();
	}

    /**
     * This size is constrained to a maximum width of the panel preferred size.
     * 
     * @return the constrained maximum size of the panel; never larger than the
     *         preferred size.
     */
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }
    
    /**
     * When the panel is narrower than the label plus the combo box, the combo box
     * takes over the space of the label and the label is hidden.
     */
    public void doLayout()
    {
        super.doLayout();
        if (fShowLabel)
        {
            // When the panel is narrower than the combo box's preferred width plus the label, the
            // combo box is widened over the label's area and the label is shrunk to zero.
            if ((getSize().width < fCombo.getPreferredSize().width + fLabel.getWidth()))
            {
                Rectangle comboBounds = fCombo.getBounds();
                comboBounds.x = fLabel.getX();
                comboBounds.width = comboBounds.width + fLabel.getWidth();
                fCombo.setBounds(comboBounds);
                fLabel.setSize(0, 0); // Ignore the now unused Space.
            }
        }
    }

    /**
     * This updates the properties of this CWD display to the latest known state,
     *   e.g., the editable text, the previous CWD choice, and the failure flag.
     */
     public void refresh()
     {
         // Both flags are cleared so the next CWD_CHANGE event updates the list as usual.
         fIsEditingEntry = false;
         fLastChangeFailed = false;
         getCwdReply(MatlabPath.getCWD());
     }

    //
    // A Custom ComboBox that will always fire the action.
    //

    private class CustomComboBox extends MJComboBox  {
        public CustomComboBox() {
        }

        //
        // Empty implementation makes the combo box believe content hasn't
        // changed so item selection is always detected and actionPerformed
        // is always fired.
        //
        public void contentsChanged(ListDataEvent e) { }

        public Dimension getPreferredSize() {
            Dimension returnSize = super.getPreferredSize();
            // One extra pixel of width is added to the inherited preferred size.
            returnSize.width++;
            return returnSize;
        }
    }

    //
    // Call back for when the combobox state changes;
    // the handling is deferred to the EDT.
    //

    private class CwdActionListener implements ActionListener {

        public CwdActionListener() {
        }

        /*
         * This method is invoked for any action on the combobox menus.
         * The handling is queued to be processed on the EDT.
         */
    public void actionPerformed(ActionEvent e) {
            // setCWD is deferred to a later event so that it reads the combo box state after the
            // current event has been processed.
            SwingUtilities.invokeLater(new ComboboxActionPerformedThread());
     }
    }

    //
    // Runnable that handles combobox actionperformed events
    // on the EDT.
    //

    private class ComboboxActionPerformedThread implements Runnable {
    public void run() {
            // While the popup is open each item the user moves across fires an action; only the
            // final selection, with the popup closed, changes the directory.
            if (!fCombo.isPopupVisible())
                { // if user is dragging through menu items, ignore event
                    fLastChangeFailed = false;
                // The focus state is recorded before the change so that PathAction can tell a
                // typed entry from a list pick when the CWD_CHANGE event arrives.
                fIsEditingEntry = getEditorComponent().hasFocus();
                MatlabPath.setCWD((String) fCombo.getSelectedItem(),
                                  new CwdCompletionObserver());
                }
        }
    }

        /*
         * add an item to the combo box in such a way that it is
         * selected when at zero index
         * take into account case sensitivity for windows
         */
    private void addItem(String item)
    {
        if (fActionListener != null)
        {
            // The action listener is detached while the model is edited so that inserting and
            // selecting the item does not fire a CWD change back to MATLAB; it is reattached at
            // the end of this method.
            fCombo.removeActionListener(fActionListener); // Avoid setselectedItem triggering Action
        }
            // On Windows paths differ only by case refer to the same directory, so the first
            // case-insensitive match is removed; elsewhere only an exact match is removed. Either
            // way the entry ends up once, at index 0.
            if (PlatformInfo.isWindows())
            {
                int itemCount = fComboModel.getSize();
                for (int i=0; i< itemCount; i++)
                {
                    String tmp = (String) fComboModel.getElementAt(i);
                    if (tmp.toLowerCase().equals(item.toLowerCase()))
                    {
                        fComboModel.removeElement(tmp);
                        break;
                    }
                }
             } else
            {
                fComboModel.removeElement(item);
            }

      // Inserting at 0 keeps the list ordered most recent first, which saveCwdHistory relies on
      // when it writes only the first entries.
      fComboModel.insertElementAt(item.toString(),0);
      fCombo.getEditor().setItem(item) ;
      fCombo.setSelectedItem(item);
      if (fActionListener != null)
      {
            fCombo.addActionListener(fActionListener);
      }

    }

    private void getCwdReply(java.lang.String existingCwd)
    {
        if(existingCwd == null||existingCwd.length() == 0)
        {
            return;
        }
        String cwdString = existingCwd.trim();
        // On Unix an all-blank directory name is treated as the root directory.
        if (PlatformInfo.isUnix() && cwdString.equals("")) //$NON-NLS-1$
        {
            // A blank directory on Unix is the root directory
            cwdString = "/"; //$NON-NLS-1$
        }

        if (fPathChangeListener != null)
        {
            // The listener receives the trimmed directory string as the action command, before the
            // history list is updated.
            fPathChangeListener.actionPerformed(new ActionEvent(this, 0, cwdString));
        }
        
        //Check if the new cwd already exists in the list or not.
        //If it doesn't exist add it at 0 else remove it and reinsert it at 0
        addItem(cwdString);
    }

    //
    // private classes
    //

    private class PathAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            String ac = e.getActionCommand();
            if (ac != null && ac.equals("CWD_CHANGE"))
            {
                // Prevent malformed CWD from causing update of CWD list
                if (!fIsEditingEntry || !fLastChangeFailed)
                {
                    refresh();
                }
                // Focus is handed back only when the change succeeded and the editor holds focus;
                // after a failure the editor keeps focus so the entry can be corrected.
                if (!fLastChangeFailed && getEditorComponent().isFocusOwner())
                {
                    final Container parent = getParent();
					if (parent instanceof CwdDisplayPanel)
					{
						((CwdDisplayPanel) parent).fComponentSet.relinquishFocus();
					}
                }
            }
        }
    }
    
    public void addPathChangeListener(ActionListener listener)
    {
    	fPathChangeListener = listener;
    }
    
    public void removePathChangeListener()
    {
        fPathChangeListener = null;
    }
    
    
    /**
     * Response to CWD change completion, by reporting back any failure to the user.
     */
    private class CwdCompletionObserver implements CompletionObserver
	{
		/**
		*	Accept notification of the result of setting the current directory
		*	in MATLAB. If an error is reported, display it and set a flag
		*	so that a later event won't generate a CWD list update.
		*/
	    public void completed(int id, Object errorString) 
	    {
	       // A nonzero execution status means MATLAB rejected the change; the flag keeps the next
	       // CWD_CHANGE from refreshing a typed entry.
	       if (Matlab.getExecutionStatus(id) != 0) 
	       {
	          fLastChangeFailed = true;
              // The flag stops focusLost from calling refresh while the modal dialog takes focus;
              // otherwise the failed entry would be overwritten before the user sees the message.
              fShowingWarningDialog = true;
	          MJOptionPane.showMessageDialog(CwdDisplay.this, errorString,
	          		sRes.getString("CurrentDirectoryTitle"), MJOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
              fShowingWarningDialog = false;
	       }
	    }
	}

      /**
	 * Retrieves the cwd file for this CwdDisplay
	 * 
	 * @return the cwd file
	 */
    private File getCwdFile() {
        return new File(Prefs.getPropertyDirectory(), HISTORY_FILE_NAME);
    }

    private File getOldCwdFile() {
        return new File(Prefs.getPreviousPropertyDirectory(), HISTORY_FILE_NAME);
    }

    /**
     * Load the cwd history.
 	 */
    private void loadCwdHistory() {
        String filename = null;
        File aCwdFile = getCwdFile();

        // The current preferences directory wins; the previous one is read only when no current
        // file exists, so older history is carried forward.
        if (aCwdFile.exists()) {
            filename = aCwdFile.getAbsolutePath();
        }
        else {
        	// load old one
        	aCwdFile = getOldCwdFile();

        	if (aCwdFile.exists()){
        		filename = aCwdFile.getAbsolutePath();
        	}

        	// else return (not an error, just no old preferences to migrate)
        } 
        
        if (filename != null) {  // load history from this file (could have been from current or old preferences
            try {
                BufferedReader br = new BufferedReader(new FileReader(aCwdFile));
                String tmp = null;
                // Each line becomes one entry, in file order, so the most recent directory stays
                // first. Read errors are ignored, keeping any lines read so far.
                while((tmp = br.readLine()) != null) {
                    fCombo.addItem(tmp);
                }
                br.close();
            } catch (Exception ex) {
            }
        }
        
        
    }

      /**
       * Save the cwd history.
       *
       */
    public void saveCwdHistory() {
        File aCwdFile = getCwdFile();
        try {
            // Any old file is removed before writing; all exceptions are swallowed, so a failed
            // save leaves no history file or a partial one.
            aCwdFile.delete();  //make sure we have a fresh one to write
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(aCwdFile)));
            int numItems = CwdDisplayPrefs.getNumDirectoriesToSave();
            int itemCount = fComboModel.getSize();
            // The count saved is the preferences limit, capped at the number of entries, so a
            // limit of 20 with 5 entries writes 5 lines.
            if (numItems > itemCount) {
                numItems = itemCount;
            }
            for (int i=0; i < numItems; i++) {
                bw.write((String) fComboModel.getElementAt(i));
                bw.newLine();
            }
            bw.close();
        } catch (Exception ex) {}
     }
   
    /**
      * Clear the cwd history. 
      */
    public void clearCwdHistory(){
    	fCombo.removeAllItems();
    }
   
    /**
     *  Clear the cwd displays.  This method is static and will clear
     *  the cwd history in all cwd displays existing in this MATLAB session.
     */
    public static void clearCwdDisplays(){
    	CwdDisplay cwd = null;
    	for(int i=0; i<sCwdDisplays.size(); i++){
    		cwd = ((CwdDisplay)sCwdDisplays.elementAt(i));
    		cwd.clearCwdHistory();
    	}
    }
    /**
     * Class to hold details of focus gained or lost
     */
    private class FocusTracker implements FocusListener
    {
        boolean iLostTemporarily;
        
        public void focusGained(FocusEvent event)
        {
            // Select all on focus gain only if the previous loss was permanent, so text and caret
            // survive a temporary loss.
            if ((fCombo != null) && (fCombo.getEditor() != null) && (!iLostTemporarily))
	        {
	            fCombo.getEditor().selectAll();
	        }
        }

        public void focusLost(FocusEvent event)
        {
            iLostTemporarily = event.isTemporary();
            // Temporary losses, such as to a menu or another window, keep the typed text; only a
            // permanent loss reverts the editor to MATLAB's actual CWD.
            if (!fShowingWarningDialog && !iLostTemporarily)
            {
                refresh();
            }
        }
    }
}
