package com.mathworks.mde.array;

import com.mathworks.services.Prefs;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

/**
 * Routines for accessing various preferences for Array Editor.
 */
public class ArrayEditorPrefs {
    
    /**
     * Prevents creating an instance of this class.
     */
    private ArrayEditorPrefs() {
    }

    /**
     * Suffix of preference keys to avoid name clashes with other modules.
     */
    private static final String CS = "_CS_";
    
    /**
     * Key for motion preference on enter.
     * This should *NOT* be changed!  Array Editor users prefs are saved in it.
     */
    private static final String ENTER_MODE_KEY = "ArrayEditorEMoves";
    
    /**
     * Key for enter motion direction preference (0,1,2,3)
     */
    private static final String ENTER_DIRECTION_KEY = "ArrayEditorEDirection";
    
    /**
     * Key for the default format for numeric values.
     */
    private static final String FORMAT_KEY = "ArrayEditor" + CS + "Format";

    /**
     * Direction constants
     * These should *NOT* be changed!  Array Editor users prefs are saved in it.
     */
    public static final int DIRECTION_RIGHT = 1;
    /**
     * Values are stored in prefs, and the direction combo box uses them as item indexes: 0 down, 1
     * right, 2 up, 3 left.
     */
    public static final int DIRECTION_LEFT = 3;
    public static final int DIRECTION_DOWN = 0;
    public static final int DIRECTION_UP = 2;
    
    /** Sets the default format type. */    
    static void setDefaultFormat(FormatIdentifier fid) {
        // Stored by ordinal, so reordering FormatIdentifier constants changes the meaning of saved
        // prefs.
        Prefs.setIntegerPref(getDefaultFormatKey(), fid.ordinal());
    }
    
    /** Gets the default format type */
    public static FormatIdentifier getDefaultFormat() {
        // A stored ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        return FormatIdentifier.values()[Prefs.getIntegerPref(getDefaultFormatKey(), FormatIdentifier.getDefaultInstance().ordinal())];
    }
    
    /** Gets the <code>Prefs</code> key for the default format */
    static String getDefaultFormatKey() {
        return FORMAT_KEY;
    } 
    
    /** returns true if pressing the enter key causes motion */
    public static boolean isEnterCausesMotion() {
        // Defaults to true when the preference has never been set.
        return Prefs.getBooleanPref(ENTER_MODE_KEY, true);
    }

    /**
     * Sets whether pressing the enter should cause the cell selection
     * to move down.
     * @param enable true if "enter causes motion" should be enabled.
     */
    static void setEnterCausesMotion(boolean enable) {
        Prefs.setBooleanPref(ENTER_MODE_KEY, enable);
    }

    /** Returns the <code>Prefs</code> key for the "enter causes motion" mode. */    
    public static String getEnterCausesMotionKey() {
        return ENTER_MODE_KEY;
    }

    /** Returns the direction that enter requests the spreadsheet to go */
    public static int getEnterMotionDirection() {
        // Defaults to down (0) when unset; the value is used directly as a combo box index.
        return Prefs.getIntegerPref(ENTER_DIRECTION_KEY, DIRECTION_DOWN);
    }
        
    /** Sets the direction that enter requests the spreadsheet to go */
    static void setEnterMotionDirection(int direction) {
        // Not range-checked; callers pass a combo index from 0 to 3.
        Prefs.setIntegerPref(ENTER_DIRECTION_KEY, direction);
    }

    /** Returns the <code>Prefs</code> key for the "enter causes motion" direction. */    
    public static String getEnterMotionDirectionKey() {
        return ENTER_DIRECTION_KEY;
    }
}
