/*
 * Keeps the decoration values for one file-system entry, and the retrievers that compute them, and
 * hands values to callers through callbacks. The constructor and markStale run every applicable
 * info provider, which registers retrievers and preliminary values through the FileDecorators
 * view. The FileDecorations view answers a get in one of three ways: it returns a stored final
 * value, returns a preliminary or default value, or runs the registered retrievers in order
 * through DeferHandler until one produces a value. All maps are guarded by one lock object. A
 * notifier per decoration lets a second get for the same decoration wait for the retrieval already
 * running instead of starting another. A value produced on a thread other than the caller's is
 * also announced to the async response listeners.
 */
package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorationThreadingMode;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Converter;
import com.mathworks.util.DeferrableRetriever;
import com.mathworks.util.Holder;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.RequestQueue;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Model storing the decorations (such as decorated icons) of a FileSystemEntry
 * and the retrievers used to determine them.
 * 
 * The getDecorations and getDecorators methods return new instances which
 * delegate their calls to this model, so the model can be modified in-place.
 */
public final class FileDecorationModel {
    /**
     * Registry whose info providers configure the decorations; also handed to providers through
     * FileDecorators.getExtensions.
     */
    private final ExtensionRegistry fExtensions;

    // Instances of retrievers used for determining values for decorations.
    private final Map<FileDecoration<?>, List<DeferrableRetriever<?>>> fRetrievers;
    // Final values for retrievers. Once set, they are returned without
    // running the deferrable retrievers again, unless the model has been
    // marked stale or a new retriever has been set for the decoration.
    private final Map<FileDecoration<?>, Object> fValues;
    // Used to notify (any) listeners when values for a particular decoration
    // have been retrieved.
    private final Map<FileDecoration<?>, MulticastChangeListener> fValueNotifiers;
    /**
     * Values given out before a retrieval finishes when the caller asks for preliminary data; they
     * survive markStale and are overwritten by each stored final value.
     */
    private final Map<FileDecoration<?>, Object> fPreliminaryValues;

    /**
     * Queue that BACKGROUND_THREAD mode posts retrievers to, so they run off the calling thread.
     */
    private final RequestQueue fRequestQueue;
    /**
     * Single lock guarding all four maps; both the decorators and decorations views take it as
     * well.
     */
    private final Object fLock;

    /**
     * Told, with the decoration as event source, when a retrieval finishes on a thread other than
     * the one that called get.
     */
    private final MulticastChangeListener fAsyncResponseListeners;

    public FileDecorationModel(final ExtensionRegistry registry, final RequestQueue requestQueue,
                               final FileSystemEntry entry) {
        fExtensions = registry;

        // These TreeMaps have no comparator, so they order by the decorations' natural ordering
        // and the decoration keys must be mutually comparable.
        fRetrievers = new TreeMap<FileDecoration<?>, List<DeferrableRetriever<?>>>();
        fValues = new TreeMap<FileDecoration<?>, Object>();
        fPreliminaryValues = new TreeMap<FileDecoration<?>, Object>();
        fValueNotifiers = new TreeMap<FileDecoration<?>, MulticastChangeListener>();
        fLock = new Object();
        fRequestQueue = requestQueue;
        fAsyncResponseListeners = new MulticastChangeListener();

        // Providers run once here, so the model is already configured before the first get.
        installExtensions(entry);
    }

    /**
     * Clears final values and retrievers, then lets each provider that applies to the entry
     * register retrievers and preliminary values. A mount point is first replaced by its
     * underlying entry, so providers judge the real entry. Notifiers and preliminary values are
     * not cleared here.
     */
    private void installExtensions(final FileSystemEntry entry) {
        synchronized (fLock) {
            final FileSystemEntry e = VirtualFileSystem.getUnderlyingEntryIfMountPoint(entry);
            fValues.clear();
            fRetrievers.clear();
            for (final FileInfoProvider provider : fExtensions.getInfoProviders()) {
                if (provider.isApplicable(e)) {
                    // The decorator view's set methods lock fLock again; Java monitors are
                    // re-entrant, so registering from inside this block does not block.
                    provider.configureDecorations(e, getDecorators(), getDecorations());
                }
            }
        }
    }

