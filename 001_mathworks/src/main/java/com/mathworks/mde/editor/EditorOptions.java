/*
 * Holds the MATLAB Editor's preference settings as static getters and setters over the shared
 * Prefs store, with no instance state. Most values are read and written with Prefs under keys
 * formed by "Editor" plus a setting name, and each getter supplies its own default for a key that
 * is not set. Several settings are instead read through EditorPrefsAccessor and written either
 * with Prefs or through EditorPreferences, so a getter and its setter must keep naming the same
 * stored key. getDialogItems reuses the new-file and debug-save prompt keys and defaults, so the
 * confirmation dialog panel toggles the same stored values that the getters read.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.services.PrefsAWT;
import com.mathworks.widgets.text.EditorPreferences;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.matlab.MatlabFunctionIndentingScheme;

import java.awt.Color;
import java.awt.Font;

/**
 * Set and Get The Editor Option Preferences.
 */
public class EditorOptions
{
    // Hidden constructor
    private EditorOptions()
    {
    }

    static final String TAB_TO_SPACE = "TabToSpaces";

    /**
     * The key written by setEmacsStyleTab is "Editor" followed by this name.
     */
    static final String EMACS_STYLE_TAB = "EmacsTab";

    /**
     * The key written by setSpacesPerIndent is "Editor" followed by this name, giving
     * "EditorSpacesPerIndent".
     */
    static final String SPACES_PER_INDENT = "SpacesPerIndent";

    /**
     * Editing and Saving options.
     */
    public static final String MOSTRECENTLYUSED = "MRU";

    static final String UNREGISTERED_EDITOR = "Unregistered";

    /**
     * Matches the "EditorMRUSize" key used by getMRUSize and setMRUSize once the "Editor" prefix
     * is added.
     */
    static final String MRU_SIZE = "MRUSize";

    /**
     * Matches the "EditorNamedBufferOption" key used by the named-buffer getter and setter once
     * prefixed.
     */
    static final String NAMED_BUFFER_OPTION = "NamedBufferOption";

    /**
     * Prefixed with "Editor", this is the key returned by getShowNewFilePromptKey.
     */
    static final String SHOW_NEW_FILE_PROMPT = "ShowNewFilePrompt";

    /**
     * Prefixed with "Editor", this is the key returned by getPromptWhenSavingInDebugKey.
     */
    static final String PROMPT_BEFORE_EXITING_DEBUG = "PromptBeforeExitingDebugMode";

    static final String REG_TEXTFIELD_ENTRY = "OtherEditorTextFieldEntry";

    // auto-completions in livecode editor are turned on by default
    private static final String AUTO_COMPLETIONS = "ShowAutomatically";

    private static final String SAVE_ON_BLUR = "SaveOnBlur";

    /**
     * Prefixed with "Editor", this is the key read and written by the auto-reload methods.
     */
    private static final String AUTO_RELOAD_FILES = "AutoReloadFiles";

    /**
     * Prefixed with "Editor", this is the key read and written by the auto-terminate methods.
     */
    private static final String AUTO_TERMINATE_LAST_LINE = "AutoTerminateLastLine";
        
    private static final String DEFAULT_VIEW_SETTING = "DefaultView";

    /**
     * Key for preference indicating if the "created in LiveEditor" banner should be shown when a file is opened.  Used elsewhere.
     */
    public static final String SHOW_OPEN_AS_LIVE_SCRIPT_BANNER = "ShowOpenAsLiveScriptBanner";

    /**
     * Current settings for Editor Print Options.
     */
    static final int PRINTSTYLE_BW = 1;

    /**
     * Print styles are numbered 1, 2 and 3; setPrintOptions stores whatever integer it gets under
     * "EditorPrintOptions" without checking it against these values.
     */
    static final int PRINTSTYLE_COLOR = 2;

    static final int PRINTSTYLE_STYLED = 3;

