package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.FileEvent;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileSystemAdapter;
import com.mathworks.util.FileSystemListener;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

public class MWSccFileListenerImpl implements SccFileListener, PrefListener
{
    /**
     * Command ids for the menu built on platforms other than Windows; they are stored under
     * "COMMAND" on each SccAction and dispatched in the non-Windows branch of actionPerformed.
     */
    public static final int SCC_UNIX_CMD_CHECKIN                        = 450;
    public static final int SCC_UNIX_CMD_CHECKOUT                       = 451;
    public static final int SCC_UNIX_CMD_UNCHECKOUT                     = 452;
                          
    /**
     * Windows command ids stored under "COMMAND" on each SccAction; isCommandEnabled,
     * setFactoryMenuStates and actionPerformed all switch on these values, and no id 408 is
     * declared.
     */
    public static final int SCC_PC_CMD_GET                              = 400;
    public static final int SCC_PC_CMD_CHECKOUT                         = 401;
    public static final int SCC_PC_CMD_CHECKIN                          = 402;
    public static final int SCC_PC_CMD_UNCHECKOUT                       = 403;
    public static final int SCC_PC_CMD_ADD                              = 404;
    public static final int SCC_PC_CMD_REMOVE                           = 405;
    public static final int SCC_PC_CMD_DIFF                             = 406;
    public static final int SCC_PC_CMD_HISTORY                          = 407;
    public static final int SCC_PC_CMD_PROPERTIES                       = 409;
    public static final int SCC_PC_CMD_OPTION                           = 410;
    public static final int SCC_PC_CMD_START_SCC                        = 411;
    public static final int SCC_PC_CMD_REG_PROJ                         = 412;

    /**
     * Single-bit masks applied both to the static capability word and to the per-file status words
     * in isCommandEnabled; COMMENTCHECKIN and TEXTOUT are also ORed into one two-bit mask for the
     * ADD and REG_PROJ tests.
     */
    public static final long SCC_CAP_REMOVE                             = 0x00000001;
    public static final long SCC_CAP_RENAME                             = 0x00000002;
    public static final long SCC_CAP_DIFF                               = 0x00000004;
    public static final long SCC_CAP_HISTORY                            = 0x00000008;
    public static final long SCC_CAP_PROPERTIES                         = 0x00000010;
    public static final long SCC_CAP_RUNSCC                             = 0x00000020;
    public static final long SCC_CAP_GETCOMMANDOPTIONS                  = 0x00000040;
    public static final long SCC_CAP_QUERYINFO                          = 0x00000080;
    public static final long SCC_CAP_GETEVENTS                          = 0x00000100;
    public static final long SCC_CAP_GETPROJPATH                        = 0x00000200;
    public static final long SCC_CAP_ADDFROMSCC                         = 0x00000400;
    public static final long SCC_CAP_COMMENTCHECKOUT                    = 0x00000800;
    public static final long SCC_CAP_COMMENTCHECKIN                     = 0x00001000;
    public static final long SCC_CAP_COMMENTADD                         = 0x00002000;
    public static final long SCC_CAP_COMMENTREMOVE                      = 0x00004000;
    public static final long SCC_CAP_TEXTOUT                            = 0x00008000;
    public static final long SCC_CAP_ADD_STORELATEST                    = 0x00200000;
    public static final long SCC_CAP_HISTORY_MULTFILE                   = 0x00400000;
    public static final long SCC_CAP_IGNORECASE                         = 0x00800000;
    public static final long SCC_CAP_IGNORESPACE                        = 0x01000000;
    public static final long SCC_CAP_POPULATELIST                       = 0x02000000;
    public static final long SCC_CAP_COMMENTPROJECT                     = 0x04000000;
    public static final long SCC_CAP_DIFFALWAYS                         = 0x10000000;
    public static final long SCC_CAP_GET_NOUI                           = 0x20000000;
    public static final long SCC_CAP_REENTRANT                          = 0x40000000;

    /** Stores the capabilities of the source control system used by
     *  Matlab.
     */
    private static int sSccCapability = 0;

    /**
     * Maps a file path string, or the key "DEFAULT_FILE", to its MJMenu. It is a raw table, so
     * values are cast on the way out, and entries whose menu has lost its action are purged lazily
     * by getMenu.
     */
    private Hashtable fMenusHash = new Hashtable();
    
    /**
     * MATLAB handle created by the first constructor and shared by all instances for every feval
     * call.
     */
    private static  Matlab sMatlab;
    
    /**
     * Serves as the default for the preference lookup and as the value that means source control
     * is off.
     */
    private static String sSccKey = "None";
    
    /**
     * Read through isSccAvailable; written by the static initializer and again by prefChanged
     * whenever the provider preference changes.
     */
    private static boolean sIsSccTurnedOn = false;
    
    /**
     * Loaded during class initialization; a missing bundle makes class loading fail with
     * MissingResourceException.
     */
    private static ResourceBundle sResources = ResourceBundle.getBundle("com.mathworks.mlwidgets.mlservices.scc.resources.RES_MWSCC");
    
    /**
     * Supplies the current selection, the frame for a file and the save operation used before
     * check-in, add and diff.
     */
    private SccFileProvider fFileProvider;
    
    /**
     * Built once in the constructor and handed out by getFileSystemListener; this class never
     * registers it itself.
     */
    private FileSystemListener fFileSystemListener;
    
    /**
     * Set to true once getSccMenu is asked for "DEFAULT_FILE" and never reset; while true,
     * fileSelectionChanged moves the cached menu to the newly selected file and fileDeleted keeps
     * the menu instead of dropping it.
     */
    private boolean fProviderForMultipleFiles = false;
    
    MWSccFileListenerImpl(SccFileProvider fileProvider)
    {
       // The listener's callbacks read the table and the flag only when they fire, so creating it
       // before fFileProvider is assigned has no effect on them.
       fFileSystemListener = createFileSystemListener();
        // Only the first instance creates the handle and queries capability; later instances reuse
        // both. If that first query is skipped because source control is off, the word stays 0
        // until prefChanged runs the query again.
        if (sMatlab == null)
        {
            sMatlab = new Matlab();
            initSccCapability();    
        }
        
        fFileProvider = fileProvider;
        
    }
    
