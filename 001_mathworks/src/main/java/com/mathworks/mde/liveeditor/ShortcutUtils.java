/*
 * Turns shortcut labels into Swing KeyStroke objects, either one label at a time or as a sequence
 * separated by a comma and a space. On a Mac a label is read as modifier symbols plus a key name;
 * elsewhere it is split on '+' into modifier words and a key name. In both cases the key name is
 * looked up in a label-to-keycode map built on the first lookup, holding common entries plus a Mac
 * or non-Mac set chosen by the platform at that moment. The flags and the key code then go to
 * KeyStrokeUtils.createKeyStroke. An unknown key name raises IllegalArgumentException, which the
 * sequence method catches.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.KeyStroke;

/**
 * <p>Helps convert from "hardcoded" shortcut labels to their constituent KeyStroke parts</p>
 */
public class ShortcutUtils {
    public static final String NON_MAC_SHORTCUT_DELIMITER_REGEX = "\\+(?!$)";    // Splits on '+' unless it is the last character, so a trailing '+' stays a key label

    /**
     * A bare comma does not split a sequence, so a label such as Ctrl+, keeps its comma key; only
     * a comma followed by a space separates strokes.
     */
    private static final String SEQUENCE_SEPARATOR_REGEX = ", ";

    /**
     * This map is null until the first getKeyCode call fills it and is never rebuilt, so the
     * platform seen at that first call decides which labels exist.
     */
    private static Map<String, Integer> shortcutStringToKeyCodeMap;

    /**
     * The private constructor leaves only the static methods to use.
     */
    private ShortcutUtils() {
    }

    /**
     * An empty label returns null, and a null label throws NullPointerException at the empty
     * check. An IllegalArgumentException for an unknown key name reaches the caller.
     */
    @SuppressWarnings("WeakerAccess")
    public static KeyStroke createKeyStroke(String shortcut) {
        if (shortcut.equals("")) {
            return null;
        }
        return PlatformInfo.isMacintosh() ? getKeyStrokeForMac(shortcut) : getKeyStrokeForNonMac(shortcut);
    }

    /**
     * An empty string returns null rather than an empty array.
     */
    public static KeyStroke[] createKeyStrokeSequence(String shortcut) {
        if (shortcut.equals("")) {
            return null;
        }
        // For example, Ctrl+K, Ctrl+C splits into Ctrl+K and Ctrl+C, which gives a two-element
        // array.
        final String[] strokeLabels = shortcut.split(SEQUENCE_SEPARATOR_REGEX);
        final int length = strokeLabels.length;
        final KeyStroke[] strokes = new KeyStroke[length];
        // One unknown key name makes the whole result null after logging. An empty piece, as in A,
        // , B, gives a null element instead.
        try {
            for (int i = 0; i < length; i++) {
                strokes[i] = createKeyStroke(strokeLabels[i]);
            }
            return strokes;
        } catch (IllegalArgumentException e) {
            Log.logException(e);
            return null;
        }
    }

    private static KeyStroke getKeyStrokeForMac(String shortcut) {
        // Each modifier symbol is checked and stripped in turn, so the symbols may appear in any
        // order and the remaining text is taken as the key name. Each symbol sets the flag named
        // by its variable.
        boolean alt = shortcut.contains(String.valueOf('\u2325'));
        if (alt) {
            // replaceAll removes every occurrence of the symbol, which matches literally because
            // it is not a regex metacharacter.
            shortcut = shortcut.replaceAll(String.valueOf('\u2325'), "");
        }
        boolean shift = shortcut.contains(String.valueOf('\u21e7'));
        if (shift) {
            shortcut = shortcut.replaceAll(String.valueOf('\u21e7'), "");
        }
        boolean ctrl = shortcut.contains(String.valueOf('\u2303'));
        if (ctrl) {
            shortcut = shortcut.replaceAll(String.valueOf('\u2303'), "");
        }
        boolean meta = shortcut.contains(String.valueOf('\u2318'));
        if (meta) {
            shortcut = shortcut.replaceAll(String.valueOf('\u2318'), "");
        }

        // Any text left besides the key name, such as a stray space, makes the lookup fail and
        // throw.
        final int keyCode = getKeyCode(shortcut);
        // The Mac path never sets the alt-graph flag, and the fourth flag is false on both paths.
        return KeyStrokeUtils.createKeyStroke(keyCode, alt, false, false, ctrl, meta, shift);
    }