    // Options interpreting a dirty save
    public static final int NAMEDBUFFER_CREATE = 1;

    /**
     * getNamedBufferOption falls back to NAMEDBUFFER_CREATE when nothing is stored, and
     * setNamedBufferOption stores any int without checking it against these two codes.
     */
    public static final int NAMEDBUFFER_DONTCREATE = 2;

    /**
     * Returned by getMRUSize when "EditorMRUSize" is not set.
     */
    static final int DEFAULT_MRU_SIZE = 8;

    /**
     * Inclusive upper bound enforced by setMRUSize, whose lower bound is 0.
     */
    static final int MRU_SIZE_LIMIT = 12;

    /**
     * Used by the editor to check if the editor should create named buffers
     */
    public static int getNamedBufferOption()
    {
        return Prefs.getIntegerPref("EditorNamedBufferOption", NAMEDBUFFER_CREATE);
    }

    public static void setNamedBufferOption(int code)
    {
        Prefs.setIntegerPref("EditorNamedBufferOption", code);
    }

    /**
     * For checking if a prompt should be shown when creating a new file
     */
    static String getShowNewFilePromptKey()
    {
        // Shared by getShowNewFilePrompt, its setter and getDialogItems, so the dialog checkbox
        // and the getter act on one stored value.
        return "EditorShowNewFilePrompt";
    }

    static boolean getDefaultShowNewFilePromptValue()
    {
        // With a default of true the prompt shows until a user turns it off; getDialogItems passes
        // this same default to the dialog.
        return true;
    }

    public static boolean getShowNewFilePrompt()
    {
        return Prefs.getBooleanPref(getShowNewFilePromptKey(), getDefaultShowNewFilePromptValue());
    }

    private static void setShowNewFilePrompt(boolean b)
    {
        Prefs.setBooleanPref(getShowNewFilePromptKey(), b);
    }

    /**
     * For checking if it should prompt when saving a file in debug mode
     */
    static String getPromptWhenSavingInDebugKey()
    {
        // Returns the same literal that getPromptWhenSavingInDebug and its setter use directly, so
        // changing one without the others would separate the dialog checkbox from the getter.
        return "EditorPromptBeforeExitingDebugMode";
    }

    public static boolean getPromptWhenSavingInDebug()
    {
        return Prefs.getBooleanPref("EditorPromptBeforeExitingDebugMode",
                                    getDefaultPromptWhenSavingInDebug());
    }

    public static void setPromptWhenSavingInDebug(boolean b)
    {
        Prefs.setBooleanPref("EditorPromptBeforeExitingDebugMode", b);
    }

    static boolean getDefaultPromptWhenSavingInDebug()
    {
        // Off unless the user turns it on, here or through the confirmation dialog.
        return false;
    }

    /**
     * To get the current settings of Print Options.
     */
    static int getPrintOptions()
    {
        // Read through EditorPrefsAccessor rather than Prefs, while the matching setter writes
        // "EditorPrintOptions" with Prefs.
        return EditorPrefsAccessor.getPrintOptions();
    }

    static void setPrintOptions(int i)
    {
        Prefs.setIntegerPref("EditorPrintOptions", i);
    }

    /**
     * Menu options which are integers.
     */
    public static int getMRUSize()
    {
        // Returns any stored int as it is; only setMRUSize bounds new values.
        return Prefs.getIntegerPref("EditorMRUSize", DEFAULT_MRU_SIZE);
    }

    static void setMRUSize(int i)
    {
        // Out-of-range sizes are dropped silently and the old value stays: with the limit at 12,
        // 12 is stored, while 13 or -1 changes nothing.
        if (i < 0 || i > MRU_SIZE_LIMIT) {
            return;
        }
        Prefs.setIntegerPref("EditorMRUSize", i);
    }
    