    /**
     * This class represents the sole source control capability <code>MatlabListener</code>.
     *
     */
    private static class SccCapabilityObserver implements MatlabListener
    {
        /**
         * When the capability is reported, this implementation stores the
         * capabilities of the source control system used by MATLAB in a static int.
         */
        public void matlabEvent(MatlabEvent event)
        {
            // Only events of type 3 are acted on; any other type leaves the stored capability word
            // as it was.
            if (event.getEventType() == 3)
            {
                // Cleared first so that a failed call or an empty result leaves no capability,
                // instead of the word from an earlier provider.
                sSccCapability = 0;
                
                // The result is read only when the execution status maps to 0; any other status
                // keeps the word at 0.
                if (Matlab.getExecutionStatus(event.getStatus()) == 0 && event.getResult() != null)
                {
                    // The result is cast to double[] and would throw ClassCastException if it
                    // arrived as another type.
                    double [] res = (double [])event.getResult();
                    
                    if (res != null)
                    {
                        if (res.length > 0)
                        {
                            // The first element is truncated to an int: for example 37.0 becomes
                            // 37, which is REMOVE (1) | DIFF (4) | RUNSCC (32).
                            sSccCapability = (int) res[0];
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Asynchronous: it returns at once, and sSccCapability keeps its previous value until
     * SccCapabilityObserver handles the reply. The query is made only on Windows, with MATLAB
     * available and source control on.
     */
    private static void initSccCapability()
    {
            if (Matlab.isMatlabAvailable() && isSccAvailable() && PlatformInfo.isWindows())
            {
                // Requests one output value, which the observer reads as a double array.
                sMatlab.feval("verctrl", new String[]{"CAPABILITY"}, 1, new SccCapabilityObserver());
            } else
            {
                // Zeroing here disables every item gated on sSccCapability: REMOVE, PROPERTIES,
                // HISTORY, DIFF and START_SCC.
                sSccCapability = 0;
            }
    }
    
    /**
     * Runs once, when the class loads; after that, prefChanged is the only place that recomputes
     * the flag from the preference.
     */
    static 
    {
        // source control is on when a provider other than "None" is selected in the preferences
        String scc = Prefs.getStringPref("SourceControlSystem", sSccKey);
        // For example, null, "", "None" or "none" turn source control off, and any other provider
        // name turns it on.
        sIsSccTurnedOn = (scc != null && !scc.equals("") && !scc.equalsIgnoreCase(sSccKey));
    }
    
    /**
     * Returns the cached menu unchanged if there is one; otherwise it builds a new menu and gives
     * it factory states. fileName must not be null, because equals is called on it.
     */
    MJMenu getSccMenu(String fileName)
    {
        
        // The special name marks a provider that shares one menu across whatever file is selected;
        // the flag stays set for the life of the instance.
        if(fileName.equals("DEFAULT_FILE"))
        {
            fProviderForMultipleFiles = true;
        }
        
        // getMenu also removes an entry whose menu has been disposed, so a disposed menu leads to
        // a fresh one being built below.
        MJMenu menu = getMenu(fileName);
        if (menu != null) return (menu);
        
        // The top-level menu carries its own SccAction with command 100, which falls into
        // SccAction's default case and gets the "action.scc" label; enabling or disabling that
        // action gates the whole submenu.
        menu = new MJMenu(new SccAction(100));

        // The Windows menu has eleven items in three groups split by two separators: get,
        // check-out, check-in and undo check-out; add, remove and register; then history, diff,
        // properties and start.
        if (PlatformInfo.isWindows())
        {
            menu.add(new SccAction(SCC_PC_CMD_GET));
            menu.add(new SccAction(SCC_PC_CMD_CHECKOUT));
            menu.add(new SccAction(SCC_PC_CMD_CHECKIN));
            menu.add(new SccAction(SCC_PC_CMD_UNCHECKOUT));
            menu.addSeparator();
            menu.add(new SccAction(SCC_PC_CMD_ADD));
            menu.add(new SccAction(SCC_PC_CMD_REMOVE)); 
            menu.add(new SccAction(SCC_PC_CMD_REG_PROJ));
            menu.addSeparator();
            menu.add(new SccAction(SCC_PC_CMD_HISTORY));
            menu.add(new SccAction(SCC_PC_CMD_DIFF));
            menu.add(new SccAction(SCC_PC_CMD_PROPERTIES));
            menu.add(new SccAction(SCC_PC_CMD_START_SCC));
            // Only Windows menus are cached, so on other platforms each call builds a new menu,
            // and later preference or selection updates never reach menus built earlier.
            addMenuItemToMap(fileName, menu);
        } else
        {
            //Unix specific changes
            menu.add(new SccAction(SCC_UNIX_CMD_CHECKIN));
            menu.add(new SccAction(SCC_UNIX_CMD_CHECKOUT));
            menu.add(new SccAction(SCC_UNIX_CMD_UNCHECKOUT));
        }
        
        // With source control on, this leaves only START_SCC and the Unix items enabled; the other
        // Windows items stay disabled until a status query answers.
        setFactoryMenuStates(menu);
        return (menu);
    }
    
    /**
     * Add file name and menu into hashtable map
     */
    private void addMenuItemToMap(String fileName, MJMenu menu)
    {
        // put replaces any menu already stored under the same key.
        fMenusHash.put(fileName, menu);
    }
    
    /**
     * Remove file name and menu from hashtable map
     */
    private void removeMenuItemFromMap(String fileName)
    {
        fMenusHash.remove(fileName);
    }
    
    /**
     * Check whether menu map contains file name
     */
    private boolean doesMapContainMenuItem(String fileName)
    {
        return fMenusHash.containsKey(fileName);
    }
    
    /**
     * Get number of menu items that are cached
     */
    public int getCachedMenuItemCount()
    {
        // The count includes a "DEFAULT_FILE" entry and any disposed menus that getMenu has not
        // yet purged.
        return fMenusHash.size();
    }

    /**
     * The event's file name is used directly as the table key, so the entry is dropped only when
     * it matches a key exactly.
     */
    public void untitledBufferClosed(FileEvent event)
    {
        // Remove the SCC menu.
        if(fMenusHash.containsKey(event.getFilename()))
        {
            removeMenuItemFromMap(event.getFilename());
        }
    }
    
    public void editorClosed(Editor editor)
    {
      // Editors backed by any other kind of storage location leave the table unchanged.
      if(editor.getStorageLocation() instanceof FileStorageLocation)
      {   
         removeMenuItemFromMap(((FileStorageLocation)editor.getStorageLocation()).getFile().getPath());
      }
    }
    
    /**
     * Handles three cases: one selected file that has its own cached menu; one selected file in
     * shared-menu mode; and everything else, which refreshes all cached menus.
     */
    public void fileSelectionChanged(FileEvent event)
    {
        //refresh the status of the menu items for the selected file
        String [] selectedFiles = fFileProvider.getSelectedFiles();
        // First case: exactly one non-null selection that already has a menu, which is re-queried
        // against the current selection.
        if(selectedFiles != null && selectedFiles.length == 1 && selectedFiles[0] != null
                && fMenusHash.containsKey(selectedFiles[0]))
        {
            MJMenu menu = getMenu(selectedFiles[0]);
            if (menu != null)
            {
                setCurrentMenuStates(menu);
            }
        }
        else if(selectedFiles != null && selectedFiles.length == 1 && fProviderForMultipleFiles)
        {
            MJMenu menu;
            // Keeps the last key the enumeration yields; Hashtable order is unspecified, so with
            // several entries which one is chosen does not follow insertion order. With a single
            // entry, that entry is the shared menu.
            Enumeration enumeration = fMenusHash.keys();
            String key = null;
            while (enumeration.hasMoreElements())
            {
                key = (String)enumeration.nextElement();
            }
            
            if(key != null)
            {
                menu = getMenu(key);
                if (menu != null)
                {
                    // Re-keys the shared menu under the new selection so later lookups by that
                    // path find it; for example, "DEFAULT_FILE" becomes "/work/f.m" after
                    // "/work/f.m" is selected.
                    if(!key.equals(selectedFiles[0]))
                    {
                        removeMenuItemFromMap(key);
                        addMenuItemToMap(selectedFiles[0], menu);
                    }
                    
                    setCurrentMenuStates(menu); 
                }
                    
            }

        }
        else
        {
            // Reached when nothing is selected, several files are selected, or one file is
            // selected that has no menu and shared mode is off.
            setStateOfSCCMenus();
        }
    }
    
    private static boolean isSccAvailable()
    {
        return sIsSccTurnedOn;
    }

    private static void setSccAvailable(boolean isSccOn)
    {
        sIsSccTurnedOn = isSccOn;
    }

    /**
     * This method is used to set the state of all the menus.
     */
    void setStateOfSCCMenus()
    {
        // iterate over a copy of the keys, since getMenu may remove entries
        Set cachedKeys = new HashSet(fMenusHash.keySet());
            
        // Each cached menu triggers its own status call, and every call uses the provider's
        // current selection rather than the file the menu is keyed by.
        if (isSccAvailable() && PlatformInfo.isWindows())
        {
            for (Iterator i = cachedKeys.iterator(); i.hasNext();)
            {
                String fileName = (String) i.next();
                MJMenu thisMenu = getMenu(fileName);
                if (thisMenu != null)
                     setCurrentMenuStates(thisMenu);
            }
        } else
        {
            // With source control off, or on platforms other than Windows, menus go back to
            // factory states without asking MATLAB.
            for (Iterator i = cachedKeys.iterator(); i.hasNext();)
            {
                String fileName = (String) i.next();
                MJMenu thisMenu = getMenu(fileName);
                if (thisMenu != null)
                    setFactoryMenuStates(thisMenu);
            }
        }
    }
    
    

    /**
     * This method is used to set the state of a single menu based on the SCC capability
     * for the files associated with the given menu
     */
    private void setCurrentMenuStates(MJMenu menu)
    {
        // These assertions run only when assertions are enabled; setFactoryMenuStates makes the
        // same checks.
        assert(menu != null);
        assert(menu.getAction() != null);
        
        // Only the top-level action is disabled; item states are left as they are behind the
        // disabled parent.
        if (!isSccAvailable())
        {
            menu.getAction().setEnabled(false);
            return;
        }
        
        String [] selectedFiles = fFileProvider.getSelectedFiles();
        // With no selection there is nothing to query, so the fixed default states apply.
        if (selectedFiles == null || selectedFiles.length == 0)
        {
            setFactoryMenuStates(menu);
            return;
        }
        
        // If any selected file does not exist, the menu gets the default states
        boolean filesAreInvalid = false;
        // Null entries are skipped; a single path that does not exist sends the whole menu back to
        // factory states instead of querying.
        for (int i = 0; i < selectedFiles.length; i++)
        {
            if (selectedFiles[i] != null && !FileUtils.fileExists(selectedFiles[i]))
            {
                filesAreInvalid = true;
                break;
            }
        }
        
        if (filesAreInvalid)
        {
            setFactoryMenuStates(menu);
            return;
        }
        
        // selectedFiles is non-empty at this point, so the frame is always looked up for the first
        // file.
        Frame parentFrame = fFileProvider.getFrame(selectedFiles.length > 0 ? selectedFiles[0] : null);
        Long hwnd;

        try
        {
            // The handle passed to verctrl is 0 when there is no frame or when the native lookup
            // throws IllegalStateException.
            long hwndLong = parentFrame == null ? 0 : NativeJava.hWndFromComponent(parentFrame);
            hwnd = new Long(hwndLong);
        }
        catch (IllegalStateException e)
        {
            hwnd = new Long(0);
        }

        if(menu != null)
        {
           // Asks for one output; the observer applies the reply to this menu later, by which time
           // the menu may have been disposed, which the observer checks.
           sMatlab.feval("verctrl",
                      new Object[] {"status",
                                    selectedFiles,
                                    hwnd},
                                        1,
                                        new MenuStatusCmpObsr(menu));
        }
    }

    private MJMenu getMenu(String fileName)
    {
        MJMenu menu = (MJMenu)fMenusHash.get(fileName);
        if (menu != null && menu.getAction() == null)
        {
            removeMenuItemFromMap(fileName);
            menu = null;
        }
        return (menu);
    }

    /**
     * This class represents the source control status <code>MatlabListener</code>.
     *
     */
    class MenuStatusCmpObsr implements MatlabListener
    {
        /**
         * Menu whose items this reply will enable or disable.
         */
        private MJMenu fMenu;

        public MenuStatusCmpObsr(MJMenu menu)
        {
            assert(menu != null);
            assert(menu.getAction() != null);
            fMenu = menu;
        }

        public void matlabEvent(MatlabEvent event)
        {
            // Events of any type other than 3 are ignored.
            if (event.getEventType() == 3)
            {
                completed(event.getStatus(), event.getResult());
            }
        }

        private void completed(int status, Object result)
        {
            // We do not track menus that have been released, so returns immediately if menu action is disposed
            if (fMenu.getAction() == null)
            {
                // A disposed menu is left untouched, because its items no longer belong to a live
                // menu.
                return;
            }

            // On success each item's state comes from isCommandEnabled; separators are not
            // MJMenuItem and are skipped. On failure the menu falls back to factory states.
            if (Matlab.getExecutionStatus(status) == 0)
            {
                for (int i = 0; i < fMenu.getMenuComponentCount(); i++)
                {
                    Component comp = fMenu.getMenuComponent(i);
                    if (comp instanceof MJMenuItem)
                    {
                        // The cast holds for menus built by getSccMenu, whose every item action is
                        // an SccAction.
                        SccAction action = (SccAction) ((MJMenuItem)comp).getAction();
                        action.setEnabled(isCommandEnabled(result, ((Integer) action.getValue("COMMAND")).intValue()));
                    }
                }
            } else
            {
                setFactoryMenuStates(fMenu);
            }

        }
    }

    /**
     * This function is used to set the status of a menu item given the overall
     * SCC capability of the menu item and the individual SCC capabilities for
     * the files associated with the menu item.
     */
    private boolean isCommandEnabled(Object result, int cmd)
    {
        // mandoCaps ends as the AND of all per-file words (a bit survives only if every file has
        // it) and oridoCaps as the OR (set if any file has it). For result {5, 1}: mando = 1,
        // orido = 5, multiplefiles = true.
        boolean multiplefiles = false;
        int mandoCaps = 0;
        int oridoCaps = 0;
        boolean bReturn = false;

        // With source control off every command is reported disabled, whatever the result holds.
        if (!isSccAvailable())
        {
            return bReturn;
        }

        // Results that are neither int[] nor double[] leave both words 0; that still enables ADD
        // through its second branch, and START_SCC when the capability word allows it.
        if (result instanceof int[])
        {
            int[] res = (int[]) result;
            // An empty array throws ArrayIndexOutOfBoundsException here, before the loop runs.
            mandoCaps = res[0];
            if (res.length > 1)
                multiplefiles = true;

            // The loop also ANDs res[0] with itself, which leaves it unchanged.
            for (int i = 0; i < res.length; i++)
            {
                mandoCaps = mandoCaps & res[i];
                oridoCaps = oridoCaps | res[i];
            }
        } else if (result instanceof double[])
        {
            double[] res = (double[]) result;
            mandoCaps = (int) res[0];
            if (res.length > 1)
                multiplefiles = true;

            for (int i = 0; i < res.length; i++)
            {
                // Each double is truncated to an int before the bit operations, matching the int[]
                // branch.
                mandoCaps = mandoCaps & (int) res[i];
                oridoCaps = oridoCaps | (int) res[i];
            }
        }

        switch (cmd)
        {
            case SCC_PC_CMD_GET:
                // GET needs REMOVE in every file and neither RENAME nor GETCOMMANDOPTIONS in any;
                // comparing with 1 works because SCC_CAP_REMOVE is 1. For example, {1, 1} gives
                // true, while {1, 3} gives false because orido has RENAME.
                if ((mandoCaps & SCC_CAP_REMOVE) == 1 && 
                    (oridoCaps & SCC_CAP_RENAME) != SCC_CAP_RENAME &&
                    (oridoCaps & SCC_CAP_GETCOMMANDOPTIONS) != SCC_CAP_GETCOMMANDOPTIONS)
                {
                    bReturn = true;
                }
                break;
            case SCC_PC_CMD_CHECKOUT:
                // CHECKOUT applies GET's test and also rejects any file with DIFF or QUERYINFO
                // set.
                if ((mandoCaps & SCC_CAP_REMOVE) == 1 && 
                    (oridoCaps & SCC_CAP_RENAME) != SCC_CAP_RENAME &&
                    (oridoCaps & SCC_CAP_DIFF) != SCC_CAP_DIFF &&
                    (oridoCaps & SCC_CAP_QUERYINFO) != SCC_CAP_QUERYINFO &&
                    (oridoCaps & SCC_CAP_GETCOMMANDOPTIONS) != SCC_CAP_GETCOMMANDOPTIONS)
                {
                    bReturn = true;
                }
                break;
            case SCC_PC_CMD_CHECKIN:
                // CHECKIN and UNCHECKOUT use the same test: every file must have both REMOVE and
                // RENAME; for example, {3, 3} enables both, and {3, 1} enables neither.
                if ((mandoCaps & SCC_CAP_REMOVE) == 1 && (mandoCaps & SCC_CAP_RENAME) == SCC_CAP_RENAME)
                {
                    bReturn = true;
                }
                break;
                
             case SCC_PC_CMD_UNCHECKOUT:
                if ((mandoCaps & SCC_CAP_REMOVE) == 1 && (mandoCaps & SCC_CAP_RENAME) == SCC_CAP_RENAME)
                {
                    bReturn = true;
                }
                break;

            case SCC_PC_CMD_ADD:
                // ADD is enabled either when every file has REMOVE and GETCOMMANDOPTIONS, or when
                // no file has REMOVE and the files do not all share both COMMENTCHECKIN and
                // TEXTOUT. For example, {0} gives true and {0x9000} gives false.
                if ((mandoCaps & SCC_CAP_REMOVE) == 1 && 
                    (mandoCaps & SCC_CAP_GETCOMMANDOPTIONS) == SCC_CAP_GETCOMMANDOPTIONS)
                {
                    bReturn = true;
                } else if ((oridoCaps & SCC_CAP_REMOVE) != SCC_CAP_REMOVE && 
                    (mandoCaps & (SCC_CAP_COMMENTCHECKIN|SCC_CAP_TEXTOUT))
                    != (SCC_CAP_COMMENTCHECKIN|SCC_CAP_TEXTOUT))
                {
                    bReturn = true;
                }
                break;

            case SCC_PC_CMD_REMOVE:
                // REMOVE is the only file-level command that also needs the REMOVE bit in the
                // capability word, together with REMOVE in every file and GETCOMMANDOPTIONS in
                // none.
                if ((sSccCapability & SCC_CAP_REMOVE) == SCC_CAP_REMOVE && 
                    (mandoCaps & SCC_CAP_REMOVE) == SCC_CAP_REMOVE && 
                    (oridoCaps & SCC_CAP_GETCOMMANDOPTIONS) != SCC_CAP_GETCOMMANDOPTIONS)
                {
                    bReturn = true;
                }
                break;

            case SCC_PC_CMD_PROPERTIES:
                // PROPERTIES, HISTORY and DIFF each need their own capability bit and exactly one
                // file, so mandoCaps is that file's word and must have REMOVE without
                // GETCOMMANDOPTIONS.
                if ((sSccCapability & SCC_CAP_PROPERTIES) == SCC_CAP_PROPERTIES && 
                    multiplefiles == false && 
                    (mandoCaps & SCC_CAP_REMOVE) == SCC_CAP_REMOVE && 
                    (mandoCaps & SCC_CAP_GETCOMMANDOPTIONS) != SCC_CAP_GETCOMMANDOPTIONS)
                {
                    bReturn = true;
                }
                break;

            case SCC_PC_CMD_HISTORY:
                if ((sSccCapability & SCC_CAP_HISTORY) == SCC_CAP_HISTORY && 
                    multiplefiles == false && 
                    (mandoCaps & SCC_CAP_REMOVE) == SCC_CAP_REMOVE && 
                    (mandoCaps & SCC_CAP_GETCOMMANDOPTIONS) != SCC_CAP_GETCOMMANDOPTIONS)
                {
                    bReturn = true;
                }
                break;

            case SCC_PC_CMD_DIFF:
                if ((sSccCapability & SCC_CAP_DIFF) == SCC_CAP_DIFF && 
                    multiplefiles == false && 
                    (mandoCaps & SCC_CAP_REMOVE) == SCC_CAP_REMOVE && 
                    (mandoCaps & SCC_CAP_GETCOMMANDOPTIONS) != SCC_CAP_GETCOMMANDOPTIONS)
                {
                    bReturn = true;
                }
                break;

            case SCC_PC_CMD_START_SCC:
                // START_SCC ignores the selection entirely; with capability 37, bit 0x20 is set
                // and the item is enabled.
                if ((sSccCapability & SCC_CAP_RUNSCC) == SCC_CAP_RUNSCC)
                    bReturn = true;
                else
                    bReturn = false;
                break;
                
            case SCC_PC_CMD_REG_PROJ:
                // REG_PROJ needs every file to have both bits 0x1000 and 0x8000; a file with only
                // one of them disables it.
                if ((mandoCaps & (SCC_CAP_COMMENTCHECKIN|SCC_CAP_TEXTOUT)) == (SCC_CAP_COMMENTCHECKIN|SCC_CAP_TEXTOUT))
                    bReturn = true;
                else
                    bReturn = false;
                // Commands with no case, such as the Unix ids or the top-level 100, fall through
                // and return false.
                break;
        }
        return bReturn;
    }

    /**
     * This method is used to set the state of a single menu independent of 
     * any SCC capabilities. Undesired menu items remain disabled.
     */
    private void setFactoryMenuStates(MJMenu menu)
    {
        // Callers must purge disposed menus first; getMenu does this before every call made from
        // this class.
        assert(menu != null) : "null menu not allowed";
        assert(menu.getAction() != null) : "menu has been disposed; caller should check";
        
        // enable the menu only if the scc is ON.
        menu.getAction().setEnabled(isSccAvailable());
        
        // When source control is off, only the top-level action is disabled and the items keep
        // their states.
        if (isSccAvailable())
        {
            for (int i = 0; i < menu.getMenuComponentCount(); i++)
            {
                Component comp = menu.getMenuComponent(i);
                if (comp instanceof MJMenuItem)
                {
                    SccAction newAction = (SccAction) ((MJMenuItem)comp).getAction();

                    switch (((Integer) newAction.getValue("COMMAND")).intValue())
                    {
                        case SCC_PC_CMD_START_SCC:
                          newAction.setEnabled(isSccAvailable());
                          break;

                        case SCC_UNIX_CMD_CHECKIN:
                            newAction.setEnabled(isSccAvailable());
                            break;
                        case SCC_UNIX_CMD_UNCHECKOUT:
                            newAction.setEnabled(isSccAvailable());
                            break;
                        case SCC_UNIX_CMD_CHECKOUT:
                            newAction.setEnabled(isSccAvailable());
                            break;    

                        // Every other Windows command starts disabled and waits for a status reply
                        // to enable it.
                        default:
                            newAction.setEnabled(false);
                    }
                }
            }
        }
    }
    
    /**
     * @see com.mathworks.services.PrefListener
     * Determines whether a scc provider has been selected and, if so, whether the scc
     * menus should be enabled
     */
    public void prefChanged(PrefEvent event)
    {
        // Stays empty on platforms other than Windows, where the register item does not exist.
        String menuLabel = "";
        // Changes to any other preference key are ignored.
        if (event.getPrefKey().equals("SourceControlSystem"))
        {
            String provider = Prefs.getStringPref("SourceControlSystem", sSccKey);
            // Same on/off rule as the static initializer, tested against the literal "None", which
            // is also sSccKey's value.
            sIsSccTurnedOn = (provider != null) && (provider.length() != 0) && !(provider.equalsIgnoreCase("None"));

            if (PlatformInfo.isWindows())//get the internationalized string
            { 
                // The register label inserts the provider name into the resource pattern, so it
                // follows the provider selected now.
                menuLabel = MessageFormat.format(sResources.getString("action.scc.register"),
                provider);
            }

            // Iterates over a copy because getMenu may remove disposed entries while the loop
            // runs.
            Set cachedKeys = new HashSet(fMenusHash.keySet());

            for (Iterator i = cachedKeys.iterator(); i.hasNext();)
            {
                String fName = (String) i.next();
                MJMenu thisMenu = getMenu(fName);

                if (thisMenu != null)
                {
                    if (sIsSccTurnedOn)
                    {
                        // Turning source control on enables the top-level action; on Windows the
                        // items keep their previous states until a later status refresh, and only
                        // the register label is updated here.
                        thisMenu.getAction().setEnabled(true);

                        if (!PlatformInfo.isWindows())
                        {
                            setFactoryMenuStates(thisMenu);
                        } else
                        {
                            for (int z = 0; z < thisMenu.getMenuComponentCount(); z++)
                            {
                                Component comp = thisMenu.getMenuComponent(z);

                                if (comp instanceof MJMenuItem)
                                {
                                    SccAction action = (SccAction) ((MJMenuItem) comp).getAction();

                                    if (((Integer) action.getValue("COMMAND")).intValue() == SCC_PC_CMD_REG_PROJ)
                                    {
                                        // Relabels the register item so it names the newly chosen
                                        // provider.
                                        action.putValue("Name", menuLabel);
                                    }
                                }
                            }
                        }
                    } else
                    {
                        // Turning source control off disables each top-level action and leaves its
                        // items as they are.
                        thisMenu.getAction().setEnabled(false);
                    }
                }
            }

            if (PlatformInfo.isWindows())
            {
                // Clears verctrl in MATLAB and re-runs the capability query once the clear
                // completes; sIsSccTurnedOn is already updated, so initSccCapability sees the new
                // setting and zeroes the word when source control is off.
                sMatlab.feval("clear", new Object[]{"verctrl"}, 0, new MatlabListener()
                {
                    public void matlabEvent(MatlabEvent event)
                    {
                        if (event.getEventType() == 3)
                        {
                            initSccCapability();
                        }
                    }
                });
            }
        }
    }

    /**
     * This class implements the source control Action for the file menus
     *
     */
    class SccAction extends MJAbstractAction
    {
        SccAction(int command)
        {
            // The int is boxed to an Integer, which every reader of "COMMAND" casts back.
            putValue("COMMAND", command);
            // Windows and Unix variants of check-out, check-in and undo check-out share the same
            // labels.
            switch (command)
            {
                case SCC_PC_CMD_START_SCC:
                  putValue("Name", sResources.getString("action.scc.scc"));
                  break;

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
                    
                case SCC_PC_CMD_REG_PROJ:
                    // Built from the preference at construction time; prefChanged rewrites this
                    // label when the provider changes.
                    putValue("Name", MessageFormat.format(
                        sResources.getString("action.scc.register"), Prefs.getStringPref("SourceControlSystem", "None")));
                    break;
                
                default:
                    // Any id without a case, such as 100 for the top-level menu, gets the generic
                    // "action.scc" label.
                    setName(sResources.getString("action.scc"));
            }
        }
        
        public void actionPerformed(final ActionEvent e)
        {
            String [] fileNames = fFileProvider.getSelectedFiles();
            // With no selection, clicking an item does nothing.
            if ((fileNames == null) || (fileNames.length == 0))
            {
                return;
            }
            Frame frame = fFileProvider.getFrame(fileNames[0]);
            // The event source must be an MJMenuItem, and its action's "COMMAND" value picks the
            // branch below.
            MJMenuItem menuItem = (MJMenuItem)e.getSource();
            int command = ((Integer) menuItem.getAction().getValue("COMMAND")).intValue();
            final String[] files;
            if (PlatformInfo.isWindows())
            {
                // The frame's native handle is boxed and passed to each verctrl call, as in the
                // status query.
                long hwndLong = NativeJava.hWndFromComponent(frame);
                Long hwnd = new Long(hwndLong);
                files = fileNames;

                switch (command)
                {
                    // Starting the source control tool sends only the handle and asks for no
                    // outputs.
                    case SCC_PC_CMD_START_SCC:
                        sMatlab.feval("verctrl",
                                      new Object[]{"runscc",
                                                   hwnd},
                                                0,
                                                new ReloadCommandObsr(frame, files));
                        break;

                    case SCC_PC_CMD_GET:
                        // confirmGet asks only when a selected file is open with unsaved changes;
                        // answering anything other than Yes cancels the command.
                        if (confirmGet(frame, files))
                        {
                            sMatlab.feval("verctrl",
                                          new Object[]{"GET",
                                                       files,
                                                       hwnd,
                                                       "FRAME",
                                                       frame},
                                                    1,
                                                    new ReloadCommandObsr(frame, files));
                        }
                        break;

                    case SCC_PC_CMD_CHECKOUT:
                        if (confirmCheckout(frame, files))
                        {
                            sMatlab.feval("verctrl",
                                          new Object[]{"CHECKOUT",
                                                       files,
                                                       hwnd,
                                                       "FRAME",
                                                       frame},
                                                    1,
                                                    new ReloadCommandObsr(frame, files));
                        }
                        break;

                    case SCC_PC_CMD_CHECKIN:
                        if (confirmCheckin(frame, files))
                        {
                           // Before check-in, every selected file open in an editor is saved,
                           // dirty or not; if any save fails, check-in is skipped and the failed
                           // paths are listed.
                           boolean allFilesSaved = true;
                           String fileNamesOfFailedSave = "";

                           for (int i = 0; i < files.length; i++)
                           {   
                               if(MLEditorServices.getEditorApplication().isEditorOpen(new FileStorageLocation(files[i])))
                               {
                                   boolean isCurFileSaved = fFileProvider.save(files[i]);
                                   // Once a save fails the flag stays false, but the loop goes on
                                   // so every failed path is collected.
                                   allFilesSaved = (isCurFileSaved) && (allFilesSaved == true);
                                   
                                   if(!isCurFileSaved)
                                   {
                                      fileNamesOfFailedSave += files[i] + "\n";
                                   }
                               }
                             
                           }

                           if (allFilesSaved)
                           {
                                sMatlab.feval("verctrl",
                                              new Object[]{"CHECKIN",
                                                           files,
                                                           hwnd,
                                                           "FRAME",
                                                           frame},
                                                        1,
                                                new ReloadCommandObsr(frame, files));
                           } else
                            {
                                // The warning shows the resource text followed by one failed path
                                // per line.
                                MJOptionPane.showMessageDialog(frame, sResources.getString("error.checkin_save.msg") + fileNamesOfFailedSave,
                                                               sResources.getString("error.dialog.title"),
                                                               MJOptionPane.WARNING_MESSAGE);
                            }
                        }
                        break;
                        
                    case SCC_PC_CMD_UNCHECKOUT:
                        if (confirmUncheckout(frame, files))
                        {
                            sMatlab.feval("verctrl",
                                          new Object[]{"uncheckout",
                                                       files,
                                                       hwnd,
                                                       "FRAME",
                                                       frame},
                                                    1,
                                                    new ReloadCommandObsr(frame, files));
                        }
                        break;
                        
                    case SCC_PC_CMD_ADD:
                        // ADD asks for no confirmation; it saves only files that are open with
                        // unsaved changes, and refuses to add if any save fails.
                        boolean allSaved = true;
                        String saveFailedFile = "";

                        for (int i = 0; i < files.length; i++)
                        {
                            if (MLEditorServices.getEditorApplication().isEditorOpenAndDirty(new FileStorageLocation(files[i])))
                            {
                                boolean saved = fFileProvider.save(files[i]);
                                allSaved = allSaved && saved;
                                if (!saved)
                                {
                                    saveFailedFile += files[i] + "\n";                                    
                                }
                            }
                        }
                        
                        if ( allSaved )
                        {
                           sMatlab.feval("verctrl",
                                         new Object[]{"add",
                                                      files,
                                                      hwnd,
                                                      "FRAME",
                                                      frame},
                                                   1,
                                                   new ReloadCommandObsr(frame, files));
                        }
                        else
                        {
                            MJOptionPane.showMessageDialog(frame, sResources.getString("error.add_save.msg") + saveFailedFile,
                                                           sResources.getString("error.dialog.title"),
                                                           MJOptionPane.WARNING_MESSAGE);
                        }
                        
                        break;

                    case SCC_PC_CMD_REMOVE:
                        // REMOVE sends the whole selection with no confirmation and no save.
                        sMatlab.feval("verctrl",
                                      new Object[]{"remove",
                                                   files,
                                                   hwnd,
                                                   "FRAME",
                                                   frame},
                                                1,
                                                new ReloadCommandObsr(frame, files));
                        break;

                    case SCC_PC_CMD_DIFF:
                        // DIFF uses only the first selected file; if that file has unsaved edits
                        // it is saved first, and a failed save shows a warning and skips the diff.
                        if (isFileOpenAndDirty(files[0]))
                        {
                            if (fFileProvider.save(files[0]))
                            {
                                sMatlab.feval("verctrl",
                                              new Object[]{"showdiff",
                                                           files[0],
                                                           hwnd,
                                                           "FRAME",
                                                           frame},
                                                        1,
                                                        new ReloadCommandObsr(frame, files));
                            } else
                            {
                                MJOptionPane.showMessageDialog(frame, sResources.getString("error.diff_save.msg"),
                                                               sResources.getString("error.dialog.title"),
                                                               MJOptionPane.WARNING_MESSAGE);
                            }
                        } else
                        {
                            sMatlab.feval("verctrl",
                                          new Object[]{"showdiff",
                                                       files[0],
                                                       hwnd,
                                                       "FRAME",
                                                       frame},
                                                    1,
                                                    new ReloadCommandObsr(frame, files));
                        }
                        break;

                    case SCC_PC_CMD_HISTORY:
                        // HISTORY passes the whole selection, while PROPERTIES below passes only
                        // the first file.
                        sMatlab.feval("verctrl",
                                      new Object[]{"history",
                                                   files,
                                                   hwnd,
                                                   "FRAME",
                                                   frame},
                                                1,
                                                new ReloadCommandObsr(frame, files));
                        break;
                        
                    case SCC_PC_CMD_PROPERTIES:
                        sMatlab.feval("verctrl",
                                      new Object[]{"properties",
                                                   files[0],
                                                   hwnd,
                                                   "FRAME",
                                                   frame},
                                                1,
                                                new ReloadCommandObsr(frame, files));
                        break;
                        
                    case SCC_PC_CMD_REG_PROJ:
                        sMatlab.feval("verctrl",
                                      new Object[]{"register",
                                                   files,
                                                   hwnd,
                                                   "FRAME",
                                                   frame},
                                                               1,
                                                               new ReloadCommandObsr(frame, files));
                        break;
                }
            }
            else
            {
                // On other platforms the frame is used only for the confirmation dialogs; check-in
                // and check-out are handed to their dialogs, which are constructed and nothing
                // else runs here.
                files = fileNames;
                switch (command)
                {
                    case SCC_UNIX_CMD_CHECKIN:
                        if (confirmCheckin(frame, files))
                        {
                           new CheckInDlg(files, false);
                        }
                        break;
                    case SCC_UNIX_CMD_CHECKOUT:
                        if (confirmCheckout(frame, files))
                        {
                            new CheckOutDlg(files, false);
                        }
                        break;
                    case SCC_UNIX_CMD_UNCHECKOUT:
                        if (confirmUncheckout(frame, files))
                        {   

                           // Undo check-out runs undocheckout with console output and no outputs
                           // requested; ReloadCommandObsr then handles the reply, though its
                           // reloadFiles does nothing off Windows.
                           sMatlab.fevalConsoleOutput("undocheckout",
                                         new Object[] { files },
                                         0,
                                         new ReloadCommandObsr(frame, files));
                        }
                        break;
                 }
            }
        }
    }

    
    private boolean confirmGet(Frame frame, String[] fileNames)
    {
        // Defaults to Yes, so with no dirty file the command goes ahead without a dialog; No or
        // closing the dialog returns false.
        int answer = MJOptionPane.YES_OPTION;
        if (isFileDirty(fileNames))
        {
            answer = confirmDialogHelper(frame, sResources.getString("question.get.msg"));
        }

        return (answer == MJOptionPane.YES_OPTION);
    }

    private boolean confirmCheckout(Frame frame, String[] fileNames)
    {
        int answer = MJOptionPane.YES_OPTION;
        if (isFileDirty(fileNames))
        {
            answer = confirmDialogHelper(frame, sResources.getString("question.co.dirty.msg"));
        }
        
        return (answer == MJOptionPane.YES_OPTION);
    }

    private boolean confirmCheckin(Frame frame, String[] fileNames)
    {
        int answer = MJOptionPane.YES_OPTION;
        if (isFileDirty(fileNames))
        {
            answer = confirmDialogHelper(frame, sResources.getString("question.checkin.msg"));
        }
        
        return (answer == MJOptionPane.YES_OPTION);
    }

    private boolean confirmUncheckout(Frame frame, String[] fileNames)
    {
        int answer = MJOptionPane.YES_OPTION;
        if (isFileDirty(fileNames))
        {
            answer = confirmDialogHelper(frame, sResources.getString("question.uncheckout.msg"));
        }
        
        return (answer == MJOptionPane.YES_OPTION);
    }
    
    private static boolean isFileOpenAndDirty(String file)
    {
        // Returns false when no editor has the file open.
        Editor editor = MLEditorServices.getEditorApplication().findEditor(new FileStorageLocation(file));
        return (editor != null && editor.isDirty());
    }
    
    /**
     * Checks if any of the files in a file set are open in an editor and dirty.
     */
    public static boolean isFileDirty(String[] fileSet)
    {
        // Stops at the first dirty file; an empty array returns false, and a null array throws
        // NullPointerException.
        boolean foundDirtyFile = false;
        for (int i = 0; i < fileSet.length; i++)
        {
            if (isFileOpenAndDirty(fileSet[i]))
            {
                foundDirtyFile = true;
                break;
            }
        }

        return foundDirtyFile;
    }
    
    private int confirmDialogHelper(Frame frame, String msg)
    {
        // Two localized buttons, with No as the initial choice; callers compare the returned value
        // with YES_OPTION.
        Object[] options = new Object[]{MJUtilities.intlString("dialog.MJOptionPane.Yes"),
                                        MJUtilities.intlString("dialog.MJOptionPane.No")};
        
        return  MJOptionPane.showOptionDialog(frame, 
                                              msg,
                                              sResources.getString("question.dialog.title"),
                                              MJOptionPane.YES_NO_OPTION, 
                                              MJOptionPane.WARNING_MESSAGE,
                                              null,
                                              options,
                                              options[1]);
    }
 
    class ReloadCommandObsr implements MatlabListener
    {
        /**
         * Frame used as the parent of error dialogs, and the files the command acted on.
         */
        protected Frame frame;
        protected String[] fileNames;

        public ReloadCommandObsr(Frame frame, String[] fileNames)
        {
            this.frame = frame;
            this.fileNames = fileNames;
        }

        public void matlabEvent(MatlabEvent event)
        {
            // Only events of type 3 lead to reload, refresh or error handling.
            if (event.getEventType() == 3)
            {
                completed(event.getStatus(), event.getResult());
            }
        }

        private void completed(int status, Object result)
        {
            if (Matlab.getExecutionStatus(status) == 0)
            {
                // A success with a null result does nothing: no reload, no menu refresh and no
                // status event.
                if (result != null)
                {
                    // The result is cast to boolean[]; its first element says whether open editors
                    // should reload the files.
                    boolean reloadFiles = ((boolean[])result)[0];
                    if (reloadFiles)
                    {  
                        reloadFiles();
                    }
                    // Refreshes only the menu keyed by the first file, and that query again uses
                    // the provider's current selection.
                    MJMenu menu = getMenu(fileNames[0]);
                    if (menu != null)
                    {
                        setCurrentMenuStates(menu);
                    }
                    
                    fireFileStatusChangeEvent();
                }
            } else
            {
                // On failure, MATLAB is asked for its last error message, which is then shown to
                // the user.
                showLasterr();
            }
        }
  
        protected void showLasterr()
        {
            // Calls lasterr with no arguments and one requested output.
            sMatlab.feval("lasterr", null, 1, new MatlabListener()
            {
                public void matlabEvent(MatlabEvent event)
                {
                    if (event.getEventType() == 3)
                    {
                        completed(event.getStatus(), event.getResult());
                    }
                }
                private void completed(int status, Object result)
                {
                    if (Matlab.getExecutionStatus(status) == 0)
                    {
                        // The returned object is shown as the message; if lasterr itself fails, a
                        // generic message from the resources is shown instead.
                        MJOptionPane.showMessageDialog(frame, result,
                                                       sResources.getString("error.dialog.title"),
                                                       MJOptionPane.WARNING_MESSAGE);
                    } else
                    {
                        MJOptionPane.showMessageDialog(frame, sResources.getString("error.genericmsg"),
                                                       sResources.getString("error.dialog.title"),
                                                       MJOptionPane.WARNING_MESSAGE);
                    }
                }
            });
        }
    
        protected void reloadFiles()
        {
            // Reloading happens only on Windows; files not open in any editor are skipped.
            if (PlatformInfo.isWindows())
            {
               String[] fileName = fileNames;
               for (int i = 0; i < fileName.length; i++)
               {
                  Editor editor = MLEditorServices.getEditorApplication().findEditor(new FileStorageLocation(fileName[i]));
                  if (editor != null)
                  {
                     editor.reload();
                  }
               }
            }
        }
    }
   
    public FileSystemListener getFileSystemListener()
    {
       return fFileSystemListener;
    }
   
    private FileSystemListener createFileSystemListener() 
    {
           FileSystemListener listener = new FileSystemAdapter(){
            // A cached menu is moved from the old absolute path to the new one, then every cached
            // menu is refreshed; menus cached under paths in any other form are not matched.
            public void fileMoved(File oldFile, File newFile)
            {
                if(oldFile.getAbsolutePath() != null && newFile.getAbsolutePath() != null
                        && doesMapContainMenuItem(oldFile.getAbsolutePath()))
                {
                    MJMenu newMenu = getMenu(oldFile.getAbsolutePath());
                    if(newMenu != null)
                    {
                        removeMenuItemFromMap(oldFile.getAbsolutePath());
                        addMenuItemToMap(newFile.getAbsolutePath(), newMenu);
                    }
                    // Refreshes all cached menus even when getMenu found the moved entry disposed
                    // and removed it.
                    setStateOfSCCMenus();
                }
            }
            
            public void fileDeleted(File file)
            {
                // In shared-menu mode the menu is saved under "DEFAULT_FILE" before its path entry
                // is dropped, so a later selection can reattach it through fileSelectionChanged.
                if(fMenusHash.containsKey(file.getAbsolutePath()))
                {
                    if(fProviderForMultipleFiles)
                    {
                        MJMenu newMenu = getMenu(file.getAbsolutePath());
                        if(newMenu != null)
                        {
                            addMenuItemToMap("DEFAULT_FILE", newMenu);
                        }
                    }
                    removeMenuItemFromMap(file.getAbsolutePath());
                }
                // Fires for every delete, whether or not the file had a cached menu.
                fireFileStatusChangeEvent();
            }
        };
        return listener;
    }
    
    private void fireFileStatusChangeEvent()
    {
        // Status-change notifications are sent only on Windows.
        if(PlatformInfo.isWindows())
        {
            MWSccManager.fireSccStatusChange();
        }
    }

}
