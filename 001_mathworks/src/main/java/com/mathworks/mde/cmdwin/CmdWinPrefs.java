/*
 * Keeps the Command Window's preferences. Most values go through the Prefs store, while the
 * datetime, typo-suggestion and root-warning options go through Setting objects under the
 * MvmContext settings tree. Six values are loaded into static fields once when the class
 * initializes, so their getters return that cached copy and their setters must update both the
 * field and the stored pref; every other pref is read from Prefs on each call. Print options are
 * one packed int built from the PRINT_, SYNTAX_ and font flags declared here, and the two
 * printing-font getters choose fonts by testing those bits.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.FontPrefsComponent;
import com.mathworks.services.Prefs;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.ResourceBundle;

/**
 * This holds all the preferences for the CmdWin.
 */
public class CmdWinPrefs implements FontPrefsComponent {
    /* package */
	static final String CWLINK = "CWLink";
	private static final String SHOW_CLEAR_CONFIRM = "ClearConfirmation";
    /* package */
	static final String SHOW_STARTUP_MSG = "ShowStartupMessage";
    /* package */
	static final String SHOW_HANDLE_GRAPHICS_2_MESSAGE = "ShowHandleGraphics2Message";
    public static final String SHOW_FUNCTION_BROWSER_BTN = "ShowFunctionBrowser";

    /**
     * These six fields get their values in the static initializer and change only through this
     * class's setters, so a value written straight to the Prefs store after class load is not seen
     * by their getters.
     */
    private static int sSessionSize;
    private static boolean sWrapLines;
    private static String sNumericDisplay;
    private static boolean sEightyColumnLimit;
    private static int sTabSize;
    private static boolean sShowClearWindowConfirm;
    /**
     * Supplies the localized title returned by getDisplayName.
     */
    private static ResourceBundle sMLRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
    /**
     * Stays null until isUserNewToHandleGraphics2 first runs, then holds its answer for the rest
     * of the session.
     */
    private static Boolean sIsUserNewToHandleGraphics2;

    // Print Styles
    public static final int PRINT_HEADER = 1;
    /**
     * PRINT_HEADER, PRINT_LINE_NUMBERS and PRINT_LINE_WRAP are single bits tested with & against
     * getPrintOptions(); CmdWinPrintUtils packs and unpacks them through these constants.
     */
    public static final int PRINT_LINE_NUMBERS = 4;
    public static final int PRINT_LINE_WRAP = 8;

    public static final int PRINT_HEADER1_STYLE = 1048576; // 0x10_0000
    public static final int PRINT_PAGENUM2_STYLE = 536870912; // 0x2000_0000
    public static final int PRINT_DOUBLE_LINE = 33554432; // 0x200_0000

    public static final int SYNTAX_BW = 4096; // 0x1000
    public static final int SYNTAX_COLOR = 2048; // 0x800

    /**
     * Both constants equal SYNTAX_BW | SYNTAX_COLOR (4096 + 2048 = 6144), a two-bit field that
     * CmdWinPrintUtils shifts right by 11, so colour reads back as 1 and black-and-white as 2.
     */
    public static final int SYNTAX_STYLE = 6144; // 0x1800
    public static final int SYNTAX_OPTIONS_MASK = 6144; // 0x1800

    // Font styles
    public static final int TEXT_FONT = 32768;
    /**
     * These flags are inverted. A set TEXT_FONT bit prints the body in the Command Window's own
     * font, and a set HEADER_FONT bit makes the header reuse the body font; a clear bit means the
     * stored custom font pref is used.
     */
    public static final int HEADER_FONT = 16384;

    /**
     * getPrintOptions returns this when no CommandWindowPrintOptions pref is stored.
     */
    private static final int DEFAULT_PRINT_OPTIONS = 571527177;

    /**
     * These Setting handles are created by their private getters on first use and reused
     * afterwards; each stays null until then.
     */
    private static Setting<String> sCWDatetimeDisplayLocaleKey = null;
    private static Setting<String> sCWDatetimeDefaultFormatKey = null;
    private static Setting<String> sCWDatetimeDefaultDateFormatKey = null;
    private static Setting<String> sCWDatetimeWarningKey = null;
    private static Setting<Boolean> sCWShowTypoCorrectionsKey = null;

    static {
        // When no pref is stored, a tab is 8 spaces on Unix and 4 elsewhere.
        sTabSize = Prefs.getIntegerPref("CommandWindowSpacesPerTab", PlatformInfo.isUnix() ? 8 : 4);
        sSessionSize = Prefs.getIntegerPref("CommandWindowMinSessionSize", 5000);
        sWrapLines = Prefs.getBooleanPref("CommandWindowWrapLines", false);
        sNumericDisplay = Prefs.getStringPref("GeneralNumDisplay", "loose");
        sEightyColumnLimit = Prefs.getBooleanPref("GeneralEightyColumns", true);
        sShowClearWindowConfirm = Prefs.getBooleanPref("CommandWindowClearConfirmation", true);

    }

