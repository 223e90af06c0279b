/*
 * Defines the explorer's preferences in two forms. Each enum constant is a boolean preference
 * stored in the Prefs registry under a key derived from its name, with a default given as a
 * string, and its constructor attaches a Prefs listener for that key which notifies the constant's
 * own ChangeListener list. The static fields are typed Setting handles built from hardcoded
 * SettingPath nodes for the current folder browser, its auto-refresh, the last-folder and
 * last-search table layouts, and path affordance. ExplorerFontPrefs supplies the current folder's
 * entry for font preferences.
 */
package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.services.FontPrefs;
import com.mathworks.services.FontPrefsComponent;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;

import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Frontend for accessing the settings. The individual settings are accessed through the
 * com.mathworks.services.settings module, while changes to the boolean preferences are
 * listened to using the com.mathworks.services.Prefs registry.
 */

public enum ExplorerPrefs {
    /**
     * getBoolean parses each of these strings, so only a value equal to "true", ignoring case,
     * gives a true default.
     */
    CONFIRM_MAT_REPLACE("true"),
    CONFIRM_MAT_WORKSPACE_REPLACE("true"),
    NO_PERMISSION_CHECK("false"),
    NO_PLUGINS("false"),
    NO_NATIVE_ICONS("false");

    /**
     * CurrentFolder node
     */
    public static final SettingPath CFBNode = getSettingPath(
            new String[]{"matlab", "desktop", "currentfolder"});
    /**
     * Enum constants are initialized before these static fields and the fields run in textual
     * order, so each SettingPath must be declared above the settings that use it or they would be
     * passed null.
     */
    public static final Setting<Boolean> ShowHiddenFiles = getSetting(
            CFBNode, Boolean.class, "ShowHiddenFiles");
    public static final Setting<Integer> HistorySize = getSetting(
            CFBNode, Integer.class, "HistorySize");
    public static final Setting<String[]> History = getSetting(CFBNode, String[].class, "History");

    /**
     * Settings for auto-refresh on the CurrentFolderBrowser
     */
    public static final SettingPath RefreshNode = getSettingPath(
            new String[]{"matlab", "desktop", "currentfolder", "autorefresh"});
    public static final Setting<Boolean> AutoRefresh = getSetting(
            RefreshNode, Boolean.class, "Enabled");
    public static final Setting<Integer> AutoRefreshInterval = getSetting(
            RefreshNode, Integer.class, "Interval");

    /**
     * Grouping and Sorting settings for the FileDetails view
     */
    public static final SettingPath LastFolderNode = getSettingPath(
            new String[]{"matlab", "desktop", "currentfolder", "lastfolder"});
    public static final Setting<String> LastFolderGroupColumn = getSetting(
            LastFolderNode, String.class, "GroupColumn");
    public static final Setting<String> LastFolderGroupMode = getSetting(
            LastFolderNode, String.class, "GroupMode");
    public static final Setting<String> LastFolderSortColumn = getSetting(
            LastFolderNode, String.class, "SortColumn");
    public static final Setting<Boolean> LastFolderSortDescending = getSetting(
            LastFolderNode, Boolean.class, "SortDescending");
    public static final Setting<String[]> LastFolderOpenGroups = getSetting(
            LastFolderNode, String[].class, "OpenGroups");
    public static final Setting<String[]> LastFolderClosedGroups = getSetting(
            LastFolderNode, String[].class, "ClosedGroups");
    public static final Setting<String[]> LastFolderColumnSizes = getSetting(
            LastFolderNode, String[].class, "ColumnSizes");
    public static final Setting<String[]> LastFolderVisibleColumns = getSetting(
            LastFolderNode, String[].class, "VisibleColumns");
    public static final Setting<String[]> LastFolderColumnOrder = getSetting(
            LastFolderNode, String[].class, "ColumnOrder");

    public static final SettingPath LastSearchNode = getSettingPath(
            new String[]{"matlab", "desktop", "currentfolder", "lastsearch"});
    public static final Setting<String> LastSearchGroupColumn = getSetting(
            LastSearchNode, String.class, "GroupColumn");
    public static final Setting<String> LastSearchGroupMode = getSetting(
            LastSearchNode, String.class, "GroupMode");
    public static final Setting<String> LastSearchSortColumn = getSetting(
            LastSearchNode, String.class, "SortColumn");
    public static final Setting<Boolean> LastSearchSortDescending = getSetting(
            LastSearchNode, Boolean.class, "SortDescending");
    public static final Setting<String[]> LastSearchOpenGroups = getSetting(
            LastSearchNode, String[].class, "OpenGroups");
    public static final Setting<String[]> LastSearchClosedGroups = getSetting(
            LastSearchNode, String[].class, "ClosedGroups");
    public static final Setting<String[]> LastSearchColumnSizes = getSetting(
            LastSearchNode, String[].class, "ColumnSizes");
    public static final Setting<String[]> LastSearchVisibleColumns = getSetting(
            LastSearchNode, String[].class, "VisibleColumns");
    public static final Setting<String[]> LastSearchColumnOrder = getSetting(
            LastSearchNode, String[].class, "ColumnOrder");

