/*
 * Keeps command history options as typed settings under one settings path, read and written
 * through static getters and setters that share a lazily filled cache of Setting objects. Each
 * key's value type is fixed in a second map, which getSetting consults when it first creates a
 * key's Setting, so a key must be registered there before that key is first used. Read failures
 * turn into defaults (false or -1) instead of exceptions, and the two save flags share one integer
 * bit mask. Class loading also runs a migration step, and the instance methods supply the names
 * and font type that FontPrefsComponent asks for.
 */
package com.mathworks.mde.cmdhist;

import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.FontPrefsComponent;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.util.Log;

import java.awt.EventQueue;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Reads/writes command history preferences.
 */
public class CmdHistoryPrefs implements FontPrefsComponent {
    
    //
    // == Static =================================================================
    //

    /** Preferences keys */
    static final String SAVE_TO_FILE_KEY = "SaveToFile";                                                             //$NON-NLS-1$
    /**
     * Stored as an Integer; getCommandCapacity clamps whatever is read into the range 1 to
     * MAX_COMMAND_CAPACITY.
     */
    static final String COMMAND_CAPACITY_KEY = "CommandCountLimit";                                                  //$NON-NLS-1$
    
    /**
     * Each key from here down gets its value type in the static block; the strings are the stored
     * setting names, so changing one makes the code read and write a different stored entry.
     */
    static final String MATCH_ANYWHERE_KEY = "MatchAnywhere";                                                        //$NON-NLS-1$
    static final String MATCH_CASE_KEY = "MatchCase";                                                                //$NON-NLS-1$
    static final String FILTER_MATCHES_KEY = "FilterMatches";                                                        //$NON-NLS-1$
    static final String SHOW_MATCH_TOOL_BAR_KEY = "ShowMatchBar";                                                    //$NON-NLS-1$
    static final String SHOW_MATCH_BAR_WHEN_DOCKED_KEY = "ShowMatchBarWhenDocked";                                   //$NON-NLS-1$
    static final String SHOW_MATCH_LOCATIONS_KEY = "ShowMatchLocations";                                             //$NON-NLS-1$
    static final String SHOW_EXECUTION_TIME_KEY = "ShowExecutionTime";                                               //$NON-NLS-1$
    static final String SHOW_TIME_WHEN_DOCKED_KEY = "ShowExecutionTimeWhenDocked";                                   //$NON-NLS-1$
    static final String SHOW_FAVORITE_COMMANDS_KEY = "ShowFavoriteCommands";                                         //$NON-NLS-1$
    static final String SHOW_FAVORITES_WHEN_DOCKED_KEY = "ShowFavoriteCommandsWhenDocked";                           //$NON-NLS-1$
    /**
     * Unlike the boolean and integer keys, this one holds a String, written by setDisplayMode.
     */
    static final String DISPLAY_MODE = "DisplayMode";                                                                //$NON-NLS-1$
    static final String POPUP_WIDTH_KEY = "PopupWidth";                                                              //$NON-NLS-1$
    static final String POPUP_HEIGHT_KEY = "PopupHeight";                                                            //$NON-NLS-1$

    /**
     * Holds the SAVE_DUPLICATES and SAVE_EXITQUIT bits together in one Integer; only
     * getSaveOptions and setSaveOptions touch it directly.
     */
    private static final String SAVE_OPTIONS_KEY = "SaveOptions";                                                    //$NON-NLS-1$
	/**
	 * Marker checked in the static block: while it reads as -1, the block turns saving to file off
	 * and then stores 0 here.
	 */
	private static final String OBSOLETE_SAVE_OPTION_KEY = "ObsoleteSaveOption";                                     //$NON-NLS-1$
																													  
	// Save duplicates option.
	static final int SAVE_DUPLICATES = 1 << 2;	
	// Save entry when exit from/quit MATLAB.
	static final int SAVE_EXITQUIT   = 1 << 3;	
 
    /**
     * Used whenever the stored capacity reads as zero or below, which includes the -1 returned
     * when reading fails.
     */
    static final int DEFAULT_COMMAND_CAPACITY = 25000;
    /**
     * Upper clamp in getCommandCapacity; for example a stored 2,000,000 is reported as 1,000,000.
     */
    static final int MAX_COMMAND_CAPACITY = 1000000;

