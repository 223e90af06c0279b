// Stand-in for the platform's preference and appearance services (com.mathworks.services), written from its callers.
package com.mathworks.services;

public class KeyboardPrefs {
    public static boolean isEditorTabCompletionEnabled() { return Prefs.getBooleanPref("EditorTabCompletion", true); }

    public static boolean isCmdWinTabCompletionEnabled() {
        return Prefs.getBooleanPref("CommandWindowTabCompletion", true);
    }

    public static boolean isTabCompletionNarrowing() {
        return Prefs.getBooleanPref("CommandWindowTabNarrows", false);
    }

    public static boolean isDelimMatchingWhileTyping() {
        return Prefs.getBooleanPref("KeyboardDelimMatchTyping", true);
    }

    public static boolean isDelimMatchingWhileMousing() {
        return Prefs.getBooleanPref("KeyboardDelimMatchMousing", true);
    }

    public static int getDelimMatchTypeWhileTyping() {
        return Prefs.getIntegerPref("KeyboardDelimMatchTypingType", 0);
    }

    public static int getDelimMismatchTypeWhileTyping() {
        return Prefs.getIntegerPref("KeyboardDelimMismatchTypingType", 0);
    }

    public static int getDelimMatchTypeWhileMousing() {
        return Prefs.getIntegerPref("KeyboardDelimMatchMousingType", 0);
    }

    public static int getDelimMismatchTypeWhileMousing() {
        return Prefs.getIntegerPref("KeyboardDelimMismatchMousingType", 0);
    }

    public static void registerForDelimMatchingPrefs(PrefListener l) {
        Prefs.addListener(l, "KeyboardDelim");
    }

    public static boolean didDelimMatchingPrefChange(PrefEvent e) {
        return e.getPrefKey() != null && e.getPrefKey().startsWith("KeyboardDelim");
    }

    public static void setEditorTabCompletionEnabled(boolean b) { Prefs.setBooleanPref("EditorTabCompletion", b); }
    public static void setCmdWinTabCompletionEnabled(boolean b) { Prefs.setBooleanPref("CommandWindowTabCompletion", b); }
    public static void setTabNarrows(boolean b) { Prefs.setBooleanPref("CommandWindowTabNarrows", b); }
    public static boolean isCmdWinFunctionHintsEnabled() { return Prefs.getBooleanPref("CommandWindowFunctionHints", true); }
    public static void setCmdWinFunctionHintsEnabled(boolean b) { Prefs.setBooleanPref("CommandWindowFunctionHints", b); }
    public static boolean isEditorFunctionHintsEnabled() { return Prefs.getBooleanPref("EditorFunctionHints", true); }
    public static void setEditorFunctionHintsEnabled(boolean b) { Prefs.setBooleanPref("EditorFunctionHints", b); }
    /** The key binding scheme of the Command Window (0 Windows, 1 Emacs, 2 Mac). */
    public static int getCmdWinKeybindingScheme() { return Prefs.getIntegerPref("CommandWindowKeyBindings", 0); }
    public static void setCmdWinKeybindingScheme(int scheme) { Prefs.setIntegerPref("CommandWindowKeyBindings", scheme); }
    /** The key binding scheme of the Editor (0 Windows, 1 Emacs, 2 Mac). */
    public static int getEditorKeybindingScheme() { return Prefs.getIntegerPref("EditorKeyBindings", 0); }
    public static void setEditorKeybindingScheme(int scheme) { Prefs.setIntegerPref("EditorKeyBindings", scheme); }
    public static void setDelimMatchingWhileTyping(boolean b) { Prefs.setBooleanPref("KeyboardDelimMatchTyping", b); }
    public static void setDelimMatchingWhileMousing(boolean b) { Prefs.setBooleanPref("KeyboardDelimMatchMousing", b); }
    public static void setDelimMatchTypeWhileTyping(int t) { Prefs.setIntegerPref("KeyboardDelimMatchTypingType", t); }
    public static void setDelimMismatchTypeWhileTyping(int t) { Prefs.setIntegerPref("KeyboardDelimMismatchTypingType", t); }
    public static void setDelimMatchTypeWhileMousing(int t) { Prefs.setIntegerPref("KeyboardDelimMatchMousingType", t); }
    public static void setDelimMismatchTypeWhileMousing(int t) { Prefs.setIntegerPref("KeyboardDelimMismatchMousingType", t); }
}