    private static KeyStroke getKeyStrokeForNonMac(String shortcut) {
        // With this delimiter, Ctrl++ splits into Ctrl and +, so the plus key survives as a key
        // name and maps to VK_PLUS.
        final String[] parts = shortcut.split(NON_MAC_SHORTCUT_DELIMITER_REGEX);
        boolean alt = false;
        boolean altGraphOn = false;
        boolean shift = false;
        boolean ctrl = false;
        boolean meta = false; // Note: the "Windows" key on non-mac is currently not represented in the shortcut string.
        int keyCode = 0;
        // Modifier words match case-insensitively, but key names are looked up case-sensitively.
        // If several non-modifier parts appear the last one wins, and if none appears the key code
        // stays 0.
        for (String part : parts) {
            if (part.equalsIgnoreCase("ctrl")) {
                ctrl = true;
            } else if (part.equalsIgnoreCase("alt")) {
                alt = true;
            } else if (part.equalsIgnoreCase("altGraphOn")) {
                altGraphOn = true;
            } else if (part.equalsIgnoreCase("shift")) {
                shift = true;
            } else {
                keyCode = getKeyCode(part);
            }
        }
        return KeyStrokeUtils.createKeyStroke(keyCode, alt, altGraphOn, false, ctrl, meta, shift);
    }

    /**
     * Every key lookup goes through here, which is why the map is built on demand in this method.
     */
    private static int getKeyCode(String label) {
        if (shortcutStringToKeyCodeMap == null) {
            initializeKeyCodeMap();
        }
        final Integer keyCode = shortcutStringToKeyCodeMap.get(label);

        // An unknown label throws instead of returning a default code.
        if (keyCode != null) {
            return keyCode;
        } else {
            throw new IllegalArgumentException("Unsupported shortcut label " + label);
        }
    }

    /**
     * The entry is keyed by the display text from KeyEvent.getKeyText, so these labels follow that
     * text rather than a fixed spelling. A later put with the same text replaces an earlier one.
     */
    private static void addKeyCodeToMap(int keyCode) {
        shortcutStringToKeyCodeMap.put(KeyEvent.getKeyText(keyCode), keyCode);
    }

    private static void initializeKeyCodeMap() {
        // Common entries go in first, so any platform entry with the same label overrides them.
        shortcutStringToKeyCodeMap = new HashMap<String, Integer>();
        addCommonKeyCodes();
        if (PlatformInfo.isMacintosh()) {
            addMacKeyCodesForMac();
        } else {
            addKeyCodesForNonMac();
        }
    }

