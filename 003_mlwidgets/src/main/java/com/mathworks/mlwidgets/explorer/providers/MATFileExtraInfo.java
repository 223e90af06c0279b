/*
 * Holds the variables of one MAT-file for its detail panel and reads them in the background.
 * loadDetailPanelData installs an empty list and queues a read that starts once MATLAB is ready.
 * Each variable received is appended and announced to the change listeners on the event thread.
 * After construction, both lists are changed only by code posted to the event thread. The returned
 * Status reports whether the read completed or was canceled.
 */
package com.mathworks.mlwidgets.explorer.providers;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.ExtraInfo;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MATFileUtils;
import com.mathworks.mlwidgets.explorer.Variable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.AsyncReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class MATFileExtraInfo implements ExtraInfo {
    private File fFile;

    private List<Variable> fVariables;
    private final List<ChangeListener> fListeners;

    private static final Matlab sMatlab = new Matlab();

    MATFileExtraInfo(final File file) {
        fFile = file;
        fVariables = new ArrayList<Variable>();
        fListeners = new ArrayList<ChangeListener>();
    }

    @Override
    public String getFileDescription() throws IOException {
        return null;
    }

    @Override
    public Status loadDetailPanelData() throws IOException {
        // Starts a fresh read each call; a new list replaces the old one on the event thread, so
        // earlier variables are dropped before new ones arrive.
        final List<Variable> variables = new ArrayList<Variable>();
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fVariables = variables;
            }
        });

        // This status is returned at once; the read later marks it completed or canceled.
        final Status status = new Status();

        // Reads the MAT-file variables one by one, stopping early if cancellation is requested.
        class ReadMATFileTask implements Runnable {
            public void run() {
                // A cancel requested before MATLAB is ready skips the read entirely.
                if (status.isCancellationRequested()) {
                    status.markSuccessfullyCanceled();
                } else {
                    MATFileUtils.read(fFile, new AsyncReceiver<Variable>() {
                        @Override
                        public boolean receive(final Variable variable) {
                            // The variable is added before the cancel check, so the variable
                            // received at the moment cancellation is seen still appears in the
                            // table.
                            addAndNotifyOnEDT(variables, variable);
                            if (status.isCancellationRequested()) {
                                status.markSuccessfullyCanceled();
                                // Returns false once cancellation has been marked, and true to
                                // keep receiving variables.
                                return false;
                            }
                            return true;
                        }

                        @Override
                        public void finished() {
                            status.markCompleted();
                        }
                    });
                }
            }
        }

        // Defers the read until MATLAB is ready, so this method returns without waiting for the
        // read.
        Matlab.whenMatlabReady(new ReadMATFileTask());

        return status;
    }

    public List<Variable> getVariables() {
        assert SwingUtilities.isEventDispatchThread();
        // Returns a copy, so callers cannot change the list that later reads append to.
        return new ArrayList<Variable>(fVariables);
    }

    public void addChangeListener(final ChangeListener listener) {
        // The listener is registered on the event thread, where addAndNotifyOnEDT walks the
        // listener list.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fListeners.add(listener);
            }
        });
    }

    /**
     * Receive runs off the event thread, so adding and notifying are posted to it. A variable of
     * an earlier read is dropped once a newer read has replaced the list.
     */
    private void addAndNotifyOnEDT(final List<Variable> target, final Variable variable) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fVariables != target) {
                    return;
                }
                fVariables.add(variable);
                for (final ChangeListener l : fListeners) {
                    l.stateChanged(new ChangeEvent(variable));
                }
            }
        });
    }
}
