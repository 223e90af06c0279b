/*
 * Keeps the current set of demo files, read lazily from the demos XML provider, and tells
 * registered listeners when that set changes. Loading the class registers a MATLAB path listener.
 * Each path change starts a daemon thread that reads the files again and compares them with the
 * cached set. Only when the set differs does the thread store the new set and notify listeners on
 * the Swing event thread. getDemoFiles and setDemoFiles share the class lock, so readers see
 * either the old set or the new one.
 */
package com.mathworks.mlwidgets.help.addon;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.help.DefaultDemosXmlFileProvider;
import com.mathworks.mlwidgets.help.DemosXmlFileProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.SwingUtilities;

public class DemoPath
{
    private static final DemosXmlFileProvider DEMOS_PROVIDER = new DefaultDemosXmlFileProvider();
    
    /**
     * A HashSet, so adding the same listener twice registers it once, and notification order is
     * not defined.
     */
    private static final Collection<ActionListener> LISTENERS = new HashSet<ActionListener>();
    private static final ActionListener MATLAB_PATH_LISTENER = new MatlabPathListener();
    
    private static Collection<File> sDemoFiles = null;

    // Listen for changes to the MATLAB path
    static
    {
        // Runs once at class load, so the path listener is active from the first use of DemoPath
        // onward.
        MatlabPath.addActionListener(MATLAB_PATH_LISTENER);
    }

    private DemoPath() { }

    public static void addActionListener(ActionListener aLis)
    {
        LISTENERS.add(aLis);
    }

    public static void removeActionListener(ActionListener aLis)
    {
        LISTENERS.remove(aLis);
    }

    private static void notifyActionListeners(ActionEvent aEvt)
    {
        // Listeners are called on the calling thread, which is the Swing event thread when called
        // from DemoFileRunnable.
        for(ActionListener listener : Collections.unmodifiableCollection(LISTENERS))
        {
            listener.actionPerformed(aEvt);
        }
    }

    public static synchronized Collection<File> getDemoFiles()
    {
        /* Read the set of demo files only if it has not yet been read. */
        if (sDemoFiles==null)
        {
            setDemoFiles(getDemoFilesFromPath());
        }

        // Callers get a read-only view; a later rescan replaces the field instead of changing this
        // collection.
        return Collections.unmodifiableCollection(sDemoFiles);
    }

    private static synchronized void setDemoFiles(final Collection<File> aDemoFiles)
    {
        sDemoFiles = aDemoFiles;
    }

    private static class MatlabPathListener implements ActionListener
    {
        public void actionPerformed(ActionEvent aEvt)
        {
            // Get the list on a worker thread.
            DemoFileRunnable demoFileRunnable = new DemoFileRunnable();
            Thread demoFileThread = new Thread(demoFileRunnable, "MatlabPathListener Thread");
            // A daemon thread, so a rescan still running does not keep the JVM alive.
            demoFileThread.setDaemon(true);
            demoFileThread.start();
        }
    }

    private static class DemoFileRunnable implements Runnable
    {
        public void run()
        {
            // If nothing has been loaded yet, this call itself loads the set, and the comparison
            // that follows then normally finds no change.
            final Collection<File> oldDemoFiles = DemoPath.getDemoFiles();
            final Collection<File> freshDemoFiles = DemoPath.getDemoFilesFromPath();
            if (demosChanged(oldDemoFiles, freshDemoFiles))
            {
                DemoPath.setDemoFiles(freshDemoFiles);
                // The new set is stored before the notification is queued, so listeners that call
                // getDemoFiles see the fresh set.
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The event's source is the anonymous Runnable, not DemoPath.
                        notifyActionListeners(new ActionEvent(this, 0, "Demos Changed"));
                    }
                });
            }
        }
    }
    
    /**
     * Treats the collections as sets: old {a,b} and fresh {b,a} report no change, while old {a,b}
     * and fresh {a,c} report a change at c, and any difference in size is a change at once.
     */
    private static boolean demosChanged(final Collection<File> aOldDemoFiles, final Collection<File> aFreshDemoFiles)
    {
        if (aFreshDemoFiles.size() != aOldDemoFiles.size())
        {
            return true;
        }
        else
        {
            for (File demo : aFreshDemoFiles)
            {
                if (!aOldDemoFiles.contains(demo))
                {
                    return true;
                }
            }
        }
        
        return false;
    }


    private static Collection<File> getDemoFilesFromPath()
    {
        return DEMOS_PROVIDER.getDemoFiles();
    }
}