    private static void addCommonKeyCodes() {
        // function keys
        addKeyCodeToMap(KeyEvent.VK_F1);
        addKeyCodeToMap(KeyEvent.VK_F2);
        addKeyCodeToMap(KeyEvent.VK_F3);
        addKeyCodeToMap(KeyEvent.VK_F4);
        addKeyCodeToMap(KeyEvent.VK_F5);
        addKeyCodeToMap(KeyEvent.VK_F6);
        addKeyCodeToMap(KeyEvent.VK_F7);
        addKeyCodeToMap(KeyEvent.VK_F8);
        addKeyCodeToMap(KeyEvent.VK_F9);
        addKeyCodeToMap(KeyEvent.VK_F10);
        addKeyCodeToMap(KeyEvent.VK_F11);
        addKeyCodeToMap(KeyEvent.VK_F12);

        addKeyCodeToMap(KeyEvent.VK_F13);
        addKeyCodeToMap(KeyEvent.VK_F14);
        addKeyCodeToMap(KeyEvent.VK_F15);
        addKeyCodeToMap(KeyEvent.VK_F16);
        addKeyCodeToMap(KeyEvent.VK_F17);
        addKeyCodeToMap(KeyEvent.VK_F18);
        addKeyCodeToMap(KeyEvent.VK_F19);
        addKeyCodeToMap(KeyEvent.VK_F20);
        addKeyCodeToMap(KeyEvent.VK_F21);
        addKeyCodeToMap(KeyEvent.VK_F22);
        addKeyCodeToMap(KeyEvent.VK_F23);
        addKeyCodeToMap(KeyEvent.VK_F24);

        // numbers on the top of the keyboard
        addKeyCodeToMap(KeyEvent.VK_0);
        addKeyCodeToMap(KeyEvent.VK_1);
        addKeyCodeToMap(KeyEvent.VK_2);
        addKeyCodeToMap(KeyEvent.VK_3);
        addKeyCodeToMap(KeyEvent.VK_4);
        addKeyCodeToMap(KeyEvent.VK_5);
        addKeyCodeToMap(KeyEvent.VK_6);
        addKeyCodeToMap(KeyEvent.VK_7);
        addKeyCodeToMap(KeyEvent.VK_8);
        addKeyCodeToMap(KeyEvent.VK_9);

        addKeyCodeToMap(KeyEvent.VK_A);
        addKeyCodeToMap(KeyEvent.VK_B);
        addKeyCodeToMap(KeyEvent.VK_C);
        addKeyCodeToMap(KeyEvent.VK_D);
        addKeyCodeToMap(KeyEvent.VK_E);
        addKeyCodeToMap(KeyEvent.VK_F);
        addKeyCodeToMap(KeyEvent.VK_G);
        addKeyCodeToMap(KeyEvent.VK_H);
        addKeyCodeToMap(KeyEvent.VK_I);
        addKeyCodeToMap(KeyEvent.VK_J);
        addKeyCodeToMap(KeyEvent.VK_K);
        addKeyCodeToMap(KeyEvent.VK_L);
        addKeyCodeToMap(KeyEvent.VK_M);
        addKeyCodeToMap(KeyEvent.VK_N);
        addKeyCodeToMap(KeyEvent.VK_O);
        addKeyCodeToMap(KeyEvent.VK_P);
        addKeyCodeToMap(KeyEvent.VK_Q);
        addKeyCodeToMap(KeyEvent.VK_R);
        addKeyCodeToMap(KeyEvent.VK_S);
        addKeyCodeToMap(KeyEvent.VK_T);
        addKeyCodeToMap(KeyEvent.VK_U);
        addKeyCodeToMap(KeyEvent.VK_V);
        addKeyCodeToMap(KeyEvent.VK_W);
        addKeyCodeToMap(KeyEvent.VK_X);
        addKeyCodeToMap(KeyEvent.VK_Y);
        addKeyCodeToMap(KeyEvent.VK_Z);

        // Punctuation uses the literal character as its label, so a shortcut names the symbol
        // itself, as in Ctrl+/ or Ctrl+[.
        shortcutStringToKeyCodeMap.put(",", KeyEvent.VK_COMMA);
        shortcutStringToKeyCodeMap.put("-", KeyEvent.VK_MINUS);
        shortcutStringToKeyCodeMap.put(".", KeyEvent.VK_PERIOD);
        shortcutStringToKeyCodeMap.put("/", KeyEvent.VK_SLASH);

        shortcutStringToKeyCodeMap.put(";", KeyEvent.VK_SEMICOLON);
        shortcutStringToKeyCodeMap.put("=", KeyEvent.VK_EQUALS);

        shortcutStringToKeyCodeMap.put("[", KeyEvent.VK_OPEN_BRACKET);
        shortcutStringToKeyCodeMap.put("\\", KeyEvent.VK_BACK_SLASH);
        shortcutStringToKeyCodeMap.put("]", KeyEvent.VK_CLOSE_BRACKET);

        shortcutStringToKeyCodeMap.put("*", KeyEvent.VK_ASTERISK);
        shortcutStringToKeyCodeMap.put("\"", KeyEvent.VK_QUOTEDBL);
        shortcutStringToKeyCodeMap.put("`", KeyEvent.VK_BACK_QUOTE);
        shortcutStringToKeyCodeMap.put("'", KeyEvent.VK_QUOTE);
        shortcutStringToKeyCodeMap.put("+", KeyEvent.VK_PLUS);
    }