    public static boolean getLiveEditorAutoCompletions()
    {
        String prefName = "LiveEditor" + AUTO_COMPLETIONS;
        // The preference is read raw because its stored type varies: the setter writes an Integer,
        // while a Boolean may already be stored under the same name.
        String prefClass = Prefs.getPref(prefName).getClass().getName();
        if (prefClass.equals("java.lang.Boolean")){
            // Boolean form: a stored true means completions are on.
            return Prefs.getBooleanPref(prefName, true);
        }
        if (prefClass.equals("java.lang.Integer")){
            // Integer form: only 1 means on, so a stored 0 or 2 reads as false.
            return Prefs.getIntegerPref(prefName, 1) == 1;
        }
        return true; // initial default is for auto-completions to be on
    }

    /**
     * Set auto-completions in live code editor.
     * @param value  Value of the auto-completions preference.  
     */
    public static void setLiveEditorAutoCompletions(boolean value)
    {
        // Always writes the Integer form, 1 or 0, which the getter's Integer branch reads back;
        // for example, false stores 0 and the getter then returns false.
        Prefs.setIntegerPref("LiveEditor" + AUTO_COMPLETIONS, value ? 1 : 0);
    }

    /** 
     * To obtain value of the show line numbers option.
     */
    static boolean getShowLineNumbers()
    {
        // Read through EditorPrefsAccessor, while setShowLineNumbers writes
        // "EditorShowLineNumbers" directly with Prefs.
        return EditorPrefsAccessor.getShowLineNumbers();
    }

    static void setShowLineNumbers(boolean show)
    {
        Prefs.setBooleanPref("EditorShowLineNumbers", show);
    }

    /**
     * To indicate MATLAB using our builtin editor/debugger or using another editor.
     */
    public static String getOtherEditor()
    {
        return Prefs.getStringPref("EditorOtherEditor", "");
    }

    static void setOtherEditor(String editor)
    {
        Prefs.setStringPref("EditorOtherEditor", editor);
    }

    /**
     * To store the last command string entered by the user in the "other editor's command"
     * text field
     */
    public static String getOtherEditorTextFieldEntry()
    {
        return Prefs.getStringPref("EditorOtherEditorTextFieldEntry", "");
    }

    static void setOtherEditorTextFieldEntry(String cmd)
    {
        Prefs.setStringPref("EditorOtherEditorTextFieldEntry", cmd);
    }

    /**
     * To enable or disable graphical debugging.
     */
    public static void setGraphicalDebugging(boolean enabled)
    {
        // Write-only in this class; no getter for "EditorGraphicalDebugging" is defined here.
        Prefs.setBooleanPref("EditorGraphicalDebugging", enabled);
    }

    /**
     * Enables the Data Tips feature in the Editor.  
     */
    static boolean getDataTips()
    {
        //Default is false (Data Tips disabled).
        return Prefs.getBooleanPref("EditorEnableDataTips", false);
    }

    static void setDataTips(boolean b)
    {
        Prefs.setBooleanPref("EditorEnableDataTips", b);
    }

    /**
     * Enable the zoom on scroll feature in the editor
     */
    static boolean getZoomOnScroll()
    {
        return Prefs.getBooleanPref("EditorEnableZoomOnScroll", true);
    }

    static void setZoomOnScroll(boolean b)
    {
        Prefs.setBooleanPref("EditorEnableZoomOnScroll", b);
    }

    /*
     * Enable the re-opening of saved files at startup.
     */
    static boolean isReopenFilesUponStart()
    {
        return Prefs.getBooleanPref("EditorReloadFiles", true);
    }

    static void setReopenFilesUponStart(boolean reopen)
    {
        Prefs.setBooleanPref("EditorReloadFiles", reopen);
    }

    /**
     * Set the default editor.
     */
    public static boolean getBuiltinEditor()
    {
        return Prefs.getBooleanPref("EditorBuiltinEditor", true);
    }

    static void setBuiltinEditor(boolean useBuiltin)
    {
        Prefs.setBooleanPref("EditorBuiltinEditor", useBuiltin); 
    }

