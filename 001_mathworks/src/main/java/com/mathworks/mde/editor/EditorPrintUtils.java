/*
 * Converts between the single packed int in which EditorOptions keeps print settings and a
 * string-keyed map of Booleans, Integers and font maps. getEditorPrintOptionsMap unpacks the bits
 * into entries and attaches the default font and any custom fonts. setEditorPrintOptions builds a
 * fresh int from a map, stores custom fonts whose default-font bit stays clear, and then saves the
 * int. Layout: bit 1 header, 4 line numbers, 8 wrap, bits 11–12 syntax style, 0x4000 header uses
 * default font, 0x8000 body uses default font, bits 20–23 header layout, 24–27 border, 28–31 page
 * number style.
 */
package com.mathworks.mde.editor;

import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.print.PrintUtils;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

public class EditorPrintUtils {

    // printing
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

    private EditorPrintUtils() {
        super();
    }

    public static Map<String, Object> getEditorPrintOptionsMap() {

        // Get all the options in a Map
        final int printOptions = EditorOptions.getPrintOptions();

        // General options
        final boolean printHeader = (printOptions & 1) != 0;
        final boolean printLineNumber = (printOptions & 4) != 0;
        final boolean wrapLines = (printOptions & 8) != 0;
        // Example: options 0x03000000 gives border style 3.
        final int borderStyle = (printOptions & 0xf000000) >> 24;
        // Example: options 0x20000000 gives page number style 2.
        final int pageNumberStyle = (printOptions & 0xf0000000) >> 28;
        final int headerLayoutStyle = (printOptions & 0xf00000) >>
                20;
        // Syntax style takes bits 11 and 12, so it ranges from 0 to 3; for example 0x1000 gives 2.
        final int syntaxStyle = (printOptions & 0x1800) >>
                11;

        // body font options
        final boolean useCustomFontForBody = (printOptions & 0x8000) == 0;

        // get the default font option
        final Font defaultFont = EditorPrefsAccessor.getFont();

        // header font options
        final boolean useCustomFontForHeader = (printOptions & 0x4000) == 0;

        final Map<String, Object> printMap = new HashMap<String, Object>();
        printMap.put(PRINT_HEADER_STR, printHeader);
        printMap.put(PRINT_LINE_NUMBER_STR, printLineNumber);
        printMap.put(WRAP_LINES_STR, wrapLines);

        printMap.put(SYNTAX_STYLE_STR, Integer.valueOf(syntaxStyle));
        printMap.put(PAGE_NUMBER_STYLE_STR, Integer.valueOf(pageNumberStyle));
        printMap.put(HEADER_LAYOUT_STYLE_STR, Integer.valueOf(headerLayoutStyle));
        printMap.put(BORDER_STYLE_STR, Integer.valueOf(borderStyle));

        printMap.put(USE_CUSTOM_FONT_FOR_BODY_STR, Boolean.valueOf(useCustomFontForBody));

        // The default font is always included, whatever the flags say.
        printMap.put(DEFAULT_FONT_STR, PrintUtils.FontHelper.fontToMap(defaultFont));

        // The body font key appears only when the body uses a custom font, so readers of the map
        // must allow it to be missing. The header key below follows the same rule.
        if(useCustomFontForBody) {
            printMap.put(BODY_CUSTOM_FONT_STR,
                         PrintUtils.FontHelper.fontToMap(EditorPrefsAccessor.getPrintingBodyFont()));
        }
        printMap.put(USE_CUSTOM_FONT_FOR_HEADER_STR, Boolean.valueOf(useCustomFontForHeader));
        if(useCustomFontForHeader) {
            printMap.put(HEADER_CUSTOM_FONT_STR,
                         PrintUtils.FontHelper.fontToMap(EditorPrefsAccessor.getPrintingHeaderFont()));
        }

        // The map also carries a localized page setup title under the component-name key.
        printMap.put(COMPONENT_TITLE, EditorUtils.lookup("pagesetup.title"));
        return printMap;
    }

    /**
     * A null map leaves the stored options untouched. Values are cast directly, so an entry of the
     * wrong type throws ClassCastException.
     */
    public static void setEditorPrintOptions(final Map<String, Object> printMap) {
        if(printMap != null) {
            // Starting from zero means every bit the map does not set ends up cleared, so the map
            // replaces the stored options instead of merging with them.
            int options = 0;
            Boolean booleanObject = (Boolean)printMap.get(PRINT_HEADER_STR);
            if(booleanObject != null && booleanObject.booleanValue()) {
                options |= 1;
            }

            booleanObject = (Boolean)printMap.get(PRINT_LINE_NUMBER_STR);
            if(booleanObject != null && booleanObject) {
                options |= 4;
            }

            booleanObject = (Boolean)printMap.get(WRAP_LINES_STR);
            if(booleanObject != null && booleanObject) {
                options |= 8;
            }

            Integer integerObject = (Integer)printMap.get(SYNTAX_STYLE_STR);
            if(integerObject != null) {
                // Integers are ORed in without masking, so each style must fit its field (0–3 for
                // syntax, 0–15 for the others) or it overlaps the neighbouring field.
                options |= (integerObject.intValue() << 11);
            }

            integerObject = (Integer)printMap.get(PAGE_NUMBER_STYLE_STR);
            if(integerObject != null) {
                options |= (integerObject.intValue() << 28);
            }

            integerObject = (Integer)printMap.get(BORDER_STYLE_STR);
            if(integerObject != null) {
                options |= (integerObject.intValue() << 24);
            }

            integerObject = (Integer)printMap.get(HEADER_LAYOUT_STYLE_STR);
            if(integerObject != null) {
                options |= (integerObject.intValue() << 20);
            }

            booleanObject = (Boolean)printMap.get(USE_CUSTOM_FONT_FOR_BODY_STR);
            // Only an explicit false sets the default-font bit. A missing flag leaves the bit
            // clear, which means custom font, matching how the getter reads it.
            if(booleanObject != null && !booleanObject) {
                options |= 0x8000;
            }

            booleanObject = (Boolean)printMap.get(USE_CUSTOM_FONT_FOR_HEADER_STR);
            if(booleanObject != null && !booleanObject) {
                options |= 0x4000;
            }

            // The body font is stored only when the map has one, it converts to a non-null Font,
            // and the body is not set to use the default font.
            final Map fontMap = (Map)printMap.get(BODY_CUSTOM_FONT_STR);
            if(fontMap != null) {
                final Font tempFont = PrintUtils.FontHelper.mapToFont(fontMap);
                if(((options & 0x8000) == 0) && tempFont != null) {
                    EditorOptions.setPrintingBodyCustomFont(tempFont);
                }
            }

            final Font pageSetupHeaderFont = PrintUtils.FontHelper.mapToFont((Map)printMap.get(HEADER_CUSTOM_FONT_STR));
            // The header font is stored under the same conditions, checked against bit 0x4000.
            if(((options & 0x4000) == 0) && pageSetupHeaderFont != null) {
                EditorOptions.setPrintingHeaderCustomFont(pageSetupHeaderFont);
            }
            // The packed options are saved last, after any custom fonts.
            EditorOptions.setPrintOptions(options);
        }
    }
}
