package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.CancellationDetectingReceiver;
import com.mathworks.util.FinishBlockingReceiver;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Default recursive search list. Recursively iterates the file system, subject to the
 * {@link #fCriteria} and {@link #fRecursionPredicate}.
 */
public class DefaultRecursiveSearchList extends AbstractFileList
{
    /**
     * Kept here as well as in the base class because the base field is private and the traversal
     * opens new lists itself.
     */
    private final FileSystem fSystem;
    private final FileLocation fRoot;
    private final SearchCriteria fCriteria;
    private final Predicate<FileSystemEntry> fRecursionPredicate;
    /**
     * Holds the traversals still running so pause can reach them; guarded by its own monitor.
     */
    private final List<Context> fContexts;

    /**
     * Constructs a DefaultRecursiveSearchList.
     * 
     * @param system the backing file system
     * @param entry the recursion root
     * @param criteria the search criteria
     * @param recursionPredicate the recursion predicate
     */
    public DefaultRecursiveSearchList(final FileSystem system,
                                      final FileSystemEntry entry,
                                      final SearchCriteria criteria,
                                      final Predicate<FileSystemEntry> recursionPredicate)
    {
        super(system, entry);
        fSystem = system;
        fRoot = entry.getLocation();
        fCriteria = criteria;
        fRecursionPredicate = recursionPredicate;
        fContexts = new LinkedList<Context>();
    }

    /**
     * Constructs a DefaultRecursiveSearchList.
     * 
     * @param system the backing file system
     * @param location the recursion root
     * @param criteria the search criteria
     * @param recursionPredicate the recursion predicate
     * @throws IOException
     */
    public DefaultRecursiveSearchList(final FileSystem system,
                                      final FileLocation location,
                                      final SearchCriteria criteria,
                                      final Predicate<FileSystemEntry> recursionPredicate)
        throws IOException
    {
        super(system, location);
        fSystem = system;
        fRoot = location;
        fCriteria = criteria;
        fContexts = new LinkedList<Context>();
        fRecursionPredicate = recursionPredicate;
    }

    /**
     * {@inheritDoc}
     */
    public void readFilesAndFolders(final AsyncReceiver<FileSystemEntry> entries) throws IOException
    {
        // Each call gets its own queue and receiver, so concurrent reads on one list do not
        // interfere.
        final Context context = new Context(entries);
        synchronized (fContexts) {
            fContexts.add(context);
        }
        // Runs on the calling thread until done, paused, closed or canceled.
        context.run();
    }

    /** {@inheritDoc}. */
    public void pause(final ParameterRunnable<Runnable> capturedPauseHandler)
    {
        final List<Context> contexts;
        synchronized (fContexts) {
            // Snapshot taken under the lock so pausing never holds fContexts while calling into
            // contexts.
            contexts = new ArrayList<Context>(fContexts);
        }
        // If no contexts are running, no restarter is gathered, so capturedPauseHandler is never
        // called.
        new PauseAndResumeHandler(capturedPauseHandler).pause(contexts);
    }

    /**
     * Returns a FileList that provides a non-recursive flat list of entries.
     * 
     * @param location the location of the search criteria
     * @param criteria the search criteria
     * @return the non-recursive list
     * @throws IOException
     */
    protected FileList openNonRecursiveSearchList(final FileLocation location,
                                                  final SearchCriteria criteria)
        throws IOException
    {
        return new DefaultNonRecursiveSearchList(fSystem, location, criteria);
    }

    /*
     * Class which handles pausing a RecursiveSearchList.
     */
    private class PauseAndResumeHandler
    {
        private final ParameterRunnable<Runnable> fRestartReceiver;
        private final List<Context> fLocalContexts;
        private final List<Runnable> fRestarters;

        /**
         * Constructs a new PauseAndResumeHandler.
         * 
         * @param restartReceiver restarter receiver.
         */
        PauseAndResumeHandler(final ParameterRunnable<Runnable> restartReceiver)
        {
            fRestartReceiver = restartReceiver;
            fLocalContexts = new LinkedList<Context>();
            fRestarters = new LinkedList<Runnable>();
        }

        /**
         * Pauses the controlled RecursiveSearchList.
         * 
         * @param contexts The RecursiveSearchList's contexts.
         */
        public void pause(final List<Context> contexts)
        {
            // Each handler serves a single pause; reusing it would mix restarters from two pauses.
            assert fLocalContexts.isEmpty();
            fLocalContexts.addAll(contexts);

            for (final Context context : fLocalContexts) {
                context.pause(new ParameterRunnable<Runnable>()
                {
                    public void run(final Runnable restarter)
                    {
                        final boolean allRestarted;

                        synchronized (fRestarters) {
                            fRestarters.add(restarter);
                            // Restarters arrive as each context reaches its next loop check; the
                            // caller gets the resume action only after the last one arrives.
                            allRestarted = fRestarters.size() == fLocalContexts.size();
                        }

                        if (allRestarted) {
                            fRestartReceiver.run(new Runnable()
                            {
                                public void run()
                                {
                                    resume();
                                }
                            });
                        }
                    }
                });
            }
        }

        /*
         * Resumes the controlled RecursiveSearchList when all contexts have received
         * their resume actions.
         */
        private void resume()
        {
            // Each context's run method is called again on the resuming thread.
            for (final Runnable restarter : fRestarters) {
                restarter.run();
            }
        }
    }

    /*
     * Class holding the state of one recursive iteration, delivering its entries to a
     * single receiver.
     */
    private class Context
        implements Runnable
    {
        private final CancellationDetectingReceiver<FileSystemEntry> fReceiver;
        private final Queue<FileLocation> fQueue;
        private final List<ParameterRunnable<Runnable>> fPendingPauseRequests;
        /** Set once the context has finished; guarded by fPendingPauseRequests. */
        private boolean fFinished;
        private final Runnable fNoOpRestarter = new Runnable()
        {
            public void run()
            {
            }
        };

        /**
         * Constructs a new Context.
         * 
         * @param delegate the receiver for the found entries
         */
        Context(final AsyncReceiver<FileSystemEntry> delegate)
        {
            // The wrapper records cancellation so the loop stops once the receiver asks to stop.
            fReceiver = new CancellationDetectingReceiver<FileSystemEntry>(delegate);
            fQueue = new LinkedList<FileLocation>();
            fPendingPauseRequests = new LinkedList<ParameterRunnable<Runnable>>();
            // Breadth-first: the root is searched first and subfolders are queued behind it.
            fQueue.offer(fRoot);
        }

        /**
         * Requests pausing of the Context.
         * 
         * @param restartReceiver The receiver for the context's restart action.
         */
        public void pause(final ParameterRunnable<Runnable> restartReceiver)
        {
            final boolean finished;
            synchronized (fPendingPauseRequests) {
                finished = fFinished;
                if (!finished) {
                    fPendingPauseRequests.add(restartReceiver);
                }
            }
            if (finished) {
                restartReceiver.run(fNoOpRestarter);
            }
        }

        /**
         * Serves any pending pause requests.
         * 
         * @return true if any requests were served.
         */
        private boolean handlePauseRequest()
        {
            final List<ParameterRunnable<Runnable>> requests;
            synchronized (fPendingPauseRequests) {
                requests = new ArrayList<ParameterRunnable<Runnable>>(fPendingPauseRequests);
                fPendingPauseRequests.clear();
            }
            for (final ParameterRunnable<Runnable> receiver : requests) {
                // The context passes itself as the restarter, since run() carries on from the
                // remaining queue.
                receiver.run(this);
            }
            return !requests.isEmpty();
        }

        /**
         * Returns true if the Context should continue.
         * 
         * @return true if the Context should continue.
         */
        private boolean shouldContinue()
        {
            // Order matters: pause requests are served only while work remains, and a served pause
            // stops the loop.
            return !fQueue.isEmpty() && !handlePauseRequest() && !getClosedFlag().get()
                   && !fReceiver.wasCanceled();
        }

        /**
         * Iterates over the file system.
         */
        public void run()
        {
            FileLocation current = null;
            while (shouldContinue()) {
                current = fQueue.poll();
                try {
                    // Blocking receiver keeps a folder's matches in order before its subfolders
                    // are queued.
                    openNonRecursiveSearchList(current, fCriteria).readFilesAndFolders(new FinishBlockingReceiver<FileSystemEntry>(fReceiver));
                    // A second unfiltered listing finds subfolders, so folders that fail the
                    // criteria are still searched.
                    fSystem.getList(current).readFolders(new AsyncReceiver<FileSystemEntry>()
                    {
                        public boolean receive(final FileSystemEntry folder)
                        {
                            if (fRecursionPredicate.accept(folder)) {
                                Context.this.fQueue.offer(folder.getLocation());
                            }
                            return true;
                        }
                    });
                } catch (IOException e) {
                    // A folder that cannot be read is skipped; the rest of the queue is still
                    // searched.
                }
            }
            // A paused context still has a queue and is not finished here; it stays registered
            // until resumed.
            if (fQueue.isEmpty() || fReceiver.wasCanceled() || getClosedFlag().get()) {
                fReceiver.finished();
                synchronized (fContexts) {
                    fContexts.remove(this);
                }
                final List<ParameterRunnable<Runnable>> requests;
                synchronized (fPendingPauseRequests) {
                    fFinished = true;
                    requests = new ArrayList<ParameterRunnable<Runnable>>(fPendingPauseRequests);
                    fPendingPauseRequests.clear();
                }
                for (final ParameterRunnable<Runnable> receiver : requests) {
                    receiver.run(fNoOpRestarter);
                }
            }
        }
    }
}