    /**
     * Marks the model as not being up to date for its associated entry.
     */
    public void markStale(final FileSystemEntry entry) {
        synchronized (fLock) {
            // A retrieval still running keeps its own notifier, so its waiters are still answered,
            // but it no longer matches the map entry and so does not store its value; the next get
            // starts a fresh retrieval.
            fValueNotifiers.clear();
            // Providers may call setPreliminary again during installExtensions. The putAll
            // afterwards writes the saved values back over those for the same decorations, so the
            // last known values stay available as preliminary data.
            final HashMap<FileDecoration<?>, Object> preliminaryCopy = new HashMap<FileDecoration<?>, Object>(fPreliminaryValues);
            installExtensions(entry);
            fPreliminaryValues.putAll(preliminaryCopy);
        }
    }

    /**
     * Returns a new view on each call; everything it sets goes straight into this model's maps.
     */
    public FileDecorators getDecorators() {
        return new FileDecorators() {
            public ExtensionRegistry getExtensions() {
                return fExtensions;
            }

            public <T> void setPreliminary(final FileDecoration<T> decoration, final T value) {
                synchronized(fLock) {
                    fPreliminaryValues.put(decoration, value);
                }
            }

            // Uses the decoration's default threading mode.
            public <T> void set(final FileDecoration<T> decoration, final DeferrableRetriever<T> loader) {
                set(decoration, decoration.getDefaultThreadingMode(), loader);
            }

            // Retrievers accumulate in registration order, and DeferHandler tries them in that
            // order. Removing the final value makes the next get retrieve again over the longer
            // list.
            public <T> void set(final FileDecoration<T> decoration, final FileDecorationThreadingMode mode,
                                final DeferrableRetriever<T> loader) {
                synchronized (fLock) {
                    List<DeferrableRetriever<?>> retrievers = fRetrievers.get(decoration);
                    if (retrievers == null) {
                        retrievers = new ArrayList<DeferrableRetriever<?>>();
                        fRetrievers.put(decoration, retrievers);
                    }
                    // Wrapped once here for the registered mode, so a later DeferHandler run
                    // already gets a thread-switching retriever.
                    retrievers.add(convertToMode(mode, loader));
                    fValues.remove(decoration);
                }
            }

            public <T> void set(final FileDecoration<T> decoration, final Class<? extends T> value, final Object... parameters) {
                set(decoration, decoration.getDefaultThreadingMode(), value, parameters);
            }

            // The class is instantiated by reflection, but only after any parameters that are
            // other decorations have been resolved to their values.
            public <T> void set(final FileDecoration<T> decoration, final FileDecorationThreadingMode mode,
                                final Class<? extends T> value, final Object... parameters) {
                set(decoration, new DecorationResolvingInstantiator<T>(decoration, value, mode, parameters));
            }

            // Constant value: the retriever calls out immediately and never defers.
            public <T> void set(final FileDecoration<T> decoration, final T value) {
                synchronized(fLock) {
                    set(decoration, new DeferrableRetriever<T>() {
                        public void run(final ParameterRunnable<T> out, final Runnable defer) {
                            out.run(value);
                        }
                    });
                }
            }

            // Derived value: derivedFrom is fetched without preliminary data, with
            // BACKGROUND_THREAD passed as the requested mode. A null parent defers to the next
            // retriever, and any other parent is converted.
            public <T, D> void set(final FileDecoration<T> decoration, final FileDecoration<D> derivedFrom,
                                   final Converter<D, T> converter) {
                set(decoration, new DeferrableRetriever<T>() {
                    public void run(final ParameterRunnable<T> out, final Runnable defer) {
                        getDecorations().get(derivedFrom, false,
                                            new ParameterRunnable<D>() {
                                                public void run(final D parent) {
                                                    if (parent == null) {
                                                        defer.run();
                                                    } else {
                                                        out.run(converter.convert(parent));
                                                    }
                                                }
                                            },
                                            FileDecorationThreadingMode.BACKGROUND_THREAD);
                    }
                });
            }
        };
    }