    @SuppressWarnings("unused")
    static boolean isTabCompletionEnabled()
    // Returns the user preference saying if the editor should complete or indent
    {
        return KeyboardPrefs.isEditorTabCompletionEnabled();
    }

    /**
     * Procedures to set default editor preferences.
     */
    public static int getSpacesPerTab()
    {
        return EditorPrefsAccessor.getSpacesPerTab();
    }

    public static void setSpacesPerTab(int spaces)
    {
        // Written through EditorPreferences rather than Prefs, unlike most setters here.
        EditorPreferences.setSpacesPerTab(spaces);
    }

    static int getSpacesPerIndent()
    {
        return EditorPrefsAccessor.getSpacesPerIndent();
    }

    static void setSpacesPerIndent(int spaces)
    {
        // Read back through EditorPrefsAccessor in getSpacesPerIndent rather than with Prefs.
        Prefs.setIntegerPref("EditorSpacesPerIndent", spaces);
    }

    public static MatlabFunctionIndentingScheme getMatlabIndentingScheme()
    {
        return EditorPrefsAccessor.getMatlabIndentingScheme();
    }

    public static void setMatlabIndentingScheme(MatlabFunctionIndentingScheme scheme)
    {
        // Stores the scheme's internal name string, not the object; the getter reads the setting
        // through EditorPrefsAccessor.
        Prefs.setStringPref("EditorMFunctionIndentType", scheme.getInternalName());
    }

    public static boolean isTabChangedToSpaces()
    {
        return EditorPrefsAccessor.isTabChangedToSpaces();
    }

    public static void setTabChangedToSpaces(boolean tabChangedToSpaces)
    {
        // Like setSpacesPerTab, this goes through EditorPreferences instead of writing Prefs
        // directly.
        EditorPreferences.setTabChangedToSpaces(tabChangedToSpaces);
    }

    static boolean isEmacsStyleTab()
    {
        return EditorPrefsAccessor.isEmacsStyleTab();
    }

    static void setEmacsStyleTab(boolean emacsStyleTab)
    {
        Prefs.setBooleanPref("EditorEmacsTab", emacsStyleTab);
    }

    static boolean isCaretRowHighlightingOn()
    {
        return EditorPrefsAccessor.isHighlightCaretRow();
    }

    static Color getHighlightCaretRowColor()
    {
        return EditorPrefsAccessor.getHighlightCaretRowColor();
    }

    static void setCaretRowHighlightingOptions(boolean isHighlightCaretRowOn,
                                               Color highlightCaretRowColor)
    {
        // Both values are written together; the colour goes through PrefsAWT under the boolean key
        // with "-color" appended.
        Prefs.setBooleanPref("Editorhighlight-caret-row-boolean", isHighlightCaretRowOn);
        PrefsAWT.setColorPref("Editorhighlight-caret-row-boolean-color", highlightCaretRowColor);
    }

    static boolean isTextLimitOn()
    {
        return EditorPrefsAccessor.isTextLimitOn();
    }

    static void setTextLimitOn(boolean state)
    {
        Prefs.setBooleanPref("EditorRightTextLineVisible", state);
    }

    static int getTextLimit()
    {
        return EditorPrefsAccessor.getTextLimit();
    }

    static void setTextLimit(int n)
    {
        Prefs.setIntegerPref("EditorRightTextLineLimit", n);
    }

    static void setTextLimitLineWidth(Integer width)
    {
        Prefs.setIntegerPref("EditorRightTextLimitLineWidth", width);
    }

    static int getTextLimitLineWidth()
    {
        return EditorPrefsAccessor.getTextLimitLineWidth();
    }

    static Color getTextLimitLineColor()
    {
        return EditorPrefsAccessor.getTextLimitLineColor();
    }

    static void setTextLimitLineColor(Color cnew)
    {
        // This colour is written with Prefs, whereas the caret-row colour uses PrefsAWT.
        Prefs.setColorPref("EditorRightTextLimitLineColor", cnew);
    }

