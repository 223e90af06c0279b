/*
 * Derives Live Editor text colors from the desktop color settings and writes them into the editor
 * font settings for headings, title, code and normal paragraphs. It runs only for the OTHER client
 * type and creates one instance, whose constructor registers a listener and applies the colors
 * once. Headings and title follow the background: a light background selects the LIGHT fixed
 * colors, a dark one the DARK ones. Code and normal text copy the foreground color. When system
 * colors are in use, start-up writes nothing, and a later change clears the user and session
 * values instead.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mde.editor.plugins.editordataservice.MatlabClientUtilities;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.util.Log;

public final class LiveEditorColorsManager {

    /**
     * A change to system-color use refreshes both color groups. A change to text color refreshes
     * code and normal, and a change to background refreshes heading and title. Each call passes
     * initial false, so existing user values are overwritten.
     */
    private class LiveEditorPrefsListener implements PrefListener {
        @Override
        public void prefChanged(PrefEvent event) {
            String key = event.getPrefKey();
            if (key.equals("ColorsUseSystem")) {
                updateHeadingAndTitle(false);
                updateCodeAndNormalParagraph(false);
            } else if (key.equals("ColorsText")) {
                updateCodeAndNormalParagraph(false);
            } else if (key.equals("ColorsBackground")) {
                updateHeadingAndTitle(false);
            }
        }
    }

    private static LiveEditorColorsManager sInstance;

    private LiveEditorColorsManager() {
        LiveEditorPrefsListener prefsListener = new LiveEditorPrefsListener();
        ColorPrefs.addColorListener("ColorsUseSystem", prefsListener);
        ColorPrefs.addColorListener("ColorsBackground", prefsListener);
        ColorPrefs.addColorListener("ColorsText", prefsListener);
        updateColors();
    }

    public static void init() {
        // Other client types return before any listener is registered.
        if (MatlabClientUtilities.getClientType() != MatlabClientUtilities.ClientType.OTHER) {
            return;
        }

        // Once the instance exists, later calls do nothing.
        if (sInstance == null) {
            sInstance = new LiveEditorColorsManager();
        }
    }

    private static void updateColors() {
        updateHeadingAndTitle(true);
        updateCodeAndNormalParagraph(true);
    }

    private static void updateHeadingAndTitle(boolean initial) {
        if (isUsingSystemColor()) {
            // At start-up nothing is reset, so earlier values stay. Only a live switch to system
            // colors clears them.
            if (!initial) {
                resetEditorColorSetting("heading1");
                resetEditorColorSetting("heading2");
                resetEditorColorSetting("heading3");
                resetEditorColorSetting("title");
            }
            return;
        }
        // retrieve desktop background color
        Integer[] bgColor = getDesktopColorSettingValue("BackgroundColor", DEFAULT_BACKGROUND_COLOR);
        // set heading and title color
        Double[] headingColor = getHeadingColor(bgColor);
        Double[] titleColor = getTitleColor(bgColor);
        // All three heading levels share one color.
        writeEditorColorSetting(initial, "heading1", headingColor);
        writeEditorColorSetting(initial, "heading2", headingColor);
        writeEditorColorSetting(initial, "heading3", headingColor);
        writeEditorColorSetting(initial, "title", titleColor);
    }

    private static void updateCodeAndNormalParagraph(boolean initial) {
        if (isUsingSystemColor()) {
            if (!initial) {
                resetEditorColorSetting("code");
                resetEditorColorSetting("normal");
            }
            return;
        }
        // retrieve desktop foreground color
        Integer[] fgColor = getDesktopColorSettingValue("ForegroundColor", DEFAULT_FOREGROUND_COLOR);
        // set code and normal paragraph color
        Double[] codeColor = getCodeColor(fgColor);
        Double[] normalColor = getNormalColor(fgColor);
        writeEditorColorSetting(initial, "code", codeColor);
        writeEditorColorSetting(initial, "normal", normalColor);
    }

    private static boolean isUsingSystemColor() {
        Setting<Boolean> isUsingSystemColorSetting = SettingUtils.getSetting(SettingUtils.getSettingPath(
                new String[]{"matlab", "colors"}), Boolean.class, "UseSystemColor");
        // If the setting cannot be read, no custom colors are written, and later preference
        // changes only reset values.
        try {
            return isUsingSystemColorSetting.get().booleanValue();
        } catch (Exception e) {
            // if there's an error with reading the setting, assume it's true
            return true;
        }
    }

    private static void writeEditorColorSetting(boolean initial, String name, Double[] color) {
        Setting<Double[]> settings = getEditorColorSetting(name);
        if (null == settings) {
            return;
        }
        // On the initial pass a user-level value that is already present is kept, so start-up
        // never overwrites it. Listener updates pass initial false and always write.
        if (initial && settings.isSet(SettingLevel.USER)) {
            return;
        }
        try {
            settings.set(color, SettingLevel.USER);
        } catch (SettingException e) {
            Log.logException(e);
        }
        // After the user-level write, the session-level value is cleared. An error while clearing
        // it is ignored.
        try {
            settings.unset(SettingLevel.SESSION);
        } catch (SettingException e) {
        }
    }

    private static void resetEditorColorSetting(String name) {
        Setting<Double[]> settings = getEditorColorSetting(name);
        if (null == settings) {
            return;
        }
        try {
            settings.unset(SettingLevel.USER);
        } catch (SettingException e) {
        }
        try {
            settings.unset(SettingLevel.SESSION);
        } catch (SettingException e) {
        }
    }

    private static Setting<Integer[]> getDesktopColorSetting(String name) {
        return SettingUtils.getSetting(SettingUtils.getSettingPath(
                new String[]{"matlab", "colors"}), Integer[].class, name);
    }

    private static Setting<Double[]> getEditorColorSetting(String name) {
        return SettingUtils.getSetting(SettingUtils.getSettingPath(
                new String[]{"matlab", "fonts", "editor", name}), Double[].class, "Color");

    }

    private static Integer[] getDesktopColorSettingValue(String name, Integer[] defaultColor) {
        Setting<Integer[]> desktopColorSetting = getDesktopColorSetting(name);
        if (null == desktopColorSetting) {
            // A missing setting or a read error falls back to the given default, which is black
            // for foreground and white for background.
            return defaultColor;
        }
        try {
            return desktopColorSetting.get();
        } catch (SettingException e) {
            return defaultColor;
        }
    }

    /**
     * Fixed red, green, blue and alpha values. The LIGHT variants are used when the background is
     * judged light.
     */
    private static Double[] HEADING_COLOR_LIGHT = new Double[]{33.0, 33.0, 33.0, 1.0};
    private static Double[] HEADING_COLOR_DARK = new Double[]{217.0, 217.0, 217.0, 1.0};
    private static Double[] TITLE_COLOR_LIGHT = new Double[]{192.0, 76.0, 11.0, 1.0};
    private static Double[] TITLE_COLOR_DARK = new Double[]{245.0, 119.0, 41.0, 1.0};
    private static Integer[] DEFAULT_FOREGROUND_COLOR = new Integer[]{0, 0, 0};
    private static Integer[] DEFAULT_BACKGROUND_COLOR = new Integer[]{255, 255, 255};

    public static Double[] getCodeColor(Integer[] fgColor) {
        return convertToDouble(fgColor);
    }

    public static Double[] getNormalColor(Integer[] fgColor) {
        return convertToDouble(fgColor);
    }

    public static Double[] getHeadingColor(Integer[] bgColor) {
        return isLightColor(bgColor) ? HEADING_COLOR_LIGHT : HEADING_COLOR_DARK;
    }

    public static Double[] getTitleColor(Integer[] bgColor) {
        return isLightColor(bgColor) ? TITLE_COLOR_LIGHT : TITLE_COLOR_DARK;
    }

    /**
     * Reads only the first three components, so the input needs at least three entries. Alpha is
     * fixed at 1.0; for example {10, 20, 30} becomes {10.0, 20.0, 30.0, 1.0}.
     */
    private static Double[] convertToDouble(Integer[] rgbColor) {
        Double[] doubleColor = new Double[4];
        doubleColor[0] = new Double((int) rgbColor[0]);
        doubleColor[1] = new Double((int) rgbColor[1]);
        doubleColor[2] = new Double((int) rgbColor[2]);
        doubleColor[3] = 1.0;
        return doubleColor;
    }

    private static boolean isLightColor(Integer[] rgbColor) {
        int r = rgbColor[0];
        int g = rgbColor[1];
        int b = rgbColor[2];
        // Weighted root-mean-square brightness. White gives sqrt(65025) = 255, so it is light.
        // Gray 128 gives 128 > 127.5, also light. Gray 127 gives 127, so it is dark and its
        // headings get the 217 gray.
        double y = 0.299*r*r + 0.587*g*g + 0.114*b*b;
        return Math.sqrt(y) > 127.5;
    }
}
