/*
 * Converts the Command Window's packed print-options int from CmdWinPrefs into a map with keys
 * such as PrintHeader and SyntaxStyle, and builds a new int from such a map. Single-bit flags
 * become Boolean entries, multi-bit fields become Integers extracted by mask and shift, and fonts
 * become nested maps through PrintUtils.FontHelper. setPrintOptionsFromMap starts from zero, saves
 * any custom fonts, then replaces the stored options with the new mask.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.widgets.text.print.PrintUtils;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

public class CmdWinPrintUtils {
    public static final String MATLAB_MDE_PRINT_OPTIONS = "DesktopPrintOptions";
    private static final String COMPONENT_TITLE = "ComponentName";
    private static final String PRINT_HEADER_STR = "PrintHeader";
    private static final String PRINT_LINE_NUMBER_STR = "PrintLineNumber";
    private static final String WRAP_LINES_STR = "WrapLines";
    private static final String SYNTAX_STYLE_STR = "SyntaxStyle";
    private static final String PAGE_NUMBER_STYLE_STR = "PageNumberStyle";
    private static final String BORDER_STYLE_STR = "BorderStyle";
    private static final String HEADER_LAYOUT_STYLE_STR = "HeaderLayoutStyle";
    private static final String DEFAULT_FONT_STR = "DefaultFont";
    private static final String USE_CUSTOM_FONT_FOR_BODY_STR = "UseCustomFontForBody";
    private static final String BODY_CUSTOM_FONT_STR = "BodyCustomFont";
    private static final String USE_CUSTOM_FONT_FOR_HEADER_STR = "UseCustomFontForHeader";
    private static final String HEADER_CUSTOM_FONT_STR = "HeaderCustomFont";

    /**
     * Private, so the class is used only through its static methods.
     */
    private CmdWinPrintUtils() {
    }

    public static Map<String, Object> getPrintOptionsAsMap() {
        // Retrieve options
        int optionMask = CmdWinPrefs.getPrintOptions();
        boolean printHeader = (optionMask & CmdWinPrefs.PRINT_HEADER) != 0;
        boolean printLineNumbers = (optionMask & CmdWinPrefs.PRINT_LINE_NUMBERS) != 0;
        boolean printLineWrap = (optionMask & CmdWinPrefs.PRINT_LINE_WRAP) != 0;
        // Each multi-bit field is isolated with its mask and shifted down to a small integer;
        // setPrintOptionsFromMap shifts left by the same amounts to pack it again.
        int borderStyle = (optionMask & 251658240) >> 24; // must be shifted over 24
        int pageNumberStyle = (optionMask & -268435456) >> 28; // must be shifted over 28
        int headerLayoutStyle = (optionMask & 15728640) >> 20; // must be shifted over 20
        // For example, SYNTAX_COLOR gives 2048 >> 11 = 1, and SYNTAX_BW gives 4096 >> 11 = 2.
        int syntaxStyle = (optionMask & 6144) >> 11; // must be shifted over 11
        // The font flags are inverted: a clear TEXT_FONT or HEADER_FONT bit means a custom font is
        // in use, so the UseCustomFont entries are true when the bit is 0.
        boolean useCustomFontBody = (optionMask & CmdWinPrefs.TEXT_FONT) == 0;
        // The view's current font is put into the map as DefaultFont on every call, whichever
        // flags are set.
        Font defaultFont = XCmdWndView.getInstance().getFont();
        boolean useCustomFontHeader = (optionMask & CmdWinPrefs.HEADER_FONT) == 0;

        Map map = new HashMap();
        map.put(PRINT_HEADER_STR, printHeader);
        map.put(PRINT_LINE_NUMBER_STR, printLineNumbers);
        map.put(WRAP_LINES_STR, printLineWrap);
        map.put(SYNTAX_STYLE_STR, syntaxStyle);
        map.put(PAGE_NUMBER_STYLE_STR, pageNumberStyle);
        map.put(HEADER_LAYOUT_STYLE_STR, headerLayoutStyle);
        map.put(BORDER_STYLE_STR, borderStyle);
        map.put(USE_CUSTOM_FONT_FOR_BODY_STR, useCustomFontBody);
        map.put(DEFAULT_FONT_STR, PrintUtils.FontHelper.fontToMap(defaultFont));
        // A custom font map is added only when its flag says a custom font is in use; the font
        // comes from CmdWinPrefs, which tests the same bits again.
        if (useCustomFontBody)
            map.put(BODY_CUSTOM_FONT_STR, PrintUtils.FontHelper.fontToMap(CmdWinPrefs.getPrintingBodyFont()));
        map.put(USE_CUSTOM_FONT_FOR_HEADER_STR, useCustomFontHeader);
        if (useCustomFontHeader)
            map.put(HEADER_CUSTOM_FONT_STR, PrintUtils.FontHelper.fontToMap(CmdWinPrefs.getPrintingHeaderFont()));

        return map;
    }

    public static void setPrintOptionsFromMap(Map<String, Object> map) {
        if (map != null) {
            // Because the mask starts at zero, any key missing from the map leaves its bits clear;
            // the result is never merged with the stored options.
            int optionMask = 0x00000000;
            // Values under these keys must be Boolean, Integer or Map as cast; any other type
            // throws ClassCastException.
            Boolean printHeader = (Boolean) map.get(PRINT_HEADER_STR);
            if (printHeader != null && printHeader.booleanValue()) {
                optionMask |= CmdWinPrefs.PRINT_HEADER;
            }
            Boolean printLineNumbers = (Boolean) map.get(PRINT_LINE_NUMBER_STR);
            if (printLineNumbers != null && printLineNumbers.booleanValue()) {
                optionMask |= CmdWinPrefs.PRINT_LINE_NUMBERS;
            }
            Boolean printLineWrap = (Boolean) map.get(WRAP_LINES_STR);
            if (printLineWrap != null && printLineWrap.booleanValue()) {
                optionMask |= CmdWinPrefs.PRINT_LINE_WRAP;
            }
            Integer syntaxStyle = (Integer) map.get(SYNTAX_STYLE_STR);
            if (syntaxStyle != null) { // must be shifted over to be saved
                int intStyle = syntaxStyle.intValue();
                // For example, a SyntaxStyle of 1 becomes 1 << 11 = 2048, which is SYNTAX_COLOR.
                optionMask |= intStyle << 11;
            }
            Integer pageNumberStyle = (Integer) map.get(PAGE_NUMBER_STYLE_STR);
            if (pageNumberStyle != null) { // must be shifted over to be saved
                int intStyle = pageNumberStyle.intValue();
                optionMask |= intStyle << 28;
            }
            Integer borderStyle = (Integer) map.get(BORDER_STYLE_STR);
            if (borderStyle != null) { // must be shifted over to be saved
                int intStyle = borderStyle.intValue();
                optionMask |= intStyle << 24;
            }
            Integer headerLayoutStyle = (Integer) map.get(HEADER_LAYOUT_STYLE_STR);
            if (headerLayoutStyle != null) { // must be shifted over to be saved
                int intStyle = headerLayoutStyle.intValue();
                optionMask |= intStyle << 20;
            }
            Boolean useCustomFontBody = (Boolean) map.get(USE_CUSTOM_FONT_FOR_BODY_STR);
            // Only an explicit false sets the flag, so an absent UseCustomFont entry counts as
            // using the custom font, matching the inversion in getPrintOptionsAsMap.
            if (useCustomFontBody != null && !useCustomFontBody.booleanValue()) {
                optionMask |= CmdWinPrefs.TEXT_FONT;
            }

            Boolean useCustomFontHeader = (Boolean) map.get(USE_CUSTOM_FONT_FOR_HEADER_STR);
            if (useCustomFontHeader != null && !useCustomFontHeader.booleanValue()) {
                optionMask |= CmdWinPrefs.HEADER_FONT;
            }

            Map map2 = (Map) map.get(BODY_CUSTOM_FONT_STR);
            if (map2 != null) {
                Font customBodyFont = PrintUtils.FontHelper.mapToFont(map2);
                // The custom body font is stored only when the mask says a custom font is in use
                // and the nested map yields a font; otherwise the earlier font pref is kept.
                if ((optionMask & CmdWinPrefs.TEXT_FONT) == 0 && customBodyFont != null) {
                    CmdWinPrefs.setPrintingBodyCustomFont(customBodyFont);
                }
            }

            map2 = (Map) map.get(HEADER_CUSTOM_FONT_STR);
            Font customHeaderFont = PrintUtils.FontHelper.mapToFont(map2);
            // Same rule as for the body font, applied to the HeaderCustomFont entry.
            if ((optionMask & CmdWinPrefs.HEADER_FONT) == 0 && customHeaderFont != null) {
                CmdWinPrefs.setPrintingHeaderCustomFont(customHeaderFont);
            }

            // Written after the fonts, and it replaces the whole stored options int.
            CmdWinPrefs.setPrintOptions(optionMask);
        }
    }
}
