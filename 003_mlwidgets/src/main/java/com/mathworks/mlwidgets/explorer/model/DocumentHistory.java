package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.mlwidgets.explorer.control.DocumentUtils;
import com.mathworks.util.MRUList;
import com.mathworks.util.Predicate;

import java.util.Comparator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * History class. API presents collection of paths that are
 * collected while navigating.
 *
 * Contains two constructors: with static history size and with
 * preferences that are used to preserve collected history.
 */
public final class DocumentHistory {

    // Human-readable location
    public class HistoryItem {

        // never both non-null !
        private final String fPath;
        private final DocumentLocation fDocumentLocation;

        /**
         * A path item is used for directories and for items loaded from preferences.
         */
        private HistoryItem(final String pathString) {
            fPath = pathString;
            fDocumentLocation = null;
        }

        private HistoryItem(final DocumentLocation documentLocation) {
            fDocumentLocation = documentLocation;
            fPath = null;
        }

        /**
         * Items are equal only if both use the same form, path or location, and that value
         * matches.
         */
        public boolean equals(final Object other) {
            if (!(other instanceof HistoryItem)) {
                return false;
            }
            final HistoryItem that = (HistoryItem)other;
            // both document location AND path determine equality.

            if (fPath == null ^ that.fPath == null) {
                return false;
            }
            if (fDocumentLocation == null ^ that.fDocumentLocation == null) {
                return false;
            }
            return this.fPath != null ? this.fPath.equals(that.fPath) : this.fDocumentLocation.equals(that.fDocumentLocation);
        }

        public int hashCode() {
            return fPath != null? fPath.hashCode() : fDocumentLocation.hashCode();
        }

        public String toString() {
            return fPath == null ? fDocumentLocation.getPath() : fPath;
        }
        
        public void restore() throws InvalidLocationException {
            if (fDocumentLocation != null) {
                fContext.setLocation(fDocumentLocation);
            } else {
                // Path items are resolved again through the namespace, so a path that no longer
                // exists throws InvalidLocationException.
                fContext.setByPathString(fPath);
            }
        }
    }

    private final DocumentContext fContext;

    private MRUList<HistoryItem> fItems;

    private final int fStaticSize;

    // optional preferences persisting history elements and history size. May be null.
    private final ExplorerPrefs fElementPreference;
    private final ExplorerPrefs fSizePreference;

    private Predicate<DocumentLocation> fFilter;

    /**
     * CONSTRUCTOR.
     *
     * history will be set empty, max size is <code>staticSize</code>.
     * Adds itself to <code>ctx</code> location change listeners.
     */
    public DocumentHistory(final DocumentContext ctx, final int staticSize) {
        // Without preferences nothing is persisted and the capacity is fixed at staticSize.
        this(ctx, null, null, staticSize);
    }

    /**
     * CONSTRUCTOR. Sets history elements, max size to ExplorerPrefs. If there are saved elements in <code>elementPreference</code>, sets it as
     * initial history state. Implements mechanism to synchronize history elements with corresponding ExplorerPrefs item.
     * Adds itself to <code>ctx</code> location change listeners.
     *
     * @param ctx context to use for history modifications.
     * @param elementPreference preference holding history elements.
     * @param sizePreference preference holding history size.
     */
    public DocumentHistory(final DocumentContext ctx, final ExplorerPrefs elementPreference, final ExplorerPrefs sizePreference) {
        this(ctx, elementPreference, sizePreference, 0);
    }

    private DocumentHistory(final DocumentContext ctx,
                            final ExplorerPrefs elementPreference,
                            final ExplorerPrefs sizePreference,
                            final int staticSize) {
        fContext = ctx;
        fElementPreference = elementPreference;
        fSizePreference = sizePreference;
        fStaticSize = staticSize;

        // Called before the listeners are added, so fItems is never null when they fire.
        refreshFromPreferences();

        if (fElementPreference != null && fSizePreference != null) {
            fElementPreference.addChangeListener(
                new ChangeListener() {
                    public void stateChanged(final ChangeEvent e) {
                        // Only an externally cleared element list triggers a reload. Ordinary
                        // writes from addCurrentPath do not reload.
                        if (fElementPreference.getStringList().length == 0 && fItems.size() != 0) {
                            // preference is cleared, but items were not.
                            refreshFromPreferences();
                        }
                    }
                }
            );
            fSizePreference.addChangeListener(
                new ChangeListener() {
                    public void stateChanged(final ChangeEvent e) {
                        // A change of size rebuilds the list from the stored elements with the new
                        // capacity.
                        refreshFromPreferences();
                    }
                }
            );
        }               

        // listen to context navigation.
        fContext.addNavigationListener(new DocumentNavigationListener() {
            public void navigationChange(final DocumentLocation before, final DocumentLocation now) {
                // Every accepted navigation is recorded, including back navigation.
                if (fFilter == null || fFilter.accept(now)) {
                    addCurrentPath();
                }
            }
            public void searchStarted(final SearchCriteria criteria) {}
            public void searchEnded() {}
        }
        );

    }

    /**
     * Sets location filter. Only navigated locations accepted by this filter are added to history.
     * @param predicate predicate.
     */
    public void setFilter(final Predicate<DocumentLocation> predicate) {
        fFilter = predicate;
    }
    
    // refreshes location model from existing preferences
    private void refreshFromPreferences() {
        if (fSizePreference == null || fElementPreference == null) {
            // Without both preferences the history is rebuilt empty with the static capacity.
            fItems = new MRUList<HistoryItem>(fStaticSize);
            return;
        }

        fItems = new MRUList<HistoryItem>(fSizePreference.getInt(),
            // need to use manual equality relation
                                              // for history items.
                                              new Comparator<HistoryItem>() {
                                                  public int compare(final HistoryItem arg0, final HistoryItem arg1) {
                                                      // Returns 0 only for equal items and -1 otherwise,
                                                      // so this comparator defines equality only and no
                                                      // ordering.
                                                      return arg0.equals(arg1)? 0: -1;    
                                                  }
                                              },
                                              convertToHistoryItemArray(fElementPreference.getStringList()));
    }

    /**
     * Returns history elements within history.
     * @return copy of paths / items included in history.
     */
    public String[] getElements() {
        return convertToStringArray(getRestorableItems());
    }

    /**
     * @return restore items.
     */
    public HistoryItem[] getRestorableItems() {
        return fItems.toArray(new HistoryItem[fItems.size()]);
    }

    private void addCurrentPath() {
        final DocumentLocation location = fContext.getLocation();
        // if no location to store, store nothing; if it is a directory, store
        // path. 
        if (location == null) {
            return;
        }
        if (DocumentUtils.isDirectory(location)) {
            // Stores the path string for directories.
            fItems.add(new HistoryItem(location.getPath()));
        } else {
            fItems.add(new HistoryItem(location));
        }
        if (fElementPreference != null) {
            // Persists after every addition, so the preference always mirrors the in-memory list.
            fElementPreference.setStringList(getElements());
        }
    }

    private String[] convertToStringArray(final HistoryItem[] a) {
        String[] result = new String[a.length];
        for (int i = 0; i < result.length; ++i) {
            result[i] = a[i].toString();
        }
        return result;
    }

    private HistoryItem[] convertToHistoryItemArray(final String[] a) {
        HistoryItem[] result = new HistoryItem[a.length];
        for (int i = 0; i < result.length; ++i) {
            result[i] = new HistoryItem(a[i]);
        }
        return result;
    }
}