    public FileDecorations getDecorations() {
        return new FileDecorations() {
            public <T> void get(final FileDecoration<T> decoration, final boolean usePreliminaryData,
                                final ParameterRunnable<T> out, final FileDecorationThreadingMode mode) {
                List<DeferrableRetriever<T>> retrievers;
                Object cachedPreliminaryValue;
                Holder<T> result = null;
                final Thread originalThread;
                final MulticastChangeListener notifier;

                // Early returns still reach the finally block, which delivers a stored,
                // preliminary or default value after the lock is released, so caller code never
                // runs while holding fLock.
                try {
                    synchronized (fLock) {
                        // containsKey rather than a null check, so a stored null final value is
                        // still served from the cache.
                        if (fValues.containsKey(decoration)) {
                            final Object value = fValues.get(decoration);
                            result = new Holder<T>((T)value);
                            return;
                        }
                        retrievers = (List<DeferrableRetriever<T>>) (List) fRetrievers.get(decoration);
                        // With no retrievers nothing is stored: the caller gets the preliminary
                        // value when it asked for one and it is non-null, otherwise the
                        // decoration's default.
                        if (retrievers == null) {
                            final Object preliminaryValue = usePreliminaryData ?
                                                              fPreliminaryValues.get(decoration) : null;
                            if (preliminaryValue != null) {
                                result = new Holder<T>((T) preliminaryValue);
                            } else {
                                result = new Holder<T>(decoration.getDefaultValue());
                            }
                            return;
                        }
                        cachedPreliminaryValue = usePreliminaryData ?
                                                               fPreliminaryValues.get(decoration) : null;
                        // The preliminary value is delivered now, yet retrieval still proceeds, so
                        // out is called twice: first with the preliminary value, then with the
                        // final one.
                        if (cachedPreliminaryValue != null) {
                            result = new Holder<T>((T) cachedPreliminaryValue);
                        }

                        // A retrieval for this decoration is already running. out joins its
                        // notifier and takes the value from the Holder carried as the event
                        // source.
                        MulticastChangeListener existingNotifier = fValueNotifiers.get(decoration);
                        if (existingNotifier != null) {
                            existingNotifier.addChangeListener(new ChangeListener() {
                                public void stateChanged(ChangeEvent event) {
                                    Holder<T> changedResult = (Holder<T>) event.getSource();
                                    out.run(changedResult.get());
                                }
                            });
                            return;
                        }
                        // Remembered so that completion on another thread can be reported to the
                        // async response listeners.
                        originalThread = Thread.currentThread();
                        notifier = new MulticastChangeListener();
                        // Registering the notifier before leaving the lock makes any concurrent
                        // get for this decoration join this retrieval instead of starting its own.
                        fValueNotifiers.put(decoration, notifier);
                    }
                } finally {
                    if (result != null) {
                        out.run(result.get());
                    }
                }
                // hasPreliminary tells the handler to run each retriever in the caller's requested
                // mode as well; the callback below receives whichever value ends the chain.
                DeferHandler<T> handler = new DeferHandler<T>(decoration, cachedPreliminaryValue != null, retrievers, new ParameterRunnable<T>() {
                    public void run(final T value) {
                        synchronized (fLock) {
                            // The notifier is removed in the same lock that stores the value, so a
                            // later get sees either the value or the running notifier, never
                            // neither.
                            // A retrieval whose notifier is no longer current was started before a
                            // markStale, so its value is not stored.
                            if (fValueNotifiers.get(decoration) == notifier) {
                                fValueNotifiers.remove(decoration);
                                fValues.put(decoration, value);
                                fPreliminaryValues.put(decoration, value);
                            }
                        }
                        // Runs outside the lock. The Holder passed as the event source is what the
                        // joined listeners cast back at their stateChanged.
                        out.run(value);
                        final Holder<T> result = new Holder<T>();
                        result.set(value);
                        notifier.stateChanged(new ChangeEvent(result));
                        if (!Thread.currentThread().equals(originalThread)) {
                            fAsyncResponseListeners.stateChanged(new ChangeEvent(decoration));
                        }
                    }
                }, mode);
                // If every retriever completes synchronously, the value is stored and delivered
                // before get returns.
                handler.run();
            }
        };
    }