    public static final SettingPath PathAffordanceNode = getSettingPath(
            new String[]{"matlab", "desktop", "currentfolder", "pathaffordance"});
    public static final Setting<Boolean> PathAffordanceEnabled = getSetting(
            PathAffordanceNode, Boolean.class, "Enabled");
    public static final Setting<Integer> PathAffordanceTransparency = getSetting(
            PathAffordanceNode, Integer.class, "Transparency");

    public static final Setting<Integer> CurrentFolderSize =
            getSetting(CFBNode, Integer.class, "CurrentFolderSize");

    /**
     * Wraps the checked SettingException in a RuntimeException so this can be used in static field
     * initializers; thrown during class initialization it makes the enum fail to load with
     * ExceptionInInitializerError.
     */
    private static <T> Setting<T> getSetting(SettingPath path, Class<T> type, String leaf) {
        try {
            return new Setting<T>(path, type, leaf);
        } catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Appends the given nodes below a freshly created root SettingPath, so every field built on
     * the same node array names the same place.
     */
    private static SettingPath getSettingPath(String[] nodes) {
        try {
            return new SettingPath(new SettingPath(), nodes);
        } catch (SettingException e) {
            // This should never happen since we're hardcoding the subnode values
            throw new RuntimeException(e);
        }
    }

    private final String fDefault;
    /**
     * A Vector together with the copy taken in prefChanged lets listeners be added or removed
     * while a notification is running without disturbing its loop.
     */
    private final List<ChangeListener> fListeners;

    /**
     * Builds the Prefs key as "Documents" followed by each underscore-separated word of the name
     * with its first letter kept and the rest lowercased; toString is not overridden, so it
     * returns the constant's name. For NO_NATIVE_ICONS: N is kept, O becomes o, the underscore
     * sets the flag, N is kept, ATIVE becomes ative, and so on, giving DocumentsNoNativeIcons. The
     * key is rebuilt on every call.
     */
    public String getKey() {
        StringBuilder sb = new StringBuilder();
        sb.append("Documents");
        boolean nextCharFirstLetter = true;
        String sName = toString();
        for (int i = 0; i < sName.length(); i++) {
            if (nextCharFirstLetter) {
                sb.append(sName.charAt(i));
                nextCharFirstLetter = false;
            }
            else if (sName.charAt(i) == '_') {
                nextCharFirstLetter = true;
            }
            else {
                sb.append(Character.toLowerCase(sName.charAt(i)));
            }
        }
        return sb.toString();
    }

    public boolean getBoolean() {
        // Falls back to the parsed default when no value is stored under the key; for NO_PLUGINS
        // that fallback is false.
        return Prefs.getBooleanPref(getKey(), Boolean.parseBoolean(fDefault));
    }

    ExplorerPrefs(String defValue) {
        fDefault = defValue;
        fListeners = new Vector<ChangeListener>();

        // Link Preferences to the ChangeEvent mechanism
        Prefs.addListener(new PrefListener() {
            // Copies the listeners while holding the list's lock and calls them after releasing
            // it, so callbacks run without the lock and a listener that changes the list cannot
            // cause a ConcurrentModificationException.
            public void prefChanged(PrefEvent prefevent) {
                List<ChangeListener> listeners;
                synchronized (fListeners) {
                    listeners = new Vector<ChangeListener>(fListeners);
                }

                // The event source is the anonymous PrefListener, since this refers to that
                // instance here.
                ChangeEvent event = new ChangeEvent(this);
                for (ChangeListener listener : listeners) {
                    listener.stateChanged(event);
                }
            }
        }, getKey());
    }

    /**
     * Reports the current folder browser's font preference: its display title comes from the
     * desktop resource bundle, its tag is CurrentFolder and its default is the text font type.
     * getBundle and getString throw MissingResourceException when the bundle or the key cannot be
     * found.
     */
    public static class ExplorerFontPrefs implements FontPrefsComponent {
        public String getDisplayName() {
            return ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop").
                    getString("title.CurrentDirectory");
        }

        public String getFontPrefsTagName() {
            return "CurrentFolder";
        }

        public FontPrefs.FontType getDefaultFont() {
            return FontPrefs.FontType.TEXT;
        }
    }

}