    public static int getTabSize() {
        return sTabSize;
    }

    /**
     * The cached field is set before the pref is persisted, so getTabSize reflects the change at
     * once; the other setters for cached values follow the same order.
     */
    static void setTabSize(final int tabSize) {
        sTabSize = tabSize;
        Prefs.setIntegerPref("CommandWindowSpacesPerTab", tabSize);
    }

    public static int getSessionSize() {
        return sSessionSize;
    }

    /* package */
    static void setSessionSize(final int sessionSize) {
        sSessionSize = sessionSize;
        Prefs.setIntegerPref("CommandWindowMinSessionSize", sessionSize);
    }

    public static boolean isWrapLines() {
        return sWrapLines;
    }

    /* package */
    static void setWrapLines(final boolean wrapLines) {
        sWrapLines = wrapLines;
        Prefs.setBooleanPref("CommandWindowWrapLines", wrapLines);
    }

    public static boolean shouldShowClearConfirmation() {
        return sShowClearWindowConfirm;
    }

    public static void setShowClearConfirmation(final boolean show) {
        sShowClearWindowConfirm = show;
        Prefs.setBooleanPref("CommandWindowClearConfirmation", show);
    }

    public static String getShowClearConfirmationPrefKey() {
        return "CommandWindowClearConfirmation";
    }

    /* package */
    static void setNumericFormat(final String numericFormat) {
        // Stores the camel-cased form under GeneralNumFormat2. Unlike the numeric display setting,
        // nothing is cached, and no getter in this class reads the value back.
        Prefs.setStringPref("GeneralNumFormat2", Prefs.toCamelCase(numericFormat));
    }

    public static String getNumericDisplay() {
        return sNumericDisplay;
    }

    /* package */
    static void setNumericDisplay(final String numericDisplay) {
        sNumericDisplay = numericDisplay;
        Prefs.setStringPref("GeneralNumDisplay", numericDisplay);
    }

    /**
     * Builds the matlab/datetime DisplayLocale Setting under the current MvmContext root on the
     * first call and caches it. If construction throws SettingException the field stays null, so
     * the next call tries again.
     */
    private static Setting<String> getDatetimeDisplayLocaleSetting() throws SettingException {
        if(sCWDatetimeDisplayLocaleKey == null) {
            SettingPath path = new SettingPath(new SettingPath(MvmContext.get()), new String[]{"matlab", "datetime"});
            sCWDatetimeDisplayLocaleKey = new Setting(path, String.class, "DisplayLocale");
        }
        return sCWDatetimeDisplayLocaleKey;
    }

    public static String getDatetimeDisplayLocale() throws SettingException {
        return getDatetimeDisplayLocaleSetting().get();
    }

    public static void setDatetimeDisplayLocale(String displayLocale) throws SettingException {
        getDatetimeDisplayLocaleSetting().set(displayLocale);
    }

    /**
     * Same lazy pattern as the display-locale setting, keyed DefaultFormat.
     */
    private static Setting<String> getDatetimeDefaultFormatSetting() throws SettingException {
        if(sCWDatetimeDefaultFormatKey == null) {
            SettingPath path = new SettingPath(new SettingPath(MvmContext.get()), new String[]{"matlab", "datetime"});
            sCWDatetimeDefaultFormatKey = new Setting(path, String.class, "DefaultFormat");
        }
        return sCWDatetimeDefaultFormatKey;
    }

    public static String getDatetimeDefaultFormat() throws SettingException {
        return getDatetimeDefaultFormatSetting().get();
    }

    public static void setDatetimeDefaultFormat(String defaultFormat) throws SettingException {
        getDatetimeDefaultFormatSetting().set(defaultFormat);
    }

    private static Setting<String> getDatetimeDefaultDateFormatSetting() throws SettingException {
        if(sCWDatetimeDefaultDateFormatKey == null) {
            SettingPath path = new SettingPath(new SettingPath(MvmContext.get()), new String[]{"matlab", "datetime"});
            sCWDatetimeDefaultDateFormatKey = new Setting(path, String.class, "DefaultDateFormat");
        }
        return sCWDatetimeDefaultDateFormatKey;
    }

    public static String getDatetimeDefaultDateFormat() throws SettingException {
        return getDatetimeDefaultDateFormatSetting().get();
    }

    public static void setDatetimeDefaultDateFormat(String defaultDateFormat) throws SettingException {
        getDatetimeDefaultDateFormatSetting().set(defaultDateFormat);
    }

