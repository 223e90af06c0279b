/*
 * Keeps one listener object per registered source-control file provider in a static table and
 * hands out that listener's source-control menu. Registering creates the listener and subscribes
 * it to the SourceControlSystem preference; on Windows it also wires the listener to the provider
 * and to the file system notifier. Unregistering undoes the same steps, and fireSccStatusChange
 * asks each stored listener to refresh its menu state. No instances are made, and all state is
 * static.
 */
package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.PlatformInfo;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class MWSccManager {
    /**
     * Status codes: -1 marks an invalid status and 0 an uncontrolled file. Each value from 1
     * through 4096 is a distinct power of two, so several can be combined in one int as bit flags.
     */
    public static final int SCC_STATUS_INVALID = -1;
    public static final int SCC_STATUS_NOTCONTROLED = 0;
    public static final int SCC_STATUS_CONTROLED = 1;
    public static final int SCC_STATUS_CHECKEDOUT = 2;
    public static final int SCC_STATUS_OUTOTHER = 4;
    public static final int SCC_STATUS_OUTEXCLUSIVE = 8;
    public static final int SCC_STATUS_OUTMUTIPLE = 16;
    public static final int SCC_STATUS_OUTOFDATE = 32;
    public static final int SCC_STATUS_DELETED = 64;
    public static final int SCC_STATUS_LOCKED = 128;
    public static final int SCC_STATUS_MERGED = 256;
    public static final int SCC_STATUS_SHARED = 512;
    public static final int SCC_STATUS_PINNED = 1024;
    public static final int SCC_STATUS_MODIFIED = 2048;
    public static final int SCC_STATUS_OUTBYUSER = 4096;
    public static final int SCC_STATUS_NOMATLABPROJECT = 36864;
    
    /**
     * Maps each provider to its listener. A Hashtable rejects null keys, so passing a null
     * provider to register or unregister throws NullPointerException at the containsKey check.
     */
    private static Map<SccFileProvider, MWSccFileListenerImpl> sSccFileProviders = 
        new Hashtable<SccFileProvider, MWSccFileListenerImpl>();
    
    /**
     * Default file identifier.
     */
    public final static String DEFAULT_FILE = "DEFAULT_FILE";

        
    private MWSccManager() {
    }
    
    public static  MJMenu getSccMenu( SccFileProvider fileProvider ) {
        return MWSccManager.getSccMenu( fileProvider, MWSccManager.DEFAULT_FILE );
    }
        
    public static  MJMenu getSccMenu( SccFileProvider fileProvider, String fileid ) {
        // The provider must be registered first. An unknown provider yields null here, and the
        // next call then throws NullPointerException.
        MWSccFileListenerImpl l = sSccFileProviders.get(fileProvider);
        return  l.getSccMenu( fileid );
    }    
            
    /**
     * Register the given <tt>SccFileProvider</tt>.  This will allow the 
     * Source Control menu to populate itself from the provider.
     */
    public static void registerSccFileProvider( SccFileProvider fileProvider ) {
        // Registering the same provider twice is ignored, so it keeps a single listener and is not
        // subscribed twice.
        if ( !sSccFileProviders.containsKey(fileProvider) ) {
            MWSccFileListenerImpl l = new MWSccFileListenerImpl( fileProvider );
            sSccFileProviders.put(fileProvider, l);
            // Editor file events and file system changes reach the listener only on Windows; on
            // other platforms it hears only preference changes.
            if(PlatformInfo.isWindows()) {
                fileProvider.installSccFileListener( l );
                FileSystemUtils.getFileSystemNotifier().addFileSystemListener(l.getFileSystemListener());
            }
            Prefs.addListener(l, "SourceControlSystem");
        }
    }

    /**
     * Remove the given <tt>SccFileProvider</tt>.  The Source Control menu
     * will stop populating itself from this provider.
     */
    public static void unregisterSccFileProvider( SccFileProvider fileProvider ) {
        // Unregistering a provider that is not in the table does nothing.
        if ( sSccFileProviders.containsKey(fileProvider) ) {
            // The listener that register stored is the one removed here, so that same instance is
            // detached from the provider, the notifier and the preferences.
            MWSccFileListenerImpl l = sSccFileProviders.remove(fileProvider);
            if(PlatformInfo.isWindows()) {
                fileProvider.uinstallSccFileListener();
                FileSystemUtils.getFileSystemNotifier().removeFileSystemListener(l.getFileSystemListener());
            }
            Prefs.removeListener(l, "SourceControlSystem");
        }
    }

    /*
     * Updates the enabled state of the SCC menus of every registered provider.
     */
    static void fireSccStatusChange() {
        // Walks every registered provider and refreshes the enabled state of its listener's menus.
        Iterator<SccFileProvider> iter = sSccFileProviders.keySet().iterator();
        while(iter.hasNext()) {
            MWSccFileListenerImpl l = sSccFileProviders.get(iter.next());
            l.setStateOfSCCMenus();
        }
    }
}