    /**
     * Values meant for the two favorites settings; their getters return -1, which matches none of
     * these, when reading fails.
     */
    static final int NO_FAVORITES = 0;
    static final int DEFAULT_FAVORITES = 1;
    static final int ALL_FAVORITES = 2;

    /** Settings cache */
    private static final Map<String, Setting> sSettings =  new HashMap<String, Setting>();
    /** Settings classes */
    private static final Map<String, Class> sSettingClasses =  new HashMap<String, Class>();
    
    /**
     * Loaded during class initialization; ResourceBundle.getBundle throws if the bundle can't be
     * found, and this class would then fail to initialize.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdhist.resources.RES_CmdHist"); //$NON-NLS-1$

    static {
        // Put settings classes into a map so we don't have to repeat this bit over and over.
        sSettingClasses.put(SAVE_TO_FILE_KEY, Boolean.class);
        sSettingClasses.put(COMMAND_CAPACITY_KEY, Integer.class);
        
        sSettingClasses.put(MATCH_ANYWHERE_KEY, Boolean.class);
        sSettingClasses.put(MATCH_CASE_KEY, Boolean.class);
        sSettingClasses.put(FILTER_MATCHES_KEY, Boolean.class);
        sSettingClasses.put(SHOW_MATCH_TOOL_BAR_KEY, Boolean.class);
        sSettingClasses.put(SHOW_MATCH_BAR_WHEN_DOCKED_KEY, Boolean.class);
        sSettingClasses.put(SHOW_MATCH_LOCATIONS_KEY, Boolean.class);
        sSettingClasses.put(SHOW_EXECUTION_TIME_KEY, Boolean.class);
        sSettingClasses.put(SHOW_TIME_WHEN_DOCKED_KEY, Boolean.class);
        sSettingClasses.put(SHOW_FAVORITE_COMMANDS_KEY, Integer.class);
        sSettingClasses.put(SHOW_FAVORITES_WHEN_DOCKED_KEY, Integer.class);
        sSettingClasses.put(POPUP_WIDTH_KEY, Integer.class);
        sSettingClasses.put(POPUP_HEIGHT_KEY, Integer.class);
        sSettingClasses.put(DISPLAY_MODE, String.class);

		// These two registrations must come before the check below, because getSetting takes the
		// value class from this map when it first creates a Setting.
		sSettingClasses.put(SAVE_OPTIONS_KEY, Integer.class);
		sSettingClasses.put(OBSOLETE_SAVE_OPTION_KEY, Integer.class);
		// getIntegerSettingValue gives -1 when the marker can't be read as an Integer; saving to
		// file is then set to false and the marker written as 0, so later successful reads skip
		// this branch.
		if (getIntegerSettingValue(OBSOLETE_SAVE_OPTION_KEY) == -1) {
			// Set obsolete option.
			setBooleanSettingValue(SAVE_TO_FILE_KEY, false);
			setIntegerSettingValue(OBSOLETE_SAVE_OPTION_KEY, 0);
		}
    }

    //
    // == Implements FontPrefsComponent interface ================================
    //

    /**
	 * Get the dialog items to be presented by the ConfirmationDialogPrefsPanel.
     * @return DialogItem[]
     */
    public static ConfirmationDialogPrefsPanel.DialogItem [] getDialogItems() {
		// Builds a fresh one-element array on each call; the label comes from the bundle key
		// chpp.delete_dialog and the title from AltHistory.TITLE.
		ConfirmationDialogPrefsPanel.DialogItem [] dialogItems = new ConfirmationDialogPrefsPanel.DialogItem[]{
			new ConfirmationDialogPrefsPanel.DialogItem(
				sRes.getString("chpp.delete_dialog"), "CommandHistoryDeleteConfirm", AltHistory.TITLE, true),       //$NON-NLS-1$ //$NON-NLS-2$
		};
		return dialogItems;
	}

    /**
     * Text comes from the bundle's title key, not from any stored setting.
     */
    public String getDisplayName() {
        return sRes.getString("title");                                                                              //$NON-NLS-1$
    }