	/**
	 * Same lazy pattern, keyed ValidationWarning; checkForDatetimeWarning only writes this
	 * setting, and nothing in this class reads it.
	 */
	private static Setting<String> getDatetimeWarningSetting() throws SettingException {
        if(sCWDatetimeWarningKey == null) {
            SettingPath path = new SettingPath(new SettingPath(MvmContext.get()), new String[]{"matlab", "datetime"});
            sCWDatetimeWarningKey = new Setting(path, String.class, "ValidationWarning");
        }
        return sCWDatetimeWarningKey;
    }

    public static void checkForDatetimeWarning(String validationWarning) throws SettingException {
        getDatetimeWarningSetting().set(validationWarning);
    }

    public static boolean isEightyColumnLimit() {
        return sEightyColumnLimit;
    }

    /* package */
    static void setEightyColumnLimit(final boolean eightyColumnLimit) {
        sEightyColumnLimit = eightyColumnLimit;
        Prefs.setBooleanPref("GeneralEightyColumns", eightyColumnLimit);
    }

    /**
     * These three instance methods implement FontPrefsComponent: the localized display name, the
     * tag name FontPrefs uses for this component, and CODE as the default font type.
     */
    public String getDisplayName() {
        return sMLRes.getString("title.CommandWindow");
    }

    public String getFontPrefsTagName() {
        return "CommandWindow";
    }

    public FontPrefs.FontType getDefaultFont() {
        return FontPrefs.FontType.CODE;
    }

    public static Color getHtmlLinkColor() {
        return com.mathworks.services.ColorPrefs.getHyperlinkColor();
    }

    public static void setShowFunctionBrowser(final boolean show) {
        Prefs.setBooleanPref("CommandWindowShowFunctionBrowser", show);
    }

    /**
     * Read from Prefs on every call rather than cached, defaulting to true.
     */
    public static boolean isShowFunctionBrowser() {
        return Prefs.getBooleanPref("CommandWindowShowFunctionBrowser", true);
    }

    /**
     * Public, so callers can reach the Setting object itself; it is built lazily under
     * matlab/commandwindow like the datetime settings.
     */
    public static Setting<Boolean> getTypoSetting() throws SettingException {
        if (CmdWinPrefs.sCWShowTypoCorrectionsKey == null) {
            final SettingPath path =
                    new SettingPath(new SettingPath(MvmContext.get()),
                                    new String[] { "matlab", "commandwindow" });
            sCWShowTypoCorrectionsKey = new Setting<Boolean>(path, Boolean.class, "ShowTypoSuggestions");
        }
        return sCWShowTypoCorrectionsKey;
    }

