/*
 * Keeps a most-recently-used list of visited locations for a NavigationContext, optionally
 * mirrored to a string-array setting and a size setting. A navigation listener records the
 * context's current location after each move that passes the optional filter. Each addition
 * rewrites the element setting from the items' display strings. When settings are given, the list
 * is rebuilt from them at construction, whenever the size setting changes, and when the stored
 * elements are emptied while the in-memory list still has items. Without settings, the list has a
 * fixed size and lives only in memory.
 */
package com.mathworks.mlwidgets.explorer.model.navigation;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.MacEncodingBugWorkaround;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.util.MRUList;
import com.mathworks.util.Predicate;

import java.io.IOException;
import java.util.Comparator;

public final class NavigationHistory {

    /**
     * Holds a location in real-path form: the constructor maps the friendly path to the real one
     * and toString maps it back for display, so equality compares real paths.
     */
    public class HistoryItem {
        private final FileLocation fLocation;

        private HistoryItem(FileLocation location) {
            String decoded = MacEncodingBugWorkaround.i18nFix_mapFriendlyPathToRealPath(location.toString());
            fLocation = new FileLocation(decoded);
        }

        public boolean equals(Object object) {
            if (!(object instanceof HistoryItem)) {
                return false;
            }

            HistoryItem rhs = (HistoryItem) object;

            return fLocation.equals(rhs.fLocation);
        }

        public int hashCode() {
            return fLocation.hashCode();
        }

        /**
         * A URL location shows the entry's display-name decoration when it can be read and
         * otherwise the raw location; an IOException only selects this fallback.
         */
        public String toString() {
            if (fLocation.isUrl()) {
                String driveName = null;

                try {
                    final FileSystem system = fContext.getSystem();
                    final FileSystemEntry entry = system.getEntry(fLocation);
                    driveName = UiFileSystemUtils.getDecorationSynchronously(entry, CoreFileDecoration.DISPLAY_NAME, fContext.getExtensions());
                } catch (IOException ignored) {
                }

                return driveName != null ?
                        driveName :
                        fLocation.toString();
            }

            String encoded = MacEncodingBugWorkaround.i18nFix_mapRealPathToFriendlyPath(fLocation.toString());
            return FileSystemUtils.decodeLocation(
                    fContext.getSystem(),
                    new FileLocation(encoded));
        }

        /**
         * Navigates the shared context there; if that changes the location and passes the filter,
         * the navigation listener records it again as the most recent entry.
         */
        public void restore() throws InvalidLocationException {
            fContext.setLocation(fLocation);
        }
    }

    private final Setting<String[]> fElementPreference;
    private final Setting<Integer> fSizePreference;
    private final NavigationContext fContext;
    private final int fStaticSize;

    /**
     * Replaced wholesale by refreshFromPreferences rather than edited, so a new size takes effect.
     */
    private MRUList<HistoryItem> fItems;
    /**
     * A null filter records every location.
     */
    private Predicate<FileLocation> fFilter;

    public NavigationHistory(NavigationContext context,
                             int staticSize) {
        this(context, null, null, staticSize);
    }

    public NavigationHistory(NavigationContext context,
                             Setting<String[]> elementPreference,
                             Setting<Integer> sizePreference) {
        this(context, elementPreference, sizePreference, 0);
    }

    private NavigationHistory(NavigationContext context,
                              Setting<String[]> elementPreference,
                              Setting<Integer> sizePreference,
                              int staticSize) {
        fContext = context;
        fElementPreference = elementPreference;
        fSizePreference = sizePreference;
        fStaticSize = staticSize;

        refreshFromPreferences();

        if (fElementPreference != null && fSizePreference != null) {
            try {
                // Rebuilds only when the stored array becomes empty while items remain. The
                // rewrite done by addCurrentPath always stores at least one element, so it does
                // not trigger a rebuild.
                fElementPreference.addListener(new SettingAdapter() {
                    public void settingChanged(SettingChangeEvent event) throws RuntimeException {
                        try {
                            if (fElementPreference.get().length == 0 &&
                                    fItems.size() != 0) {
                                refreshFromPreferences();
                            }
                        } catch (SettingException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            } catch (SettingException e) {
                throw new RuntimeException(e);
            }

            try {
                fSizePreference.addListener(new SettingAdapter() {
                    public void settingChanged(SettingChangeEvent event) {
                        refreshFromPreferences();
                    }
                });
            } catch (SettingException e) {
                throw new RuntimeException(e);
            }
        }

        // When navigationChange runs, the context already holds the new location, so
        // addCurrentPath records it. Search start and end are not recorded.
        fContext.addNavigationListener(new NavigationListener() {
            public void navigationChange(FileLocation oldLocation,
                                         FileLocation newLocation) {
                if (fFilter == null || fFilter.accept(newLocation)) {
                    addCurrentPath();
                }
            }

            public void searchStarted(SearchCriteria criteria) {
            }

            public void searchEnded() {
            }
        });
    }

    public void setFilter(Predicate<FileLocation> filter) {
        fFilter = filter;
    }

    private void refreshFromPreferences() {
        if (fSizePreference == null || fElementPreference == null) {
            fItems = (MRUList<HistoryItem>) new MRUList(fStaticSize);
        } else {
            try {
                // The comparator returns 0 only for equal items and -1 otherwise, so it carries
                // equality, not order; the list is seeded from the stored strings.
                fItems = (MRUList<HistoryItem>) new MRUList(
                        fSizePreference.get(),
                        new Comparator<HistoryItem>() {
                            public int compare(HistoryItem historyItem,
                                               HistoryItem historyItem1) {
                                return historyItem.equals(historyItem1) ?
                                        0 : -1;
                            }
                        },
                        convertToHistoryItemArray(fElementPreference.get()));
            } catch (SettingException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public String[] getElements() {
        return convertToStringArray(getRestorableItems());
    }

    public HistoryItem[] getRestorableItems() {
        return fItems.toArray(new HistoryItem[fItems.size()]);
    }

    public void addCurrentPath() {
        final FileLocation location = fContext.getLocation();
        final HistoryItem item = new HistoryItem(location);
        fItems.add(item);

        // Each addition writes the whole list back. A RuntimeException from the write is swallowed
        // so navigation continues, while a SettingException is rethrown unchecked.
        if (fElementPreference != null) {
            try {
                fElementPreference.set(getElements());
            } catch (RuntimeException ignored) {
            } catch (SettingException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Matches through the same friendly-to-real mapping as stored items. Only the in-memory list
     * changes; the setting is next rewritten by addCurrentPath.
     */
    public void removePath(String pathToRemove) {
        final HistoryItem location = new HistoryItem(new FileLocation(pathToRemove));
        if (fItems.contains(location)) {
            fItems.remove(location);
        }
    }

    /**
     * Stores the display strings from toString; on reload, convertToHistoryItemArray maps them
     * back through the HistoryItem constructor.
     */
    private String[] convertToStringArray(HistoryItem[] items) {
        final String[] strings = new String[items.length];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = items[i].toString();
        }
        return strings;
    }

    private HistoryItem[] convertToHistoryItemArray(String[] strings) {
        final HistoryItem[] items = new HistoryItem[strings.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new HistoryItem(new FileLocation(strings[i]));
        }
        return items;
    }
}