    public String getFontPrefsTagName() {
		return "CommandHistory";                                                                                     //$NON-NLS-1$
	}
	
	public FontPrefs.FontType getDefaultFont() {
		return FontPrefs.FontType.CODE;
	}

    //
    // == Setter methods =========================================================
    //

    // Save Options
    //--------------------------------------------------------------------------
    static void setSaveToFile(boolean saveToFile) {
        setBooleanSettingValue(SAVE_TO_FILE_KEY, saveToFile);
    }

    /**
     * Read-modify-write on the shared mask: from 8 (exit/quit only), true gives 8 | 4 = 12; from
     * 12, false gives 12 & ~4 = 8. The other bit keeps its value.
     */
    static void setSaveDuplicates(boolean saveDuplicates) {
		int saveOptions = getSaveOptions();		
		int newOptions = (saveDuplicates ? saveOptions | SAVE_DUPLICATES : 
										   saveOptions & ~SAVE_DUPLICATES);
		setSaveOptions(newOptions);
	}
	
	/**
	 * Same pattern for bit 8: from 4, true gives 12; from 12, false gives 4. If the mask can't be
	 * read it comes back as -1 with every bit set, so clearing this bit stores -9 and all other
	 * bits stay set.
	 */
	static void setSaveExitQuit(boolean saveExitQuit) {
		int saveOptions = getSaveOptions();		
		int newOptions = (saveExitQuit ? saveOptions | SAVE_EXITQUIT : 
										 saveOptions & ~SAVE_EXITQUIT);
		setSaveOptions(newOptions);
	}

    // Match Options
    //--------------------------------------------------------------------------
    static void setMatchCase(boolean matchCase) {
        setBooleanSettingValue(MATCH_CASE_KEY, matchCase);
    }
    
    static void setMatchAnywhere(boolean matchAnywhere) {
        setBooleanSettingValue(MATCH_ANYWHERE_KEY, matchAnywhere);
    }
    
    static void setFilterMatches(boolean filter) {
        setBooleanSettingValue(FILTER_MATCHES_KEY, filter);
    }

    static void setShowMatchToolBar(boolean show) {
        setBooleanSettingValue(SHOW_MATCH_TOOL_BAR_KEY, show);
    }
    
    static void setShowMatchBarWhenDocked(boolean show) {
        setBooleanSettingValue(SHOW_MATCH_BAR_WHEN_DOCKED_KEY, show);
    }
     
    /**
     * The method name differs from the key it writes: this controls SHOW_MATCH_LOCATIONS_KEY.
     */
    static void setShowMatchIndicatorBar(boolean show) {
        setBooleanSettingValue(SHOW_MATCH_LOCATIONS_KEY, show);
    }

    // Command Size
    //--------------------------------------------------------------------------
    static void setCommandCapacity(int commandCapacity) {
        // No range check here; any int is stored as given and only clamped when read back through
        // getCommandCapacity.
        setIntegerSettingValue(COMMAND_CAPACITY_KEY, commandCapacity);
    }

    // Display Options
    //--------------------------------------------------------------------------
    static void setShowExecutionTime(boolean show) {
        setBooleanSettingValue(SHOW_EXECUTION_TIME_KEY, show);
    }

    static void setShowExecutionTimeWhenDocked(boolean show) {
        setBooleanSettingValue(SHOW_TIME_WHEN_DOCKED_KEY, show);
    }

    // Favorites Options
    //--------------------------------------------------------------------------
    static void setShowFavoriteCommands(int favorites) {
        // Intended for NO_FAVORITES, DEFAULT_FAVORITES or ALL_FAVORITES, but any int is stored
        // without a check.
        setIntegerSettingValue(SHOW_FAVORITE_COMMANDS_KEY, favorites);
    }

    static void setShowFavoriteCommandsWhenDocked(int favorites) {
        setIntegerSettingValue(SHOW_FAVORITES_WHEN_DOCKED_KEY, favorites);
    }

    // Other UI
    //--------------------------------------------------------------------------
    static void setDisplayMode(String displayMode) {
        // Stored as a String; any exception from the write is logged and the value dropped.
        setStringSettingValue(DISPLAY_MODE, displayMode);
    }

