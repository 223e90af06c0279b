/*
 * Keeps one source control context menu per file and enables its items from the file status that
 * the MATLAB verctrl function reports. getSccMenu builds the menus, and on Windows it caches them
 * in fMenusHash. File events move, re-key or drop those entries, and selection and preference
 * changes recompute item states. A recompute sends an asynchronous verctrl "status" call, and
 * MenuStatusCmpObsr then applies isCommandEnabled to each item. SccAction runs the chosen command,
 * and ReloadCommandObsr reloads files, refreshes menu states or shows the MATLAB error. The Matlab
 * connection, the capability mask and the on/off flag are static, so every instance shares them.
 */
package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.FileEvent;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Handles file events and keeps the source control menus enabled or disabled
 * according to the source control state of the selected files.
 */
class MWSccFileListenerImpl implements SccFileListener, PrefListener {
  /**----------------------------------------------------
   * Command numbers to be communicated to the source control
   */
    public static final int SCC_UNIX_CMD_CHECKIN = 450;
    /**
     * Command numbers used off Windows: getSccMenu adds only these three items, and
     * setFactoryMenuStates enables them whenever source control is on.
     */
    public static final int SCC_UNIX_CMD_CHECKOUT = 451;
    public static final int SCC_UNIX_CMD_UNCHECKOUT = 452;
    
    /**
     * Windows command numbers: each SccAction stores one under "COMMAND", and isCommandEnabled,
     * setFactoryMenuStates and actionPerformed all switch on that stored value.
     */
    public static final int SCC_PC_CMD_GET          = 400;
    public static final int SCC_PC_CMD_CHECKOUT     = 401;
    public static final int SCC_PC_CMD_CHECKIN      = 402;
    public static final int SCC_PC_CMD_UNCHECKOUT   = 403;
    public static final int SCC_PC_CMD_ADD          = 404;
    public static final int SCC_PC_CMD_REMOVE       = 405;
    public static final int SCC_PC_CMD_DIFF         = 406;
    public static final int SCC_PC_CMD_HISTORY      = 407;
    public static final int SCC_PC_CMD_PROPERTIES   = 409;
    public static final int SCC_PC_CMD_OPTION       = 410;
    public static final int SCC_PC_CMD_START_SCC    = 411;
    public static final int SCC_PC_CMD_REG_PROJ     = 412;
    
    //Capability bits
    public static final long SCC_CAP_REMOVE   = 0x00000001L;
    /**
     * Of these masks, isCommandEnabled reads only SCC_CAP_REMOVE, SCC_CAP_DIFF, SCC_CAP_HISTORY,
     * SCC_CAP_PROPERTIES and SCC_CAP_RUNSCC, each tested with a bitwise AND against
     * sSccCapability.
     */
    public static final long SCC_CAP_RENAME   = 0x00000002L;
    public static final long SCC_CAP_DIFF   = 0x00000004L;
    public static final long SCC_CAP_HISTORY   = 0x00000008L;
    public static final long SCC_CAP_PROPERTIES   = 0x00000010L;
    public static final long SCC_CAP_RUNSCC     = 0x00000020L;
    public static final long SCC_CAP_GETCOMMANDOPTIONS = 0x00000040L;
    public static final long SCC_CAP_QUERYINFO = 0x00000080L;
    public static final long SCC_CAP_GETEVENTS = 0x00000100L;
    public static final long SCC_CAP_GETPROJPATH = 0x00000200L;
    public static final long SCC_CAP_ADDFROMSCC       = 0x00000400L;
    public static final long SCC_CAP_COMMENTCHECKOUT  = 0x00000800L;
    public static final long SCC_CAP_COMMENTCHECKIN   = 0x00001000L;
    public static final long SCC_CAP_COMMENTADD       = 0x00002000L;
    public static final long SCC_CAP_COMMENTREMOVE    = 0x00004000L;
    public static final long SCC_CAP_TEXTOUT          = 0x00008000L;
    public static final long SCC_CAP_ADD_STORELATEST	= 0x00200000L;
    public static final long SCC_CAP_HISTORY_MULTFILE	= 0x00400000L;
    public static final long SCC_CAP_IGNORECASE       = 0x00800000L;
    public static final long SCC_CAP_IGNORESPACE       = 0x01000000L;
    public static final long SCC_CAP_POPULATELIST     = 0x02000000L;
    public static final long SCC_CAP_COMMENTPROJECT   = 0x04000000L;
    public static final long SCC_CAP_DIFFALWAYS   = 0x10000000L;	    
    public static final long SCC_CAP_GET_NOUI     = 0x20000000L;	    
    public static final long SCC_CAP_REENTRANT      = 0x40000000L;	
    
    //Bitmask indicating sourcecontrol functionality supported
    private static int sSccCapability = 0;
    
	// Matlab related
	private static Matlab sMatlab;
	 
    // Constant to identify the sourcecontrol system
	private static String sSccKey;
	
	// States whether the source control information needs to be displayed.
	private static boolean sIsSccTurnedOn = false;
	
    // Source control menus keyed by file name.
    private Hashtable<String, MJMenu> fMenusHash = new Hashtable<String, MJMenu>();

    // File provider to access information about selected matlab files
    private SccFileProvider fFileProvider;
    /**
     * Becomes true the first time getSccMenu is asked for "DEFAULT_FILE" and is never reset in
     * this class. While true, fileClosed and fileDeleted keep the departing file's menu under
     * "DEFAULT_FILE", and fileSelectionChanged may hand an existing menu to a newly selected file.
     */
    private boolean fProviderForMultipleFiles = false;
    
	static {
		// Reads the SourceControlSystem preference once, when the class loads. Source control
		// counts as on only when the value is non-null, non-empty and not "None" in any letter
		// case; for example "none" gives off. prefChanged repeats the same test whenever the
		// preference changes.
		sResources = ResourceBundle.getBundle("com.mathworks.mlwidgets.mlservices.scc.resources.RES_MWSCC");
		sSccKey = "None";
		String prefKey = Prefs.getStringPref("SourceControlSystem", sSccKey);
		sIsSccTurnedOn  = prefKey != null && !prefKey.equals("") && !prefKey.equalsIgnoreCase(sSccKey);
	}  
    