    /**
     * SYNCHRONOUS_WITH_REQUEST returns the loader unchanged, BACKGROUND_THREAD posts it to the
     * request queue, and EDT posts it to the event dispatch thread. The same out and defer are
     * passed through, so a deferral still reaches DeferHandler.
     */
    private <T> DeferrableRetriever<T> convertToMode(final FileDecorationThreadingMode mode,
                                                        final DeferrableRetriever<T> loader) {
        switch (mode) {
            case SYNCHRONOUS_WITH_REQUEST:
                return loader;
            case BACKGROUND_THREAD:
                return new DeferrableRetriever<T>() {
                    public void run(final ParameterRunnable<T> out, final Runnable defer) {
                        fRequestQueue.request(new Runnable() {
                            public void run() {
                                loader.run(out, defer);
                            }
                        });
                    }
                };
            case EDT:
                return new DeferrableRetriever<T>() {
                    public void run(final ParameterRunnable<T> out, final Runnable defer) {
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                loader.run(out, defer);
                            }
                        });
                    }
                };
            default:
                // A null mode never gets here, because switching on a null enum throws
                // NullPointerException first.
                throw new IllegalArgumentException(mode.toString());
        }
    }

    /**
     * Walks the retrievers one at a time, passing itself as the defer runnable so a retriever that
     * cannot produce a value calls run to try the next one. For example, with retrievers A and B,
     * if A defers and B outputs x, output receives x; if both defer, output receives the
     * decoration's default.
     */
    private class DeferHandler<T> implements Runnable {
        private final Iterator<DeferrableRetriever<T>> fIterator;
        private final ParameterRunnable<T> fOutput;
        private final boolean fHasPreliminary;
        private final FileDecoration<T> fDecoration;
        private final FileDecorationThreadingMode fileDecorationThreadingMode;

        DeferHandler(final FileDecoration<T> decoration, final boolean hasPreliminary, final List<DeferrableRetriever<T>> retrievers,
                     final ParameterRunnable<T> output, FileDecorationThreadingMode fileDecorationThreadingMode) {
            fOutput = output;
            fHasPreliminary = hasPreliminary;
            fIterator = retrievers.iterator();
            fDecoration = decoration;
            this.fileDecorationThreadingMode = fileDecorationThreadingMode;
        }

        public void run() {
            if (fIterator.hasNext()) {
                final DeferrableRetriever<T> loader = fIterator.next();
                DeferrableRetriever<T> loaderToExecute = loader;
                // With preliminary data available, the retriever is run in the requested threading mode.
                if (fHasPreliminary) {
                    // The retriever was already wrapped for its registered mode in set. With
                    // BACKGROUND_THREAD requested here, it is first posted to the request queue
                    // and then switches again by its own mode; the caller already holds the
                    // preliminary value, so it is not waiting on this.
                    loaderToExecute = convertToMode(fileDecorationThreadingMode, loader);
                }
                loaderToExecute.run(fOutput, this);
            } else {
                fOutput.run(fDecoration.getDefaultValue());
            }
        }
    }

    /**
     * Builds the value by reflection once every parameter that is a different decoration has been
     * replaced by that decoration's value. Each lookup gets a Status, and the combined Status runs
     * the instantiation in the stored mode once all lookups have reported.
     */
    private class DecorationResolvingInstantiator<T> implements DeferrableRetriever<T> {
        private final FileDecoration<T> iDecoration;
        private final Class<? extends T> iClass;
        private final FileDecorationThreadingMode iMode;
        private final Object[] iParameters;

        DecorationResolvingInstantiator(final FileDecoration<T> decoration, final Class<? extends T> aClass,
                                        final FileDecorationThreadingMode mode, final Object[] parameters) {
            iDecoration = decoration;
            iClass = aClass;
            iMode = mode;
            // Cloned so later changes to the caller's varargs array do not change the arguments.
            iParameters = parameters.clone();
        }

        public void run(final ParameterRunnable<T> out, final Runnable defer) {
            // A fresh array per run, so concurrent runs do not overwrite each other's resolved
            // values.
            final Object[] parameters = new Object[iParameters.length];
            final List<Status> status = new ArrayList<Status>();
            for (int i = 0; i < parameters.length; i++) {
                // A parameter equal to the decoration being built is passed through as-is rather
                // than looked up, which would be a get of itself. For example, the arguments
                // (other decoration, "x") become (that decoration's value, "x").
                if (iParameters[i] instanceof FileDecoration<?> && !iParameters[i].equals(iDecoration)) {
                    final Status currentStatus = new Status();
                    status.add(currentStatus);
                    final int index = i;
                    // No preliminary data, so each slot receives a final, stored or default value.
                    getDecorations().get((FileDecoration<Object>)iParameters[i], false,
                                    new ParameterRunnable<Object>() {
                                        public void run(final Object value) {
                                            parameters[index] = value;
                                            currentStatus.markCompleted();
                                        }
                                    }, FileDecorationThreadingMode.BACKGROUND_THREAD);
                } else {
                    parameters[i] = iParameters[i];
                }
            }
            final Status executionStatus = new Status(status);
            executionStatus.addCompletionOrCancellationRunnable(new Runnable() {
                public void run() {
                    final DeferrableRetriever<T> simpleInstantiator
                            = new SimpleInstantiator<T>(iClass, parameters);
                    // The filled array is read only here, after every lookup has completed;
                    // SimpleInstantiator copies it.
                    convertToMode(iMode, simpleInstantiator).run(out, defer);
                }
            });
        }
    }

    /**
     * Creates the value with the first public constructor whose parameters fit the arguments and
     * outputs it without ever deferring. Reflection failures are rethrown as
     * IllegalStateException.
     */
    private class SimpleInstantiator<T> implements DeferrableRetriever<T> {
        private final Class<? extends T> fClass;
        private final Object[] fParameters;

        SimpleInstantiator(final Class<? extends T> aClass, final Object[] parameters) {
            fClass = aClass;
            fParameters = parameters.clone();
        }

        public void run(final ParameterRunnable<T> output, final Runnable misc) {
            try {
                output.run(findConstructor().newInstance(fParameters));
            } catch (InstantiationException ie) {
                throw new IllegalStateException(ie);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private Constructor<T> findConstructor() {
            // getConstructors returns only public constructors, in no specified order, so when
            // several match, which one is chosen is not fixed.
            for (Constructor<T> constructor : (Constructor<T>[]) fClass.getConstructors()) {
                if (matchesParameters(constructor)) {
                    return constructor;
                }
            }
            throw new IllegalArgumentException("The class " + fClass.getName()
                    + " has no public constructor matching the types of the parameters: "
                    + Arrays.toString(fParameters));
        }

        private boolean matchesParameters(final Constructor<T> constructor) {
            final Class<?>[] types = constructor.getParameterTypes();
            if (types.length != fParameters.length) {
                return false;
            }
            for (int i = 0; i < fParameters.length; i++) {
                // A null argument matches any parameter type. Class.isInstance always returns
                // false for a primitive type, so a constructor taking an int never matches a boxed
                // Integer argument.
                if (fParameters[i] != null && !types[i].isInstance(fParameters[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Listeners receive a ChangeEvent whose source is the decoration that completed.
     */
    public void addAsyncResponseListener(final ChangeListener responseListener) {
        fAsyncResponseListeners.addChangeListener(responseListener);
    }

    public void dispose() {
        fAsyncResponseListeners.dispose();
    }
}
