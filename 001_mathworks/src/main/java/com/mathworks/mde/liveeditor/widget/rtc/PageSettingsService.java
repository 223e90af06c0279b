/*
 * Exchanges print page settings with the browser editor and prints editor text.
 * requestPageSettings publishes the current print options, with their fonts aligned to the font
 * preferences, and the installed font families. A single static subscriber on a shared response
 * channel converts the returned numbers back to integers and stores them as the editor print
 * options. printEditorText builds a SyntaxTextPane suited to the file's language and prints a page
 * range. When initial code is present, it temporarily overrides the print and line-number
 * preferences.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.mde.editor.EditorPrintUtils;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.services.PrefsAWT;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.print.PrintUtils;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.text.EditorKit;

public class PageSettingsService {
    private static final String PAGESETUP_REQUEST_CHANNEL_PREFIX = "/liveeditor/events/pagesetupRequest/";
    /**
     * This channel has no editor id, so replies for every editor reach the one static subscriber.
     */
    private static final String PAGESETUP_RESPONSE_CHANNEL_PREFIX = "/liveeditor/events/pagesetupResponse";
    
    private static final String SETTINGS_KEY = "settings";
    private static final String FONTLIST_KEY = "fontlist";
    private static final String HEADERFONT_KEY = "HeaderCustomFont";
    private static final String BODYFONT_KEY = "BodyCustomFont";
    private static final String HEADERFONT_PREF_KEY = "EditorHeaderFont";
    private static final String BODYFONT_PREF_KEY = "EditorTextFont";
    private static final String FONTNAME_KEY = "JavaFontName";
    private static final String FONTFAMILY_KEY = "JavaFontFamily";
    private static final String FONTFACE_KEY = "JavaFontFace";
    private static final String FONTSIZE_KEY = "JavaFontSize";

    /**
     * Created and subscribed on the first request; later requests reuse it, and this class never
     * unsubscribes it.
     */
    private static Subscriber sPageSetupResponseSubscriber;
    

    public static void requestPageSettings( String editorId ) {
        if ( sPageSetupResponseSubscriber == null) {
            sPageSetupResponseSubscriber = new Subscriber() {
                @Override
                public void handle(Message message) {
                    Map arguments = (HashMap)message.getData();
                    Map settings = (Map)arguments.get(SETTINGS_KEY);

                    // Numbers arrive as doubles; convert them back to integers
                    Set<Map.Entry> set = settings.entrySet();
                    // An explicit iterator is used so entry.setValue can update values in place,
                    // for example 12.0 becomes 12.
                    for(Iterator<Map.Entry> __it = set.iterator(); __it.hasNext();){
                        Map.Entry entry = __it.next();
                        // In the nested font maps only the face value is converted here; it is
                        // expected to be present as a Double.
                        if(((String)entry.getKey()).equals(BODYFONT_KEY) ||
                        ((String)entry.getKey()).equals(HEADERFONT_KEY)){
                            Map map = (Map)entry.getValue();
                            map.replace(FONTFACE_KEY, ((Double)map.get(FONTFACE_KEY)).intValue());
                        }
                        if(entry.getValue() instanceof Double){
                            entry.setValue(((Double)entry.getValue()).intValue());
                        }
                    }
                    EditorPrintUtils.setEditorPrintOptions((Map<String, Object>)settings);
                }
            };
            MessageServiceFactory.getMessageService().subscribe(PAGESETUP_RESPONSE_CHANNEL_PREFIX, sPageSetupResponseSubscriber);
        }
        Map report = new HashMap();
        Map<String,Object> printOverrides = EditorPrintUtils.getEditorPrintOptionsMap();
        // The map is edited in place before it is sent.
        normalizeFonts(printOverrides);
        report.put(SETTINGS_KEY, printOverrides);
        report.put(FONTLIST_KEY,  GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        MessageServiceFactory.getMessageService().publish(PAGESETUP_REQUEST_CHANNEL_PREFIX + editorId, report);
    }

    // The custom fonts maps provided in the settings by the print options may not reflect 
    // the preferred settings. The Font preferences are not aligned with it. 
    private static void normalizeFonts( Map<String, Object> printOptions ) {
        final Map bodyFont = (Map) printOptions.get(BODYFONT_KEY);
        if ( bodyFont != null ) {
            // Normalize Body font custom font definition with the font definition in preferences.
            Font bodyPreferredFont = PrefsAWT.getFontPref(BODYFONT_PREF_KEY, EditorPrefsAccessor.getPrintingBodyFont());
            normalizeFontEntry(bodyFont, bodyPreferredFont);
        }

        final Map headerFont = (Map) printOptions.get(HEADERFONT_KEY);
        if ( headerFont != null ) {
            // Normalize Header font custom font definition with the font definition in preferences.
            Font headerPreferredFont = PrefsAWT.getFontPref(HEADERFONT_PREF_KEY, EditorPrefsAccessor.getPrintingHeaderFont());
            normalizeFontEntry(headerFont, headerPreferredFont);
        }
    }

    /**
     * Name, family and face are removed, then family and face are set from the preferred font, so
     * the name key stays absent. Size is updated only if the key already exists. For example, a
     * bold 10 pt font gives face Font.BOLD (1) and size 10.
     */
    private static void normalizeFontEntry( Map<String,Object> fontEntry, Font font ) {
        fontEntry.remove(FONTNAME_KEY);
        fontEntry.remove(FONTFAMILY_KEY);
        fontEntry.remove(FONTFACE_KEY);
        fontEntry.put(FONTFAMILY_KEY, font.getFamily());
        fontEntry.put(FONTFACE_KEY, font.getStyle());
        fontEntry.replace(FONTSIZE_KEY, font.getSize());
    }

    public static void printEditorText(String text, 
                                       String fileName, 
                                       int startPage, 
                                       int endPage, 
                                       boolean hasInitialCode) {
        // Saved so it can be put back in the finally block.
        boolean originalShowLineNumbers = EditorPrefsAccessor.getShowLineNumbers();
        int originalOptions = 0;
        // With initial code, a fixed print options value is set and line numbers are turned off
        // for this print only.
        if (hasInitialCode){

            originalOptions = EditorPrefsAccessor.getPrintOptions();
            Prefs.setIntegerPref("EditorPrintOptions", 571525120);
            Prefs.setBooleanPref("EditorShowLineNumbers", false);
        }
        try{

            SyntaxTextPane stp;

            EditorLanguage language = EditorLanguageUtils.getLanguageFromFilename(fileName);
            // MATLAB and plain text go through PrintUtils with a 12 pt monospaced label; other
            // languages get a pane built on their own editor kit.
            boolean isMATLAB = language.getInternalName().equals("MATLAB");
            if(isMATLAB || language.getInternalName().equals("Plain")){
                JLabel label = new JLabel();
                label.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
                stp = PrintUtils.createSyntaxTextPane(text, label, isMATLAB);
            } else{
                // Overriding setupDefaultKits makes the pane use the language's kit for its MIME
                // type.
                stp = new SyntaxTextPane(){
                    @Override 
                    public void setupDefaultKits(){
                        EditorKit kit = language.createDefaultKit();
                        addKitToStore(language.getMimeType(), kit);
                        setEditorKitForContentType(language.getMimeType(), kit);     
                    }
                };

                stp.setName("Some Name");
                stp.getDocument().putProperty("__EndOfLine__", "\n");
                stp.setContentType(language.getMimeType());
                stp.setHighlightCaretRow(false, false);
                stp.enableDelimiterMatchForArrows(false, false);
                stp.setSyntaxHighlightingEnabled(language, true);
                stp.setTextColor(ColorPrefs.getTextColor(), false);
                stp.setBackgroundColor(ColorPrefs.getBackgroundColor(), false);
                stp.setText(text);
            }
            // The printing body font is applied in both branches and replaces the label's font.
            stp.setFont(EditorPrefsAccessor.getPrintingBodyFont(), true);
            stp.printDocument(fileName, startPage, endPage);
        }
        finally { 
            // Restores only when the saved options value is positive; without initial code it
            // stays 0, so nothing is touched.
            if (originalOptions > 0){
                Prefs.setIntegerPref("EditorPrintOptions", originalOptions);
                Prefs.setBooleanPref("EditorShowLineNumbers", originalShowLineNumbers);
            }
        }
    }
}