    MWSccFileListenerImpl(SccFileProvider fileProvider)
    {
       super();
       // Only the first instance creates the shared Matlab object and starts the capability query.
       // Later instances reuse both, so the mask stays 0 until SccCapabilityObserver receives its
       // answer.
       if (sMatlab == null) {
           sMatlab = new Matlab();
           initSccCapability();
       }
        
       fFileProvider = fileProvider;
    }
    
    /**
     * Only when MATLAB is available, source control is on and the platform is Windows does this
     * ask verctrl for "CAPABILITY"; the answer arrives later in SccCapabilityObserver. In every
     * other case the mask is 0, which disables Remove, Diff, History, Properties and Start in
     * isCommandEnabled. prefChanged calls this again after clearing verctrl.
     */
    private static void initSccCapability() {
        //Find out what capability does the user's sourcecontrol provide
        if (Matlab.isMatlabAvailable() && isSccAvailable() && PlatformInfo.isWindows()) {
            String[] command = {"CAPABILITY"};
            sMatlab.feval("verctrl", command, 1, new SccCapabilityObserver());
        } else {
            sSccCapability = 0;
        }
    }
    /**
     * Implemented to support source control context menu's. Return the
     * sourcecontrol menu.
     */
    MJMenu getSccMenu(String key) {
        // "DEFAULT_FILE" is a key that stands for no real file. Asking for it marks this listener
        // as serving a provider that can select several files.
        if (key.equals("DEFAULT_FILE")) { // NOT an actual filename
        	fProviderForMultipleFiles = true;
        }
        // Look up in the menu hashtable, return if found
        MJMenu m = getMenu(key);
        // getMenu has already dropped a cached menu whose action was lost, so such a key falls
        // through and gets a freshly built menu.
        if (m != null) {
            return m;
        } else {
            // Otherwise create a new menu
            m = new MJMenu(new SccAction(MWSccFileListenerImpl.SCC_ACTION));
            // Only the Windows menu is stored in fMenusHash. On other platforms every call builds
            // a new three-item menu, and the file events, selection changes and prefChanged
            // handled here only act on stored menus.
            if (PlatformInfo.isWindows()) {
                m.add(new SccAction(SCC_PC_CMD_GET));
                m.add(new SccAction(SCC_PC_CMD_CHECKOUT));
                m.add(new SccAction(SCC_PC_CMD_CHECKIN));
                m.add(new SccAction(SCC_PC_CMD_UNCHECKOUT));
                m.addSeparator();
                m.add(new SccAction(SCC_PC_CMD_ADD));
                m.add(new SccAction(SCC_PC_CMD_REMOVE));
                m.add(new SccAction(SCC_PC_CMD_REG_PROJ));
                m.addSeparator();
                m.add(new SccAction(SCC_PC_CMD_HISTORY));
                m.add(new SccAction(SCC_PC_CMD_DIFF));
                m.add(new SccAction(SCC_PC_CMD_PROPERTIES));
                m.add(new SccAction(SCC_PC_CMD_START_SCC));
                // Caching under the key lets later file events re-key or drop this menu, and lets
                // status results update this same menu object.
                fMenusHash.put(key, m);
            } else {
                m.add(new SccAction(SCC_UNIX_CMD_CHECKIN));
                m.add(new SccAction(SCC_UNIX_CMD_CHECKOUT));
                m.add(new SccAction(SCC_UNIX_CMD_UNCHECKOUT));
            }
 
            // Set the new menus to the factory defaults
            setFactoryMenuStates(m);
            // A new menu leaves with factory states; per-file states arrive only after a selection
            // change or a command result triggers a status query.
            return m;
        }
    }
    
    /**
     * Unused "not implemented" methods
     */
    public void fileOpened(FileEvent e) {
    }
    

    /**
     * removes the menu from the HashTable
     */
    public void fileClosed(FileEvent e) {
        // If the provider serves several files, the closing file's menu is first moved under
        // "DEFAULT_FILE" and its own key is removed afterwards. The menu object stays in the
        // table, so fileSelectionChanged can reuse it.
        if (fMenusHash.containsKey(e.getFilename())) {
            if (fProviderForMultipleFiles) {
                MJMenu m = getMenu(e.getFilename());
                if (m != null) {
                    fMenusHash.put("DEFAULT_FILE", m);
                }
            }
           fMenusHash.remove(e.getFilename()); 
        }
    }
    
    public void fileChanged(FileEvent e) {
    }
    
    public void fileSaved(FileEvent e) {
    }
    
    /**
     * removes the menu from the HashTable
     */
    public void fileDeleted(FileEvent e) { 
        // Same re-keying as fileClosed: the menu moves to "DEFAULT_FILE" when the provider serves
        // several files, and the file's own key is removed.
        if (fMenusHash.containsKey(e.getFilename())) {
            if (fProviderForMultipleFiles) {
                MJMenu m = getMenu(e.getFilename());
                if (m != null) {
                    fMenusHash.put("DEFAULT_FILE", m);
                }
            }
            fMenusHash.remove(e.getFilename());
        }
    	// Runs even when the deleted file had no menu, so on Windows MWSccManager still learns
    	// that the selected files' status may have changed.
    	fireFileStatusChangeEvent();
    }