    static void setPopupWidth(int popupWidth) {
        // Not clamped; getPopupWidth returns exactly what was stored.
        setIntegerSettingValue(POPUP_WIDTH_KEY, popupWidth);
    }

    static void setPopupHeight(int popupHeight) {
        setIntegerSettingValue(POPUP_HEIGHT_KEY, popupHeight);
    }

    // -1 when never set, which the popup takes as "use the default size".
    static int getPopupWidth() {
        return getIntegerSettingValue(POPUP_WIDTH_KEY);
    }

    static int getPopupHeight() {
        return getIntegerSettingValue(POPUP_HEIGHT_KEY);
    }
    
	//
    // == Getter methods =========================================================
    //

    // Save Options
    //--------------------------------------------------------------------------
    public static boolean getSaveToFile() {
        // Returns false both when the setting holds false and when it cannot be read.
        return getBooleanSettingValue(SAVE_TO_FILE_KEY);
    }

    public static boolean getSaveDuplicates() {
		// Tests a single bit of the mask: 12 & 4 == 4 gives true. A mask read as -1 has every bit
		// set, so this and getSaveExitQuit then both return true.
		return ((getSaveOptions() & SAVE_DUPLICATES) == SAVE_DUPLICATES);		
	}
	
	public static boolean getSaveExitQuit() {
		return ((getSaveOptions() & SAVE_EXITQUIT) == SAVE_EXITQUIT);		
	}

    // Match Options
    //--------------------------------------------------------------------------
    static boolean getMatchCase() {
        return getBooleanSettingValue(MATCH_CASE_KEY);
    }

    static boolean getMatchAnywhere() {
        return getBooleanSettingValue(MATCH_ANYWHERE_KEY);
    }
    
    /** Whether filter is enabled or not */
    static boolean getFilterMatches() {
        return getBooleanSettingValue(FILTER_MATCHES_KEY);
    }
    
    /** Whether to show the match tool bar */
    static boolean getShowMatchToolBar() {
        return getBooleanSettingValue(SHOW_MATCH_TOOL_BAR_KEY);
    }
    
    /** Whether to show the match tool bar when the window is docked.*/
    static boolean getShowMatchBarWhenDocked() {
        return getBooleanSettingValue(SHOW_MATCH_BAR_WHEN_DOCKED_KEY);
    }

    /** Whether to indicate match locations */
    static boolean getShowMatchIndicatorBar() {
        return getBooleanSettingValue(SHOW_MATCH_LOCATIONS_KEY);
    }

    // Command Size
    //--------------------------------------------------------------------------
    static int getCommandCapacity() {
        // A failed read (-1) and a stored 0 both go to the first branch and become 25000.
        int commandCapacity = getIntegerSettingValue(COMMAND_CAPACITY_KEY);
        if (commandCapacity <= 0) {
            commandCapacity = DEFAULT_COMMAND_CAPACITY;
        } else if (commandCapacity > MAX_COMMAND_CAPACITY) {
            commandCapacity = MAX_COMMAND_CAPACITY;
        }
        return commandCapacity;
    }

    // Display Options
    //--------------------------------------------------------------------------
    static boolean getShowExecutionTime() {
        return getBooleanSettingValue(SHOW_EXECUTION_TIME_KEY);
    }

    /** Whether to show time when window is docked */
    static boolean getShowExecutionTimeWhenDocked() {
        return getBooleanSettingValue(SHOW_TIME_WHEN_DOCKED_KEY);
    }

    // Favorites Options
    //--------------------------------------------------------------------------
    /** Which favorite commands to show */
    static int getShowFavoriteCommands() {
        // Returns the stored int unchecked, or -1 if it can't be read.
        return getIntegerSettingValue(SHOW_FAVORITE_COMMANDS_KEY);
    }

    /** Which favorite commands to show when window is docked */
    static int getShowFavoriteCommandsWhenDocked() {
        return getIntegerSettingValue(SHOW_FAVORITES_WHEN_DOCKED_KEY);
    }

