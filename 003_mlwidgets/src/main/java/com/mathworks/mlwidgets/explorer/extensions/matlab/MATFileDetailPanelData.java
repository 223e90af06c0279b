/*
 * Reads the variable list of a MAT-file in the background once MATLAB is ready, and reports each
 * variable as it arrives. The loaded list and the listener list are changed only on the event
 * dispatch thread, so readers and listeners there see every addition in order. A Status object
 * returned by startLoading carries cancellation requests in and completion, cancellation or error
 * out.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.AsyncReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Data model for {@link MATFileDetailPanel}. Provides an
 * {@link #startLoading() asynchronous loading} of the variable information from
 * a MAT-file. Once the data is loaded, it can be {@link
 * #getVariables() queried} or {@link #addChangeListener(javax.swing.event.ChangeListener) monitored}
 * for changes.
 */
final class MATFileDetailPanelData
{
    private FileSystemEntry fFile;
    private List<Variable> fVariables;
    private final List<ChangeListener> fListeners;

    MATFileDetailPanelData(FileSystemEntry file)
    {
        fFile = file;
        fVariables = new ArrayList<Variable>();
        fListeners = new ArrayList<ChangeListener>();
    }

    /** Starts loading the variable information from the MAT-file. */
    public Status startLoading()
    {
        // Empties the results of any earlier run so that a restarted load does not show variables
        // twice.
        fVariables.clear();
        final Status status = new Status();
        Matlab.whenMatlabReady(new Runnable()
        {
            public void run()
            {
                // Cancellation is checked once before any file work, so a load canceled while
                // waiting for MATLAB never touches the file.
                if (status.isCancellationRequested())
                {
                    status.markSuccessfullyCanceled();
                    return;
                }
                try
                {
                    // The file is validated before it is resolved; a failure here, or an
                    // IOException, MATAPIReadException or LinkageError, ends the load with an
                    // error cancellation instead of completion.
                    MATFileUtils.validate(fFile);
                    final FileSystemEntry matFile = MLFileSystemUtils.getMatlabAccessibleEntry(fFile);
                    MATFileUtils.read(new File(matFile.getLocation().toString()), new AsyncReceiver<Variable>()
                    {
                        public boolean receive(Variable e)
                        {
                            // The variable is recorded before cancellation is checked, so the
                            // variable that was being received when cancellation was requested
                            // still appears; returning false stops the read.
                            addAndNotifyOnEDT(e);
                            if (status.isCancellationRequested())
                            {
                                status.markSuccessfullyCanceled();
                                return false;
                            }
                            return true;
                        }

                        public void finished()
                        {
                            // The MATLAB-accessible entry is released only here, when reading
                            // finishes.
                            MLFileSystemUtils.releaseMatlabAccessibleEntry(matFile);
                            status.markCompleted();
                        }
                    });
                }
                catch (IOException e)
                {
                    status.requestErrorCancellation();
                }
                catch (MATAPIReadException e)
                {
                    status.requestErrorCancellation();
                }
                catch (LinkageError e)
                {
                    status.requestErrorCancellation();
                }
            }
        });
        return status;
    }

    /** @return All variables in the MAT-file that have been loaded so far. */
    public List<Variable> getVariables()
    {
        assert SwingUtilities.isEventDispatchThread();
        // Returns a copy, so later additions do not change a list a caller is already holding.
        return new ArrayList<Variable>(fVariables);
    }

    /** Adds a listener that gets notified when new variable information has been loaded. */
    public void addChangeListener(final ChangeListener listener)
    {
        // The listener list is changed on the same thread that iterates it in addAndNotifyOnEDT,
        // so it is never modified while listeners are being notified.
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                fListeners.add(listener);
            }
        });
    }

    private void addAndNotifyOnEDT(final Variable var)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                // Each listener gets a new event whose source is the added Variable;
                // MATFileDetailPanel casts the source back to Variable.
                fVariables.add(var);
                for (ChangeListener l : fListeners)
                {
                    l.stateChanged(new ChangeEvent(var));
                }
            }
        });
    }
}