    /**
     * Moves the SCC context menu of the previous filename to the new filename
     * and then updates the states of all menus.
     */
    public void fileRenamed(FileEvent e) {
    	
    	// A rename with either name null is ignored completely, including the refresh of menu
    	// states.
    	if (e.getFilename() != null && e.getNewname() != null) {
            if (fMenusHash.containsKey(e.getFilename())) {
                MJMenu m = getMenu(e.getFilename());
                if (m != null) {
                    // Put comes before remove, so the menu is never missing from the table. Any
                    // menu already stored under the new name is replaced.
                    fMenusHash.put(e.getNewname(), m);
                    fMenusHash.remove(e.getFilename());
                }
            }
    		// Refreshes every stored menu, not only the renamed one, because the rename can change
    		// the status of any selected file.
    		setStateOfSCCMenus();
    	}
    }
    
    /**
     * Method to handle cleaning up after untitled buffers that have closed.
     * 
     * @param fileEvent  file event passed by the FileMonitor
     */
    public void untitledBufferClosed(FileEvent fileEvent) {
        // Remove the file from the menu hash table.
        if (fMenusHash.containsKey(fileEvent.getFilename())) {
            // Unlike fileClosed, the menu is discarded and not kept under "DEFAULT_FILE".
            fMenusHash.remove(fileEvent.getFilename());
        }
    }
    
    /**
     * Updates the source control menu of the selected files.
     */
    public void fileSelectionChanged(FileEvent e) {
        // There are three cases. A single selected file with its own menu refreshes only that
        // menu. A single file in a multi-file provider takes over an existing menu. Any other
        // selection, including none or several files, refreshes all stored menus.
        String[] files = fFileProvider.getSelectedFiles();
        if (files != null && files.length == 1 && fMenusHash.containsKey(files[0])) {
            MJMenu m = getMenu(files[0]);
            if (m != null) {
                setCurrentMenuStates(m);
            }
        } else if (files != null && files.length == 1 && fProviderForMultipleFiles) {
            // Reuse the last tracked menu for the selected file
            Enumeration<String> keys = fMenusHash.keys();
            String fileName = null;
            // The loop ends on whichever key the Hashtable enumeration yields last; that order
            // follows the table's hashing, not insertion order.
            while (keys.hasMoreElements()) {
                fileName = keys.nextElement();                          
            }
            if (fileName != null) {
                MJMenu m = getMenu(fileName);
                if (m != null) {
                    // The menu is re-keyed to the selected file, so later events and status
                    // results for that file find it.
                    if (!fileName.equals(files[0])) {
                        fMenusHash.remove(fileName);
                        fMenusHash.put(files[0], m);
                    }
                    setCurrentMenuStates(m);
                }
            }
        } else {
            setStateOfSCCMenus();
        }
    }
    
    // Returns true if SCC is available
    private static boolean isSccAvailable() {
        return sIsSccTurnedOn;
    }
  
    private static void setSccAvailable(boolean isAvailable) {
        sIsSccTurnedOn = isAvailable;
    }
    