    // Other UI
    //--------------------------------------------------------------------------
    /** Return whether or not a message should be displayed when a command list is empty */
    static boolean getShowMessageWhenEmpty() {
        // Constant; no stored setting backs it, so it can't be turned off.
        return true;
    }

    //  
    // == Listener ===============================================================
    //
    
    static void addListener(final String settingsKey, final PrefListener listener) {
        // If getSetting returns null, no listener is attached and nothing else signals it beyond
        // whatever getSetting logged.
        Setting theSetting = getSetting(settingsKey);
        if (theSetting != null) {
            try {
                // Each call adds another adapter, so registering the same listener twice delivers
                // each change twice.
                theSetting.addListener(new SettingAdapter() {
                    public void settingChanged(SettingChangeEvent e) {
                        // The notice is posted to the AWT event dispatch thread instead of running
                        // on the thread that changed the setting, so the listener may run after
                        // further changes have already happened.
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                // The PrefEvent carries a null source, the settings key and the
                                // fixed value 1; the new value isn't passed, so the listener has
                                // to read it back through the getters.
                                listener.prefChanged(new PrefEvent(null, settingsKey, 1));
                            }
                        });
                    }
                });
            } catch (Exception ex) {
                // A failed registration is only logged; the listener stays unattached.
                Log.logException(ex);
			}
        }
    }

    //
    // == Other methods ==========================================================
    //
    
    // Save Options
    //--------------------------------------------------------------------------
	private static int getSaveOptions() {
		// Returns -1 when the mask can't be read, which the bit tests then treat as every bit set.
		return getIntegerSettingValue(SAVE_OPTIONS_KEY);		
	}
	
	private static void setSaveOptions(int saveOptions) {
		setIntegerSettingValue(SAVE_OPTIONS_KEY, saveOptions);
	}

    // Utility methods to do preference lookup and call set().
    //--------------------------------------------------------------------------
    static Setting getSetting(String key) {
        // One Setting is created per key and cached; if creation throws, the error is logged and
        // null returned without caching, so the next call tries again.
        Setting theSetting = sSettings.get(key);
        if (theSetting == null) {
            try {
	            // Every key shares the matlab/desktop/commandhistory path; the value class comes
	            // from sSettingClasses, so a key that was never registered passes null here.
	            theSetting = new Setting(new SettingPath(new String[]{"matlab", "desktop", "commandhistory"}), sSettingClasses.get(key), key);
	            sSettings.put(key,theSetting);
	        } catch (Exception ex) {
		        Log.logException(ex);
			}
        }
        return theSetting;
    }

                                                                                                 
    private static void setStringSettingValue(String key, String value) {
        Setting theSetting = getSetting(key);
        try {
            // theSetting may be null; the resulting NullPointerException lands in the catch and is
            // only logged.
            theSetting.set(value);
        } catch (Exception ex) {
            Log.logException(ex);
        }
    }
    
    private static boolean getBooleanSettingValue(String key) {
        Setting theSetting = getSetting(key);
        try {
            // The cast and unboxing fail on a null setting, a null value or a non-Boolean value;
            // all of these return false without logging.
            return ((Boolean)theSetting.get()).booleanValue();
        } catch (Exception ex) {
            return false;
        }
    }

    private static void setBooleanSettingValue(String key, boolean value) {
        Setting theSetting = getSetting(key);
        try {
            theSetting.set( Boolean.valueOf(value));
        } catch (Exception ex) {
            Log.logException(ex);
        }
    }
    
    private static int getIntegerSettingValue(String key) {
        Setting theSetting = getSetting(key);
        try {
            // Same pattern as the boolean getter but with -1 as the failure value, which
            // getCommandCapacity and the popup size getters depend on.
            return ((Integer)theSetting.get()).intValue();
        } catch (Exception ex) {
            return -1;
        }
    }

    private static void setIntegerSettingValue(String key, int value) {
        Setting theSetting = getSetting(key);
        try {
            // Failures here, including a null setting, are logged and the new value is lost.
            theSetting.set( Integer.valueOf(value));
        } catch (Exception ex) {
            Log.logException(ex);
        }
    }
} // class CmdHistoryPrefs