    /**
     * SettingException is wrapped in an unchecked RuntimeException, so callers of this method and
     * of isShowTypoSuggestions need no throws clause.
     */
    public static void setShowTypoSuggestions(final boolean setting) {
        try {
            getTypoSetting().set(setting);

        } catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isShowTypoSuggestions() {
        try {
            return getTypoSetting().get();

        } catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    // Printing options

    public static int getPrintOptions() {
        return Prefs.getIntegerPref("CommandWindowPrintOptions", DEFAULT_PRINT_OPTIONS);
    }

    static void setPrintOptions(final int options) {
        Prefs.setIntegerPref("CommandWindowPrintOptions", options);
    }

    static void setPrintingBodyCustomFont(final Font font) {
        Prefs.setFontPref("CommandWindowTextFont", font);
    }

    static void setPrintingHeaderCustomFont(final Font font) {
        Prefs.setFontPref("CommandWindowHeaderFont", font);
    }

    public static Font getPrintingBodyFont() {
        // A set TEXT_FONT bit means no custom body font, so the live view font is returned.
        // Otherwise the CommandWindowTextFont pref is read, with the view font passed as its
        // default.
        if ((getPrintOptions() & TEXT_FONT) != 0) {
            return XCmdWndView.getInstance().getFont();
        }

        return FontPrefs.getJavaFont("CommandWindowTextFont", XCmdWndView.getInstance().getFont());
    }

    public static Font getPrintingHeaderFont() {
        // A set HEADER_FONT bit makes the header follow the body font, which may itself be either
        // the view font or the custom body font.
        if ((getPrintOptions() & HEADER_FONT) != 0) {
            return getPrintingBodyFont();
        }
        return FontPrefs.getJavaFont("CommandWindowHeaderFont", XCmdWndView.getInstance().getFont());
    }

    public static boolean shouldShowStartingMessage() {
        return Prefs.getBooleanPref("CommandWindowShowStartupMessage", true);
    }

    /* package */
    static boolean shouldShowWarnIfRootMessage() {
        // Starts as true and stays true if the setting cannot be read. Unlike the other settings,
        // a new Setting object is built on every call.
        boolean result = true;
        try {
            SettingPath path = new SettingPath(new SettingPath(MvmContext.get()), new String[]{"matlab", "commandwindow"});
            result = (new Setting<Boolean>(path, Boolean.class, "WarnIfRoot")).get();
        } catch (SettingException exc) {
        }

        return result;
    }

    /* package */
    static void setShouldShowStartingMessage(final boolean output) {
        Prefs.setBooleanPref("CommandWindowShowStartupMessage", output);
    }

    /* package */
    static boolean shouldShowHandleGraphics2Message() {
        // A stored pref takes precedence. Only when none exists does the default come from
        // isUserNewToHandleGraphics2, which is called each time but computes its answer only once.
        return Prefs.getBooleanPref("CommandWindowShowHandleGraphics2Message", isUserNewToHandleGraphics2());
    }

    /* package */
    static void setShouldShowHandleGraphics2Message(final boolean show) {
        Prefs.setBooleanPref("CommandWindowShowHandleGraphics2Message", show);
    }

    static boolean isUserNewToHandleGraphics2() {
        // The answer is computed once and then cached.
        if (sIsUserNewToHandleGraphics2 == null) {
            boolean result = false;
            // Check if there has been any other version of MATLAB used besides the current release.
            File currentPrefsDir = new File(FileUtils.getPreferencesDirectory());
            // The sibling folders of the current prefs directory are scanned as candidate release
            // prefs folders.
            File prefsRoot = currentPrefsDir.getParentFile();

            int currVersion = getVersionFromFolder(currentPrefsDir);
            int latestOldVersion = -1;
            for (File folder : prefsRoot.listFiles()) {
                int currFolderVersion = getVersionFromFolder(folder);
                // Keeps the highest version strictly below the current one. Folders whose names
                // don't parse give -1, which is never greater than the starting value, so they are
                // never chosen.
                if (currFolderVersion < currVersion && currFolderVersion > latestOldVersion) {
                    latestOldVersion = currFolderVersion;
                }
            }

            // Example: with a current version of 4030, siblings R2013b (4027) and R2014b (4029)
            // give a latest older version of 4029, which is not below 4029, so the result is
            // false. With only R2013b present the result is true, and with no older folder it
            // stays false.
            if (latestOldVersion != -1) {
                // Only releases older than R2014b count
                final int eightPt4Version = 4029;
                if (latestOldVersion < eightPt4Version) {
                    result = true;
                }
            }

            // Return result and save value.
            sIsUserNewToHandleGraphics2 = result;
        }

        return sIsUserNewToHandleGraphics2;
    }

    /**
     * Given a file representing a MATLAB prefs folder, calculates the version of MATLAB this
     * prefs folder is associated with. If this version number cannot be determined, a -1 is returned.
     * @param folder File object representing a MATLAB preferences directory.
     * @return integer representing the half-year release (R2014a is 4028, R2014b is 4029, etc.).
     */
    private static int getVersionFromFolder(File folder) {
        int result = -1;
        if (folder.isDirectory()) {
            String name = folder.getName();
            // Only six-character names starting with 'R' qualify; characters 1 to 4 are parsed as
            // an integer. For example, R2014a gives 2 * 2014 + 0 = 4028, and any final character
            // other than 'a' adds 1.
            if (name.length() == 6 && name.charAt(0) == 'R') {
                try {
                    String version = name.substring(1, 5);
                    char half = name.charAt(5);
                    result = 2 * Integer.parseInt(version);
                    result += half == 'a' ? 0 : 1;
                } catch (NumberFormatException e) {
                    // Cannot determine version
                }
            }
        }
        return result;
    }

    /**
     * The tab-completion and function-hint prefs below are read from Prefs on every call;
     * CmdWinPrefsCompletionPanel compares against them before writing.
     */
    public static boolean isTabCompletionNarrowing() {
        return Prefs.getBooleanPref("CommandWindowTabNarrows", false);
    }

    public static void setTabNarrows(final boolean tabNarrows) {
        Prefs.setBooleanPref("CommandWindowTabNarrows", tabNarrows);
    }

    public static boolean isCmdWinTabCompletionEnabled() {
        return Prefs.getBooleanPref("CommandWindowTabCompletion", true);
    }

    public static boolean isCmdWinFunctionHintsEnabled() {
        return Prefs.getBooleanPref("CommandWindowFunctionHints", true);
    }

    public static void setCmdWinTabCompletionEnabled(final boolean enable) {
        Prefs.setBooleanPref("CommandWindowTabCompletion", enable);
    }

    public static void setCmdWinFunctionHintsEnabled(final boolean enable) {
        Prefs.setBooleanPref("CommandWindowFunctionHints", enable);

    }
}