    /**
     * Sets the current context menu SCC menu states of each menu saved in
     * fMenusHash. If there is no SCC, reset all menus to the factory states.
     */
    void setStateOfSCCMenus() {
        if (isSccAvailable() && PlatformInfo.isWindows()) {
            MJMenu m;
            // Iterating over a copy matters because getMenu may remove stale entries; removing
            // while iterating the live key set would make its iterator fail.
            Set<String> keys = new HashSet<String> (fMenusHash.keySet()); //copy the hashtable
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                m = getMenu(iterator.next());
                if (m != null) {
                    setCurrentMenuStates(m);
                }
            }

        } else {
            MJMenu m;
            Set<String> keys = new HashSet<String> (fMenusHash.keySet());
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                m = getMenu(iterator.next());
                if (m != null) {
                    setFactoryMenuStates(m);
                }
            }
        }
    }
    
    /** -----------------------------------------------------------------------------
     * A listener that finds out what the source control worker is capable of
     */
    private static class SccCapabilityObserver implements MatlabListener {
        /**
         * Handles matlab event
         * 
         * @param ev the event
         */
        public void matlabEvent(MatlabEvent ev) {
            // Only event type 3 is handled. The mask is reset to 0 first, so a non-zero execution
            // status or an empty result leaves every capability bit clear.
            if (ev.getEventType() == 3) {
                sSccCapability = 0;
                
                int evExecStatus = Matlab.getExecutionStatus(ev.getStatus());
                
                if (evExecStatus == 0 && ev.getResult() != null) {
                    // The first element is truncated to int. For example, 12.0 becomes 12, which
                    // sets SCC_CAP_DIFF (0x4) and SCC_CAP_HISTORY (0x8).
                    double[] result = (double[]) ev.getResult();

                    if (result != null && result.length > 0) {
                        sSccCapability = (int) result[0];
                    }
                }
            }
        }
    }
    //-----------------------------------------------------------------------------
    
	
    /*
     * Sets the menu items states of the current file indicated in the given menu
     * m. The menu states must equal the selected Matlabsource file. Sets the
     * editor menu states according to on the source file state. The source
     * control status of the current file is fetched and the Menu item states
     * updated in the MJMenuItem one by one.
     */
    private void setCurrentMenuStates(MJMenu m) {
        // Callers must pass a menu that still has its action; getMenu filters out menus that have
        // lost theirs.
        assert(m != null);
        assert(m.getAction() != null);
        
        // When source control is off, only the top-level action is disabled, and the sub-item
        // states are left as they are.
        if (!isSccAvailable()) {
            m.getAction().setEnabled(false);
            return;
        }
                
        String [] files = fFileProvider.getSelectedFiles();
        
        // With no selection there is nothing to query, so the menu returns to factory states.
        if (files == null || files.length == 0) {
            setFactoryMenuStates(m);
            return;
        }
        
        boolean fileMissing = false;
        // Null entries are skipped. The first selected file that is missing on disk resets the
        // menu to factory states, and no status query is sent.
        for (int i = 0; i < files.length; i++) {
            if (files[i] != null && !FileUtils.fileExists(files[i])) {
                fileMissing = true;
                setFactoryMenuStates(m);
                break;
            }
        }

        if (!fileMissing) {
        	
            // Retrieve the sourcecontrol states for all the files in this array.
        	
        	Frame activeFrame = fFileProvider.getFrame(files.length > 0 ? files[0] : null);
        	Long h = new Long(0L);
        	
        	try {
        		// The handle stays 0 when there is no frame, or when NativeJava throws
        		// IllegalStateException.
        		long hWnd = (activeFrame == null ? 0L : NativeJava.hWndFromComponent(activeFrame));
        		h = new Long(hWnd);
        	} catch (IllegalStateException ISE) {
        		// No window handle available; keep the handle at zero
        	}
        	
            if (m != null) {
                // One asynchronous verctrl "status" call covers every selected file and asks for
                // one output. The result array is applied to the menu later by MenuStatusCmpObsr,
                // not here.
                sMatlab.feval("verctrl", new Object[]{"status", files, h}, 1, new MenuStatusCmpObsr(m));
            }
        } 
    }

    /*
     *  Returns a menu corresponding to the given name if it exists
     *  else returns null
     */
    private MJMenu getMenu(String name) {
    	// A cached menu whose action is null counts as dead. It is removed from the table as a
    	// side effect, so every caller sees null for it.
    	MJMenu m = fMenusHash.get(name);
    	if (m != null && m.getAction() == null) {
    		// The menu has lost its action; drop it from the menu hash table
    		fMenusHash.remove(name); 
    		m = null;
    	} 
    	return m;
    }
    
    /**
     * Enables the menu items according to the source control status of the files.
     */
    class MenuStatusCmpObsr implements MatlabListener {
        /**
         * The menu whose items receive the status result; it is fixed at construction.
         */
        private MJMenu fMenu;
        
        public MenuStatusCmpObsr(MJMenu m) {
            assert(m != null);
            assert(m.getAction() != null);
            fMenu = m;
        }
    
        /**
         * Handles matlab event
         * 
         * @param ev the event
         */
        public void matlabEvent(MatlabEvent ev) {
            // Only event type 3 carries the status; other event types are ignored.
            if (ev.getEventType() == 3) {
                completed(ev.getStatus(), ev.getResult());
            }
        }
        
        private void completed(int eventStatus, Object evResult) {
            int evExecStatus = Matlab.getExecutionStatus(eventStatus);
    
            // Status 0 evaluates every item against the same result array. Any other status resets
            // the menu to factory states.
            if (evExecStatus == 0) {
                // The menu may have lost its action while the call was running; in that case the
                // result is dropped.
                if (fMenu.getAction() == null) {
                	return;
                }
                
                for (int i = 0; i < fMenu.getMenuComponentCount(); i++) {
                    Component c = fMenu.getMenuComponent(i);
                    
                    // Separators are not MJMenuItem instances and are skipped. The cast assumes
                    // that every item was built by getSccMenu with an SccAction.
                    if (c instanceof MJMenuItem) {
                        SccAction a = (SccAction) ((JMenuItem) c).getAction();
                        a.setEnabled(isCommandEnabled(evResult, ((Integer)a.getValue("COMMAND")).intValue()));               
                    }
                }
            } else {
                setFactoryMenuStates(fMenu);
            }
        }
    }
    
    /**
     * Returns whether the given command is enabled for the given file states.
     * 
     * @param status  the file state flags of the selected files
     * @param command the command number
     * 
     * @return true if the command can be run
     */
    private boolean isCommandEnabled(Object status, int command) {
        // minCommonState ends up holding the bits set on every file, because it is the AND of all
        // states; anyFileFlags holds the bits set on any file, because it is the OR. For example,
        // states {0x3, 0x1} give AND 0x1 and OR 0x3. Check In then fails because 0x2 is not
        // common, and Get and Check Out fail because 0x2 is present on a file.
        int minCommonState = 0;
        boolean enabled = false;
        boolean multipleFiles = false; // Are we passing more than one file in?
		int anyFileFlags = 0; // Flags found on any file
        
        if (!isSccAvailable()) {
            return enabled;
        }
        
        // Both int[] and double[] results are accepted. Any other type leaves both masks at 0, and
        // an empty array throws at index 0.
        if(status instanceof int[]) {
            int[] fileState = (int[])status;
			
			// Common flags
			minCommonState = fileState[0];
			if (fileState.length > 1) {
				multipleFiles = true;
			}
			
			// AND the flags together
			for(int i=0;i<fileState.length;i++) {
				minCommonState &= fileState[i];
				anyFileFlags |= fileState[i];
			}
        } else if (status instanceof double[]) {
            double[] fileState = (double[])status;
			
			// Common flags
			minCommonState = (int)fileState[0];
			if (fileState.length > 1) {
				multipleFiles = true;
			}
			
			// AND the flags together
			for(int i=0;i<fileState.length;i++) {
				minCommonState &= (int)fileState[i];
				anyFileFlags |= (int)fileState[i];
			}
		}
        
        switch (command) {
            case SCC_PC_CMD_GET:
                // Get needs bit 0x1 on every file, and neither bit 0x2 nor bit 0x40 on any file.
                if (((minCommonState & 0x1) == 0x1) &&  
                    ((anyFileFlags & 0x2) != 0x2 &&
                     (anyFileFlags & 0x40) != 0x40)) {
                    enabled = true;
                }
                
                break;
                
            case SCC_PC_CMD_CHECKOUT:
                // Check Out adds to the Get test: none of the bits 0x4 or 0x80 may appear on any
                // file either.
                if (((minCommonState & 0x1) == 0x1) &&  
                    ((anyFileFlags & 0x2) != 0x2) &&
                    ((anyFileFlags & 0x4) != 0x4) &&
                    ((anyFileFlags & 0x80) != 0x80) &&  
                    ((anyFileFlags & 0x40) != 0x40)) {
                    enabled = true;
                }
                
                break;
                
             case SCC_PC_CMD_CHECKIN:
                // Check In and Undo Check Out, below, share the same test: bits 0x1 and 0x2 must
                // be set on every file.
                if (((minCommonState & 0x1) == 0x1) &&
                    ((minCommonState & 0x2) == 0x2)) {
                    enabled =  true;
                }
                
                break;
            
             case SCC_PC_CMD_UNCHECKOUT:
                if (((minCommonState & 0x1) == 0x1) && 
                    ((minCommonState & 0x2) == 0x2)) {
                    enabled =  true;
                }
                
                break;
            
             case SCC_PC_CMD_ADD:
                // Add is enabled in one of two ways. Either every file has both 0x1 and 0x40, or
                // no file has 0x1 and the common state lacks at least one of the bits 0x8000 and
                // 0x1000 (0x9000 is the two combined).
                if (((minCommonState & 0x1) == 0x1) &&
					((minCommonState & 0x40) == 0x40)) {
					enabled =  true;
				}
				else if (((anyFileFlags & 0x1) != 0x1) &&
					((minCommonState & 0x9000) != 0x9000)) {
					enabled = true;
				}
                break;
            
             case SCC_PC_CMD_REMOVE:
                // Remove additionally needs SCC_CAP_REMOVE in the capability mask, so it stays
                // disabled while the mask is still 0.
                if (((sSccCapability & SCC_CAP_REMOVE) == SCC_CAP_REMOVE) && 
                    ((minCommonState & 0x1) == 0x1) &&
                    ((anyFileFlags & 0x40) != 0x40)) {
                    enabled =  true;
                }
                
                break;
            
             case SCC_PC_CMD_DIFF:
                // Diff, History and Properties accept exactly one file, need their capability bit,
                // and need 0x1 set and 0x40 clear.
                if (((sSccCapability & SCC_CAP_DIFF) == SCC_CAP_DIFF) &&
                    !multipleFiles &&
                    ((minCommonState & 0x1) == 0x1) &&
				    ((minCommonState & 0x40) != 0x40)) {
                    enabled =  true;
                }
                
                break;
            
             case SCC_PC_CMD_HISTORY:
                if (((sSccCapability & SCC_CAP_HISTORY) == SCC_CAP_HISTORY) &&
                    !multipleFiles &&
                    ((minCommonState & 0x1) == 0x1) &&
				    ((minCommonState & 0x40) != 0x40)) {
                    enabled =  true;
                }
                
                break;
            
             case SCC_PC_CMD_PROPERTIES:
                if (((sSccCapability & SCC_CAP_PROPERTIES) == SCC_CAP_PROPERTIES) &&
                    !multipleFiles &&
                    ((minCommonState & 0x1) == 0x1) &&                                       
				    ((minCommonState & 0x40) != 0x40)) {
                    enabled =  true;
                }
                
                break;
            
             case SCC_PC_CMD_START_SCC:
                // Start ignores file state completely; it depends only on SCC_CAP_RUNSCC.
                enabled = ((sSccCapability & SCC_CAP_RUNSCC) == SCC_CAP_RUNSCC);
                break;
            
             case SCC_PC_CMD_REG_PROJ:
                // Register needs both 0x8000 and 0x1000 set on every file. For example, a state of
                // 0x9001 passes and 0x8001 fails.
                if  ((minCommonState & 0x9000) == 0x9000) {
                    enabled =  true;
                }
                
                break;
            
             // Commands not listed, such as the three Unix commands or SCC_ACTION, stay disabled.
             default:
                break;
        }
        
        return enabled;
    }
    
    /*
     * Sets the menus back to the factory defaults
     */
    private void setFactoryMenuStates(MJMenu m) {
        // Primary menu
        m.getAction().setEnabled(isSccAvailable());
        
        // Sub-items
        if (isSccAvailable()) {  
            // With source control on, only Start and the three Unix commands are enabled; every
            // other command waits for a status result. With it off, the sub-items are not touched.
            for (int i = 0; i < m.getMenuComponentCount(); i++) {
                Component c = m.getMenuComponent(i);
                
                if (c instanceof MJMenuItem) {
                    SccAction a = (SccAction) ((JMenuItem) c).getAction();
                    boolean enable = false;
                    
                    switch(((Integer)a.getValue("COMMAND")).intValue()) {
                        case MWSccFileListenerImpl.SCC_PC_CMD_START_SCC:
                        case MWSccFileListenerImpl.SCC_UNIX_CMD_CHECKIN:
                        case MWSccFileListenerImpl.SCC_UNIX_CMD_CHECKOUT:
                        case MWSccFileListenerImpl.SCC_UNIX_CMD_UNCHECKOUT:
                            enable = isSccAvailable();
                            break; 
                        default:
                            enable = false;
                            
                            break;
                    }
                    
                    a.setEnabled(enable);
                }
            }
        }
    }
    
    /**
     * Only the SourceControlSystem key is acted on. The new value re-derives the on/off flag with
     * the same test as the static initializer.
     */
    public void prefChanged(PrefEvent ev) {
        // Stays empty off Windows, where no item is relabelled.
        String s ="";


        if (ev.getPrefKey().equals("SourceControlSystem")) {
        	String prefKey = Prefs.getStringPref("SourceControlSystem", sSccKey);
        	sIsSccTurnedOn  = prefKey != null && !prefKey.equals("") && !prefKey.equalsIgnoreCase(sSccKey);
        	
            if (PlatformInfo.isWindows()) {
                // The Register label embeds the new system name through MessageFormat, matching
                // the label SccAction builds at construction.
                s = MessageFormat.format(sResources.getString("action.scc.register"),   //$NON-NLS-1$
                        prefKey);
            }
            
            // Change the status of all the menus according to the status of sourcecontrol
            Set<String> keys = new HashSet<String>(fMenusHash.keySet());
            Iterator<String> iterator = keys.iterator();
            MJMenu m; 

            while (iterator.hasNext()) {
                String name = (String)iterator.next();
                m = getMenu(name);
                
                if (m != null) {
                	// Turning on enables the top-level action. Off Windows it also resets items to
                	// factory states, while on Windows it only relabels Register, so item states
                	// wait for the next status refresh. Turning off disables only the top-level
                	// action.
                	if (sIsSccTurnedOn) {
	                    m.getAction().setEnabled(true);
	                    
	                    if (!PlatformInfo.isWindows()) {
	                        setFactoryMenuStates(m);
	                    } else {
	                        for (int i = 0; i < m.getMenuComponentCount(); i++) {
	                            Component c = m.getMenuComponent(i);
	                            
	                            if (c instanceof MJMenuItem) {
	                                SccAction a = (SccAction) ((JMenuItem) c).getAction();
	                                
	                                if (((Integer)a.getValue("COMMAND")).intValue() == SCC_PC_CMD_REG_PROJ) {
	                                   a.putValue("Name",s);
	                                }
	                            }
	                        }
	                    }
	                    
                	} else {
                        m.getAction().setEnabled(false);
                	}
                }
            }
            
            if (PlatformInfo.isWindows()) {
                // verctrl is cleared first, and the capability query runs only once the clear
                // reports event type 3. initSccCapability re-checks the flag, so turning source
                // control off leaves the mask at 0.
                sMatlab.feval("clear", new Object[]{"verctrl"}, 0, new MatlabListener() {
                    public void matlabEvent(MatlabEvent evt) {
                        if (evt.getEventType() == 3) {
                            initSccCapability(); 
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Called after a delete and after each completed command, so other views can refresh the
     * status of the current selection.
     */
    private void fireFileStatusChangeEvent() {
        // On Windows, let the MWSccManager know that the status of the
        // selected files may have changed.
        if (PlatformInfo.isWindows()) {
            MWSccManager.fireSccStatusChange(fFileProvider.getSelectedFiles());
        }
    }
    
    /**
     * Every menu entry, including the top-level menu built with SCC_ACTION, is an SccAction. The
     * command number stored under "COMMAND" decides both its label and what actionPerformed does.
     */
    class SccAction extends MJAbstractAction {
        /**
         * Constructor
         * 
         * @param command the command number of this action
         */
        public SccAction(int command) {
            // Stored as an Integer, which the enabling and dispatch switches read back with
            // intValue.
            putValue("COMMAND", new Integer(command));
    
            switch (command) {
            case SCC_PC_CMD_GET:
                putValue("Name", sResources.getString("action.scc.get"));
                
                break;
            
            case SCC_PC_CMD_CHECKOUT:
            case SCC_UNIX_CMD_CHECKOUT:
                putValue("Name", sResources.getString("action.scc.co"));
                
                break;
            
            case SCC_PC_CMD_CHECKIN:
            case SCC_UNIX_CMD_CHECKIN:
                putValue("Name", sResources.getString("action.scc.ci"));
                
                break;
            
            case SCC_PC_CMD_UNCHECKOUT:
            case SCC_UNIX_CMD_UNCHECKOUT:
                putValue("Name", sResources.getString("action.scc.unco"));
                
                break;
            
            case SCC_PC_CMD_ADD:
                putValue("Name", sResources.getString("action.scc.add"));
                
                break;
            
            case SCC_PC_CMD_REMOVE:
                putValue("Name", sResources.getString("action.scc.remove"));
                
                break;
            
            case SCC_PC_CMD_DIFF:
                putValue("Name", sResources.getString("action.scc.diff"));
                
                break;
    
            case SCC_PC_CMD_HISTORY:
                putValue("Name", sResources.getString("action.scc.history"));
                
                break;
            
            case SCC_PC_CMD_PROPERTIES:
                putValue("Name", sResources.getString("action.scc.prop"));
                
                break;
            
            case SCC_PC_CMD_START_SCC:
                putValue("Name", sResources.getString("action.scc.scc"));
                
                break;
            
            case SCC_PC_CMD_REG_PROJ:
                // The label is fixed when the action is built; prefChanged rewrites it later on
                // Windows.
                putValue("Name", MessageFormat.format(sResources.getString("action.scc.register"), //$NON-NLS-1$
                        Prefs.getStringPref("SourceControlSystem", "None")));
                
                break;
            
            default:
                // Any unlisted number, such as SCC_ACTION, gets the generic label through setName
                // rather than putValue.
                setName(sResources.getString("action.scc"));
                
                break;
            }
        }
        /**
         * Implementation of AbstractAction.actionPerformed. Performs action
         * according to the AbstractAction in the MJMenuItem.
         */
        public void actionPerformed(ActionEvent e) {
            
            // Without a selected file there is no target, so nothing runs.
            String[] names = fFileProvider.getSelectedFiles();
            if (names == null || names.length == 0) {
                return;
            }
            
            // The frame of the first selected file parents every dialog and supplies the window
            // handle.
            Frame activeFrame = fFileProvider.getFrame(names[0]);
                
            // The command comes from the source menu item's action, so the event source must be an
            // MJMenuItem.
            int command =
                ((Integer) ((MJMenuItem) e.getSource()).getAction()
                    .getValue("COMMAND")).intValue();
            
            if (PlatformInfo.isWindows()) {
                long hWnd = NativeJava.hWndFromComponent(activeFrame);
                Long h = new Long(hWnd);
                
                switch (command) {
                case SCC_PC_CMD_GET:
                    // Each confirm helper asks only when some selected file has unsaved changes;
                    // otherwise it proceeds as if the user answered Yes.
                    if (confirmGet(activeFrame, names)) {
                        sMatlab.feval("verctrl", new Object[] { "GET",  names, h, "FRAME", activeFrame }, 1, new ReloadCommandObsr(activeFrame, names));
                    }
                    
                    break;
                
                case SCC_PC_CMD_CHECKOUT:
                    if (confirmCheckout(activeFrame, names)) {
                        sMatlab.feval("verctrl", new Object[] { "CHECKOUT", names, h, "FRAME", activeFrame }, 1, new ReloadCommandObsr(activeFrame, names));
                    }
                    
                    break;
                
                case SCC_PC_CMD_CHECKIN:
                    if (confirmCheckin(activeFrame, names)) {
                        // Dirty files are saved first. verctrl runs only if every save succeeds.
                        // For example, if b is dirty and fails to save, the warning lists "b" and
                        // nothing is checked in.
                        boolean saved = true;
                        boolean allSaved = true;
                        String failedListDlg = "";
    				        
				        for (int i = 0; i < names.length; i++) {
							if (fFileProvider.isDocumentDirty(names[i])) {
								saved = fFileProvider.save(names[i]);
								allSaved = (saved && allSaved);
								if (!saved) {
						              failedListDlg = failedListDlg + names[i] + "\n";
								}
							}
                        }
				        if (allSaved) {
                        sMatlab.feval("verctrl", new Object[] { "CHECKIN", names, h, "FRAME", activeFrame }, 1, new ReloadCommandObsr(activeFrame, names));
				        } else {
				            MJOptionPane.showMessageDialog(activeFrame, sResources.getString("error.checkin_save.msg") + failedListDlg,
				                    sResources.getString("error.dialog.title"),    //$NON-NLS-1$
					                JOptionPane.WARNING_MESSAGE);
				        }
                    }
                    
                    break;
                
                case SCC_PC_CMD_UNCHECKOUT:
                    if (confirmUncheckout(activeFrame, names)) {
                        sMatlab.feval("verctrl", new Object[] { "uncheckout", names, h, "FRAME", activeFrame }, 1, new ReloadCommandObsr(activeFrame, names));
                    }
                    
                    break;
                
                case SCC_PC_CMD_ADD:
                    // Add applies the same save-all-first rule as Check In but asks no
                    // confirmation.
                    boolean saved = true;
                    boolean allSaved = true;
                    String failedListDlg = "";
                
                    for (int i = 0; i < names.length; i++) {
                        if (fFileProvider.isDocumentDirty(names[i])) {
                	    	saved = fFileProvider.save(names[i]);
				            allSaved = (saved && allSaved);
    				        if (!saved) {
				                failedListDlg = failedListDlg + names[i] + "\n";
    				        }
                        }
                    }
				    if (allSaved) {
				        sMatlab.feval("verctrl", new Object[] { "add", names, h, "FRAME", activeFrame }, 1, new ReloadCommandObsr(activeFrame, names));
    				} else {
				        MJOptionPane.showMessageDialog(activeFrame, sResources.getString("error.add_save.msg") + failedListDlg,
				            sResources.getString("error.dialog.title"), 
				            JOptionPane.WARNING_MESSAGE);
				    }
                    
                    break;
                
                case SCC_PC_CMD_REMOVE:

                    sMatlab.feval("verctrl", new Object[] { "remove", names, h, "FRAME", activeFrame }, 1, new ReloadCommandObsr(activeFrame, names));
                    break;
                
                case SCC_PC_CMD_DIFF:
                    // Diff looks only at the first file. saved here is the variable declared in
                    // the Add case, because all cases of a switch share one scope.
                    if (fFileProvider.isDocumentDirty(names[0])) {
                        saved = fFileProvider.save(names[0]);

                        if (saved) {
                            sMatlab.feval("verctrl", new Object[] { "showdiff", names[0], h, "FRAME", activeFrame }, 1, new ReloadCommandObsr(activeFrame, names));
                        } else {
                            MJOptionPane.showMessageDialog(activeFrame, sResources.getString("error.diff_save.msg"),
                                    sResources.getString("error.dialog.title"),    //$NON-NLS-1$
                                    JOptionPane.WARNING_MESSAGE);
                        }           
                    } else {
                        sMatlab.feval("verctrl", new Object[] { "showdiff", names[0], h, "FRAME", activeFrame }, 1, new ReloadCommandObsr(activeFrame, names));
                    }
                    
                    break;
                
                case SCC_PC_CMD_HISTORY:
                    sMatlab.feval("verctrl", new Object[] { "history", names, h, "FRAME", activeFrame }, 1, new ReloadCommandObsr(activeFrame, names));
                    break;
                
                case SCC_PC_CMD_PROPERTIES:
                    sMatlab.feval("verctrl", new Object[] { "properties", names[0], h, "FRAME", activeFrame }, 1, new ReloadCommandObsr(activeFrame, names));
                    break;
                
                case SCC_PC_CMD_START_SCC:
                    // Start passes only the window handle and asks for no outputs.
                    sMatlab.feval("verctrl", new Object[] { "runscc", h }, 0, new ReloadCommandObsr(activeFrame, names));
                    
                    break;
                
                case SCC_PC_CMD_REG_PROJ:
                    sMatlab.feval("verctrl", new Object[] { "register", names, h, "FRAME", activeFrame }, 1, new ReloadCommandObsr(activeFrame, names));
                    
                    break;
                
                default:
                    break;
                }
            } else {
                // Off Windows, Check In and Check Out open dialogs. Undo Check Out runs
                // undocheckout with console output, and ReloadCommandObsr handles its completion.
                switch (command) {
                case SCC_UNIX_CMD_CHECKIN:
                    if (confirmCheckin(activeFrame, names)) {
                        new CheckInDlg(names, false);
                    }
                    
                    break;
                
                case SCC_UNIX_CMD_CHECKOUT:
                    if (confirmCheckout(activeFrame, names)) {
                        new CheckOutDlg(names, false);
                    }
                    
                    break;
                
                case SCC_UNIX_CMD_UNCHECKOUT:
                    if (confirmUncheckout(activeFrame, names)) {
                        sMatlab.fevalConsoleOutput("undocheckout", new Object[] { names }, 0, new ReloadCommandObsr(activeFrame, names));
                    }
                    
                    break;
                
                default:
                    break;
                }
            }
        }
    }
    
    /**
     * The answer defaults to Yes, so the dialog appears only when isFileDirty finds unsaved
     * changes; the other confirm helpers follow the same pattern with their own message.
     */
    private boolean confirmGet(Frame activeFrame, String[] names) {
        boolean fileModified = isFileDirty(names);
        int yesNo = JOptionPane.YES_OPTION;

        if (fileModified) {
	        yesNo = confirmDialogHelper(activeFrame, sResources.getString("question.get.msg"));
	    }
        
        return (yesNo == JOptionPane.YES_OPTION ? true : false);
    }

    private boolean confirmCheckout(Frame activeFrame, String[] names) {
        boolean fileModified = isFileDirty(names);
        int yesNo = JOptionPane.YES_OPTION;

        if (fileModified) {
	        yesNo = confirmDialogHelper(activeFrame, sResources.getString("question.co.dirty.msg"));
	    }
        
        return (yesNo == JOptionPane.YES_OPTION ? true : false);
    }

    private boolean confirmCheckin(Frame activeFrame, String[] names) {
        boolean fileModified = isFileDirty(names);
        int yesNo = JOptionPane.YES_OPTION;

        if (fileModified) {
            yesNo = confirmDialogHelper(activeFrame, sResources.getString("question.checkin.msg"));
        }
        
        return (yesNo == JOptionPane.YES_OPTION ? true : false);
    }

    private boolean confirmUncheckout(Frame activeFrame, String[] names) {
        boolean fileModified = isFileDirty(names);
        int yesNo = JOptionPane.YES_OPTION;

        if (fileModified) {
            yesNo = confirmDialogHelper(activeFrame, sResources.getString("question.uncheckout.msg"));
        }
        
        return (yesNo == JOptionPane.YES_OPTION ? true : false);
    }

    /**
     * Stops at the first dirty file; an empty array reports not dirty.
     */
    private boolean isFileDirty(String[] names) {
        boolean fileModified = false;
        for (int i = 0; i < names.length; i++) {
            if (fFileProvider.isDocumentDirty(names[i])) {
                fileModified = true;
                break;
            }
        }
        return fileModified;
    }
    
    /**
     * No is the default button. showOptionDialog returns the chosen index, so Yes at index 0
     * equals JOptionPane.YES_OPTION, and closing the dialog counts as No.
     */
    private int confirmDialogHelper(Frame activeFrame, String string) {
        Object[] options = new Object[] { MJUtilities.intlString("dialog.MJOptionPane.Yes"), MJUtilities.intlString("dialog.MJOptionPane.No") }; //$NON-NLS-1$
        return MJOptionPane.showOptionDialog(activeFrame, string, 
                sResources.getString("question.dialog.title"),  //$NON-NLS-1$
                JOptionPane.YES_NO_OPTION, 
                JOptionPane.WARNING_MESSAGE, 
                null, 
                options, 
                options[1]);
    }
    
    /**
     * Reload any files that have been updated and refresh the menu states. If
     * a matlab exception is encountered display the information.
     */
    class ReloadCommandObsr implements MatlabListener {
        protected Frame frame;
        protected String[] fileNames;
        /**
         * Holds the frame for error dialogs and the files to reload and refresh after the command
         * completes.
         */
        public ReloadCommandObsr(Frame f, String[] names) {
          frame = f;
          fileNames = names;
        }
        
        public void matlabEvent(MatlabEvent ev) {
            if (ev.getEventType() == 3) {
                completed(ev.getStatus(), ev.getResult());
            }
        }
    
        private void completed(int eventStatus, Object evResult) {
            int evExecStatus = Matlab.getExecutionStatus(eventStatus);
    
            // With status 0 and a non-null result, the result is read as boolean[], and a true
            // first element reloads the files. Only the first file's menu is refreshed, and then
            // the status change is fired. A null result does nothing, and a non-zero status shows
            // the last MATLAB error.
            if (evExecStatus == 0) {
                if (evResult != null) {
                    boolean[] status = (boolean[]) evResult;
        
                    if (status[0] == true) {
                        // reloads files in the editor that were already opened
                        // by SCC
                        reloadFiles();
                    }
        
                    MJMenu m = getMenu(fileNames[0]);
        
                    if (m != null) {
                        setCurrentMenuStates(m);
                    }
                    
                    fireFileStatusChangeEvent();
                }
            } else {   
                // Show matlab error info. 
                showLasterr();
            }
        }
        
        /**
         *  Show occurred matlab error message in a dialog.
         */
        protected void showLasterr() {
        	// lasterr is called with no arguments and one output. Its text is shown in a warning
        	// dialog, or a generic message appears if that call also fails.
        	sMatlab.feval("lasterr", null, 1, new MatlabListener() {
        		public void matlabEvent(MatlabEvent ev) {
        			if (ev.getEventType() == 3) {
        				completed(ev.getStatus(), ev.getResult());
        			}
        		}
        		
        		private void completed(int eventStatus, Object evResult) {
        			int evExecStatus = Matlab.getExecutionStatus(eventStatus);
        			
        			if (evExecStatus == 0) {
        				MJOptionPane.showMessageDialog(frame, evResult, 
	            				sResources.getString("error.dialog.title"),    //$NON-NLS-1$
	            				JOptionPane.WARNING_MESSAGE);
        			} else {
    	                MJOptionPane.showMessageDialog(frame, sResources.getString("error.genericmsg"), 
						              sResources.getString("error.dialog.title"), 
						              JOptionPane.WARNING_MESSAGE);
        			}
        		}
        	});
        }
        
        /**
    	 * Reloads the files on Windows.
    	 */
    	protected  void reloadFiles() {
    		// Reloading happens only on Windows, one provider reload per file.
    		if (PlatformInfo.isWindows()) {
                for (int j = 0; j < fileNames.length; j++) {
                    fFileProvider.reload(fileNames[j]);
                }
            }
    	}
    	
    }
    
    // Command number of the top-level source control menu
    final static int SCC_ACTION = 100;
    
    // Source control system resource bundle.
    private static ResourceBundle sResources;
}
