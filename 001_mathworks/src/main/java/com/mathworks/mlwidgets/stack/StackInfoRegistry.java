package com.mathworks.mlwidgets.stack;

import com.mathworks.fileutils.MLFileUtils;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;

import java.io.File;
import java.util.Vector;

/**
 * Tracks stack changes and notifies all interested objects
 * Stack listeners should care when the stack changes.  See
 * StackInfoChange interface.
 */

public class StackInfoRegistry
{
    /**
     * Guarded by the class monitor: add and remove are synchronized static methods and the
     * notification loop locks the class.
     */
    private static Vector sStackInterests = new Vector();
    private static MVM sMvm;
    private static final DBStackCallback sDBStackCallback = new DBStackCallback();
    /**
     * Written outside the lock by the callback and read by getLastStackInfo without it.
     */
    private static MatlabDebugServices.StackInfo sLastInfo = null;

    static
    {
        // No debug hooks are set up without MATLAB or in standalone mode, so sLastInfo then stays
        // null.
        if (Matlab.isMatlabAvailable() && !Matlab.isStandaloneMode())
        {
            MatlabDebugServices.initialize();
            sMvm = MvmFactory.getCurrentMVM();
            // Initialize the callback with the dbstack
            MatlabDebugServices.executeDBStack(sMvm, sDBStackCallback);
            // Register with the default observer to detect when dbstack has to
            // be executed
            MatlabDebugServices.addDefaultObserverListener(new MatlabDebugAdapter()
            {
                public void doDBStop(String action, int line)
                {
                    MatlabDebugServices.executeDBStack(sMvm, sDBStackCallback);
                }

                public void doDebugMode(boolean enter)
                {
                    // Leaving debug mode clears the stack by reporting a null result through the
                    // same path.
                    if (!enter)
                    {
                        sDBStackCallback.completed(0, null);
                    }
                }

                public void doDbupDbdownChange(String string, int i)
                {
                    MatlabDebugServices.executeDBStack(sMvm, sDBStackCallback);
                }
            });
        }
    }

    /**
     * Add a new StackInfoChange interest
     * 
     * @param l - new StackInfoChange being added
     */
    public static synchronized void addListener(StackInfoChange l)
    {
        if (!sStackInterests.contains(l))
        {
            sStackInterests.addElement(l);
        }
    }

    /**
     * Remove a StackInfoChange interest
     * 
     * @param l - StackInfoChange being removed     
     */
    public static synchronized void removeListener(final StackInfoChange l)
    {
        sStackInterests.removeElement(l);
    }

    /**
     * Get the last recorded Stack information.
     *
     * @return - a representation of the current callstack if available in debugging mode,
     * null otherwise
     */
    public static MatlabDebugServices.StackInfo getLastStackInfo()
    {
        return sLastInfo;
    }

    /**
     * Implements the CompletionObserver to save each stack info.
     *
     * Subsequent retrievals of the stack info don't require calling
     * MATLAB since they can use the last retrieved value.
     */
    private static class DBStackCallback implements CompletionObserver
    {
        public void completed(int i, Object o)
        {
            // Ignore a non-null completion unless MATLAB is debugging.
            if (o != null && !MatlabDebugServices.isDebugging())
            {
                return;
            }

            if (o != null)
            {
                sLastInfo = MatlabDebugServices.createStackInfo(o);
            }
            else
            {
                sLastInfo = null;
            }

            synchronized (StackInfoRegistry.class)
            {
                if (sStackInterests != null)
                {
                    // Listeners run on the calling thread while the class lock is held, so a
                    // listener must not block on another thread that waits for that lock.
                    for (int j = 0, listSize = sStackInterests.size();
                         j < listSize; j++)
                    {
                        ((StackInfoChange)sStackInterests.elementAt(j))
                                .stackChanged(sLastInfo);
                    }
                }
            }
        }
    }

    /**
     * Interface for handling all widgets that display call stack information
     * Interested parties must implement this interface
     */
    public interface StackInfoChange
    {
        /**
         * Handles the StackInfoChange
         * 
         * @param si - the change in the StackInfo object
         */
        void stackChanged(MatlabDebugServices.StackInfo si);
    }

    /**
     * @param name  fully qualified filename
     * @return  true if the function is on the stack.
     */
    public static boolean isFunctionOnStack(final String name)
    {
        boolean bOnStack = false;
        // Returns false when nothing is recorded or the stack has no files.
        if(sLastInfo != null && sLastInfo.getFullFilenames().length != 0)
        {
            String[] fullfilenames = sLastInfo.getFullFilenames();

            File testfile = new File(name);
            for(int i = 0; i != fullfilenames.length; ++i)
            {
                String file = new File(fullfilenames[i]).getAbsolutePath();
                // P-files are mapped to their M-file so a query for the source file matches a
                // frame running its P-file.
                file = MLFileUtils.mapPFileToMFile(file);
                File this_file = new File(file);
                // File equality compares path strings; name is not made absolute, so a relative
                // name will not match.
                if(testfile.equals(this_file))
                {
                    bOnStack = true;
                    break;
                }
            }
        }
        return bOnStack;            
    }
}