    private static void addMacKeyCodesForMac() {
        // On a Mac, navigation and editing keys are labelled with their getKeyText display text,
        // so shortcut labels must match that text exactly.
        addKeyCodeToMap(KeyEvent.VK_ENTER);
        addKeyCodeToMap(KeyEvent.VK_UP);
        addKeyCodeToMap(KeyEvent.VK_DOWN);
        addKeyCodeToMap(KeyEvent.VK_LEFT);
        addKeyCodeToMap(KeyEvent.VK_RIGHT);
        addKeyCodeToMap(KeyEvent.VK_BACK_SPACE);
        addKeyCodeToMap(KeyEvent.VK_TAB);
        addKeyCodeToMap(KeyEvent.VK_ESCAPE);
        addKeyCodeToMap(KeyEvent.VK_SPACE);
        addKeyCodeToMap(KeyEvent.VK_PAGE_UP);
        addKeyCodeToMap(KeyEvent.VK_PAGE_DOWN);
        addKeyCodeToMap(KeyEvent.VK_END);
        addKeyCodeToMap(KeyEvent.VK_HOME);
        addKeyCodeToMap(KeyEvent.VK_DELETE);
    }

    /**
     * Outside the Mac these keys use fixed English labels, except the keypad keys, which use
     * getKeyText text separate from the top-row digits.
     */
    private static void addKeyCodesForNonMac() {
        shortcutStringToKeyCodeMap.put("Enter", KeyEvent.VK_ENTER);
        shortcutStringToKeyCodeMap.put("Up", KeyEvent.VK_UP);
        shortcutStringToKeyCodeMap.put("Down", KeyEvent.VK_DOWN);
        shortcutStringToKeyCodeMap.put("Left", KeyEvent.VK_LEFT);
        shortcutStringToKeyCodeMap.put("Right", KeyEvent.VK_RIGHT);
        shortcutStringToKeyCodeMap.put("Backspace", KeyEvent.VK_BACK_SPACE);
        shortcutStringToKeyCodeMap.put("Tab", KeyEvent.VK_TAB);
        shortcutStringToKeyCodeMap.put("Clear", KeyEvent.VK_CLEAR);
        shortcutStringToKeyCodeMap.put("Pause", KeyEvent.VK_PAUSE);
        shortcutStringToKeyCodeMap.put("Escape", KeyEvent.VK_ESCAPE);
        shortcutStringToKeyCodeMap.put("Space", KeyEvent.VK_SPACE);
        // A two-word label such as Page Up stays whole because the non-Mac split breaks only on
        // '+', not on spaces.
        shortcutStringToKeyCodeMap.put("Page Up", KeyEvent.VK_PAGE_UP);
        shortcutStringToKeyCodeMap.put("Page Down", KeyEvent.VK_PAGE_DOWN);
        shortcutStringToKeyCodeMap.put("End", KeyEvent.VK_END);
        shortcutStringToKeyCodeMap.put("Home", KeyEvent.VK_HOME);
        shortcutStringToKeyCodeMap.put("Insert", KeyEvent.VK_INSERT);
        shortcutStringToKeyCodeMap.put("Delete", KeyEvent.VK_DELETE);
        shortcutStringToKeyCodeMap.put("Plus", KeyEvent.VK_PLUS);
        shortcutStringToKeyCodeMap.put("Minus", KeyEvent.VK_MINUS);

        // numbers on the numkeypad
        addKeyCodeToMap(KeyEvent.VK_NUMPAD0);
        addKeyCodeToMap(KeyEvent.VK_NUMPAD1);
        addKeyCodeToMap(KeyEvent.VK_NUMPAD2);
        addKeyCodeToMap(KeyEvent.VK_NUMPAD3);
        addKeyCodeToMap(KeyEvent.VK_NUMPAD4);
        addKeyCodeToMap(KeyEvent.VK_NUMPAD5);
        addKeyCodeToMap(KeyEvent.VK_NUMPAD6);
        addKeyCodeToMap(KeyEvent.VK_NUMPAD7);
        addKeyCodeToMap(KeyEvent.VK_NUMPAD8);
        addKeyCodeToMap(KeyEvent.VK_NUMPAD9);
        addKeyCodeToMap(KeyEvent.VK_ADD);
        addKeyCodeToMap(KeyEvent.VK_SUBTRACT);
        addKeyCodeToMap(KeyEvent.VK_DECIMAL);
        addKeyCodeToMap(KeyEvent.VK_MULTIPLY);
        addKeyCodeToMap(KeyEvent.VK_DIVIDE);
    }
}