    public static boolean isAutoReloadFilesFromDisc()
    {
        // On by default when the key is not set.
        return Prefs.getBooleanPref("EditorAutoReloadFiles", true);
    }

    public static void setAutoReloadFilesFromDisc(boolean state)
    {
        Prefs.setBooleanPref("EditorAutoReloadFiles", state);
    }

    static boolean isAutoTerminateLastLine()
    {
        // Off by default when the key is not set.
        return Prefs.getBooleanPref("EditorAutoTerminateLastLine", false);
    }

    static void setAutoTerminateLastLine(boolean state)
    {
        Prefs.setBooleanPref("EditorAutoTerminateLastLine", state);
    }

    /**
     * Font Preferences.
     */
    static void setPrintingBodyCustomFont(Font newFont)
    {
        // Body and header printing fonts are stored under "EditorTextFont" and "EditorHeaderFont";
        // this class defines no getters for them.
        Prefs.setFontPref("EditorTextFont", newFont);
    }

    static void setPrintingHeaderCustomFont(Font newFont)
    {
        Prefs.setFontPref("EditorHeaderFont", newFont);
    }

    /**
     * Save-on-blur Preference
     */
    public static boolean isSaveOnBlur()
    {
        return Prefs.getBooleanPref("EditorSaveOnBlur", true); //Enabled by default.
    }

    public static void setSaveOnBlur(boolean value)
    {
        Prefs.setBooleanPref("EditorSaveOnBlur", value);
    }

    /**
     * Default View Preference
     */
    public static void setDefaultView(String value)
    {
        Prefs.setStringPref("EditorDefaultView", value);
    }

    public static String getDefaultView()
    {
        // Unlike the other getters this passes no default, so an unset key yields whatever
        // Prefs.getStringPref returns for a missing string.
        return Prefs.getStringPref("EditorDefaultView");
    }
    
    /**
     * Enable Inline Output Focus
     */
    public static boolean getEnableInlineOutputFocus()
    {
        return Prefs.getBooleanPref("EditorEnableInlineOutputFocus", true);
    }

    public static void setEnableInlineOutputFocus(boolean value)
    {
        Prefs.setBooleanPref("EditorEnableInlineOutputFocus", value);
    }
    

    /**
     * Show Banner Preference
     */
    
    public static boolean getShowOpenAsLiveScriptBanner(){
        // Defaults to true, so the banner shows until it is turned off;
        // SHOW_OPEN_AS_LIVE_SCRIPT_BANNER is this key without the "Editor" prefix.
        return Prefs.getBooleanPref("EditorShowOpenAsLiveScriptBanner", true);
    }
    
    public static void setShowOpenAsLiveScriptBanner(boolean value)
    {
        Prefs.setBooleanPref("EditorShowOpenAsLiveScriptBanner", value);
    }
        
    /**
     * Dialog items for prompting options to be shown in confirmation dialog
     */
    public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems()
    {
        // Builds a new two-item array on each call; each item pairs a looked-up message, the
        // preference key, the Editor group label and the default, taken from the same key and
        // default methods the getters use so the panel and the getters stay in step.
        return  new ConfirmationDialogPrefsPanel.DialogItem[]{
            new ConfirmationDialogPrefsPanel.DialogItem(EditorUtils.lookup("msg.NewFilePrompt"), 
                    getShowNewFilePromptKey(),
                    EditorUtils.lookup("pref.general.Editor"),
                    getDefaultShowNewFilePromptValue()),
            new ConfirmationDialogPrefsPanel.DialogItem(EditorUtils.lookup("msg.PromptBeforeExitingDebug"), 
                    getPromptWhenSavingInDebugKey(), 
                    EditorUtils.lookup("pref.general.Editor"),
                    getDefaultPromptWhenSavingInDebug())
        };
    }
}
