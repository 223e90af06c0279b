package com.mathworks.mlwidgets.actionbrowser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import org.apache.xerces.parsers.AbstractSAXParser;
import org.cyberneko.html.HTMLConfiguration;
import org.xml.sax.SAXException;

/**
 * This class provides a SAX parser wrapper around the NekoHTML parser that extracts the syntax,
 * description and note sections of reference pages.
 */
public final class NekoHtmlSaxParser extends AbstractSAXParser {

    private static int MAX_TAG_COUNT;
    private static int MAX_CHAR_COUNT;

    private static final String resStr = "com.mathworks.mlwidgets.actionbrowser.resources.RES_ActionBrowser";
    private static final java.lang.String key = "";
    private static ResourceBundle resources = ResourceBundle.getBundle(resStr);

    private boolean fInBody;
    private boolean fInSyntax;
    private boolean fInDescription;
    private boolean fInNote;
    private boolean fInDescriptionHyperLink;
    private String fFilePath;

    private int fTagCount;
    private int fCharCount;

    private boolean fSyntaxOnlyParser;
    private boolean fDescriptionOnlyParser;
    private boolean fClassConstructorRefPage;
    private int fTTSynposisTagDepthCount;

    private boolean fParsed;

    private static final String BODY = "body";
    private static final String H2 = "";
    private static final char NBSP = (char) 160;
    private static String[] EXCLUDED_ATTRIBUTES = new String[]{"href"};

    private String[] fFieldInfo = new String[4];
    private static final int SYNTAX_SOURCE = 1;
    private static final int DESCRIPTION_SOURCE = 2;
    private static final int NOTE_SOURCE = 3;

    private StringBuffer fBodyContent;
    private String fSyntax;
    private String fDescription;
    private String fNote;
    private boolean fReference;

    private boolean fInH2Tag;
    private boolean fInNoteTag;

    private String fHeadingName;
    private String fHighLightedText;
    
    static {
        MAX_TAG_COUNT = 4000;
        MAX_CHAR_COUNT = 8000;
    }

    /**
     * Use a factory method over a constructor to make sure parser is configured as we expect it to be.
     */
    private NekoHtmlSaxParser() {
        super(new HTMLConfiguration());
        fHighLightedText = null;
        fInBody = false;
        fInSyntax = false;
        fInDescription = false;
        fInNote = false;
        fFilePath = null;
        fTagCount = 0;
        fCharCount = 0;
        fSyntaxOnlyParser = false;
        fDescriptionOnlyParser = false;
        fClassConstructorRefPage = false;
        fTTSynposisTagDepthCount = 0;
        fParsed = false;
        fBodyContent = new StringBuffer();
        fReference = false;
        fInH2Tag = false;
        fInNoteTag = false;
        fInDescriptionHyperLink = false;
    }

    private NekoHtmlSaxParser(String docPath, String highLightedText) {
        this();
        fHighLightedText = highLightedText;
        if (com.mathworks.util.FileUtils.fileExists(docPath)) {
            try {
                docPath = new java.io.File(docPath).toURL().toString();
            } catch (Exception e) {
                //Nothing to do
            }
        }
        fFilePath = docPath;
        if (fFilePath == null) {
            return;
        }
        // keep only the directory part of the path
        int index = fFilePath.lastIndexOf("/");
        if (index >= 0) {
            fFilePath = fFilePath.substring(0, index + 1);
        }
    }

    public static NekoHtmlSaxParser getSyntaxParser() {
        NekoHtmlSaxParser ret = new NekoHtmlSaxParser();
        ret.fSyntaxOnlyParser = true;
        return ret;
    }

    public static NekoHtmlSaxParser getDescriptionParser(String docName, String highLightedText) {
        NekoHtmlSaxParser ret = new NekoHtmlSaxParser(docName, highLightedText);
        ret.fDescriptionOnlyParser = true;
        return ret;
    }

    /**
     * Parses the given URI.
     * @param systemId defines a URI indicating the XML Document or XMLDocumentFragment to parse.
     */
    public void parse(String systemId) {
        // Must not be used more than once.
        assert !fParsed;
        fParsed = true;
        try {
            super.parse(systemId);
        } catch (IOException ex) {
            if (com.mathworks.util.FileUtils.fileExists(systemId)) {
                try {
                    super.parse(new java.io.File(systemId).toURL().toString());
                } catch (Exception e) {
                    //nothing to do
                }
            }

        } catch (ParseOverFlowException e) {
            if (fFieldInfo[DESCRIPTION_SOURCE] == null) {
                fFieldInfo[DESCRIPTION_SOURCE] = "" + resources.getString("NekoHtmlSaxParser.Click") + "";
            } else {
                fFieldInfo[DESCRIPTION_SOURCE] += "" + resources.getString("NekoHtmlSaxParser.Click") + "";
            }
            //call complete in case it has not already happened.
            complete();
        } catch (SyntaxParsedException e) {
            complete();
        } catch (SAXException ex) {
            // ignore
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * checkIfDone terminates parsing once a requested section has been parsed.
     */
    private void checkIfDone() {
        if (fSyntaxOnlyParser && fInSyntax){
            throw new SyntaxParsedException();
        }else if (fDescriptionOnlyParser && fInDescription){
            throw new SyntaxParsedException();
        }
    }

    /**
     * Handles character content of the document.
     * Highlights the keyword in section in <code>fDescription</code>.
     * @param str char string
     */
    public void characters(org.apache.xerces.xni.XMLString str, org.apache.xerces.xni.Augmentations augs) throws org.apache.xerces.xni.XNIException {
        String value = str.toString().replace(NBSP,' ');
        if (value.length() == 0) {
            return;
        }
        //remove all of the angle brackets.
        value = value.replaceAll("\\<", "");
        value = value.replaceAll("\\>", "");
        if (fInH2Tag){
            String inputstr = value.replace('\n',' ');
            inputstr = inputstr.trim();
            if (inputstr.length() > 0){
                fHeadingName += inputstr;
                return;
            }
        }
        if (fInSyntax) {
            if (fFieldInfo[SYNTAX_SOURCE] == null) {
                fFieldInfo[SYNTAX_SOURCE] = value;
            } else {
                fFieldInfo[SYNTAX_SOURCE] += value;
            }
        }
        if (fInDescription) {
            fCharCount += value.length();
            addBufferText(DESCRIPTION_SOURCE, ActionBrowserUtils.hiliteKeyword(value, fHighLightedText));
        }
        if (fInNote) {
            addBufferText(NOTE_SOURCE, ActionBrowserUtils.hiliteKeyword(value, fHighLightedText));
        }
    }

    private void addBufferText(int source, String text) {
        if (fFieldInfo[source] == null) {
            fFieldInfo[source] = text;
        } else {
            fFieldInfo[source] += text;
        }
    }
    private void complete() {
        if (fFieldInfo == null) {
            return;
        }
        fSyntax = fFieldInfo[SYNTAX_SOURCE];
        fDescription = fFieldInfo[DESCRIPTION_SOURCE];
        fNote = fFieldInfo[NOTE_SOURCE];
    }

    /**
     * This method handles the start of the element.
     * @param name this element's name
     * @param attrs contains any attributes of the element
     * @param augs additional information
     */
    public void startElement(org.apache.xerces.xni.QName name, org.apache.xerces.xni.XMLAttributes  attrs, org.apache.xerces.xni.Augmentations  augs) {
        if (name.rawname.equalsIgnoreCase("meta")) {
            String meta_value = attrs.getValue("name");
            String typeValue = attrs.getValue("content");
            if (meta_value != null && typeValue != null) {
                if (meta_value.equalsIgnoreCase("chunktype") && typeValue.equalsIgnoreCase("refpage")) {
                    fReference = true;
                } else if (meta_value.equalsIgnoreCase("refentity") && typeValue.startsWith("class:")) {
                    fClassConstructorRefPage = true;
                }
            }
        } else if (name.rawname.equalsIgnoreCase(BODY)) {
            fInBody = true;
        } else if (fInBody) {
            startBodyElement(name, attrs);
        }
        super.startElement(name, attrs, augs);
    }

    /**
     * This method handles the start of the element, found in BODY
     * @param name this element's name
     * @param attrs contains any attributes of the element
     */
    private void startBodyElement(org.apache.xerces.xni.QName name, org.apache.xerces.xni.XMLAttributes attrs) {
        fHeadingName = "";
        if (fClassConstructorRefPage) {
            if (name.rawname.equalsIgnoreCase("tt")) {
                if ("synopsis".equals(attrs.getValue("class")) && !fInDescription) {
                    fInSyntax = true;
                    fInNote = false;
                    fTTSynposisTagDepthCount = 0;
                    // Should add a "\n" to the syntax string
                    // if this is not the first text within syntax tag
                    if (fFieldInfo[SYNTAX_SOURCE] != null) {
                        fFieldInfo[SYNTAX_SOURCE] += "\n";
                    }
                }
                if (fInSyntax) {
                    ++fTTSynposisTagDepthCount;
                }
            }
        } else if ("synopsis".equals(attrs.getValue("class")) && !fInDescription) {
            fInSyntax = true;
            fInNote = false;
        }
        if ("feedbacklinkbot".equals(attrs.getValue("class")) || "nav".equals(attrs.getValue("class"))) {
            fInDescription = false;
            fInSyntax = false;
            fInNote = false;
        } else if (name.rawname.equalsIgnoreCase(H2)) {
            checkIfDone();
            fInH2Tag = true;
        } else if (!fInDescription && name.rawname.equalsIgnoreCase("table")
                   && "note".equals(attrs.getValue("class")) && "Note".equals(attrs.getValue("summary"))) {
            checkIfDone();
            fInNoteTag = true;
        } else if (fInDescription) {
            //Handle the img tags by scaling the pictures to 300 pixels width.
            //Other tags are appended to the buffer without any change.
            //If fInHyperLink is true the tag,its attributes are ignored while the text inside in not.
            fInH2Tag = false;
            fInNoteTag = false;
            fInDescriptionHyperLink = false;
            if (fFieldInfo[DESCRIPTION_SOURCE] == null) {
                fFieldInfo[DESCRIPTION_SOURCE] = "";
            }
            if (attrs != null && "img".equalsIgnoreCase(name.rawname)) {
                String imageAttributes = " ";
                double width = -1;
                double height = -1;
                boolean hasWidth = false;
                //get the original pixel dimensions of the image
                //check if the width attribute exists and is interpretable as a double.
                for (int i = 0; i < attrs.getLength(); i++) {
                    if (attrs.getLocalName(i).equals("width")) {
                        try {
                            width = Double.parseDouble(attrs.getValue(i));
                            hasWidth = true;
                        } catch (NumberFormatException e) {
                            break;
                        }
                    }
                }

                if (width < 0) {
                    for (int i = 0; i < attrs.getLength(); i++) {
                        if ("src".equalsIgnoreCase(attrs.getLocalName(i))) {
                            try {
                                ImageIcon img = null;
                                if (fFilePath != null) {
                                    img = new ImageIcon(new URL(fFilePath + attrs.getValue(i)));
                                } else {
                                    img = new ImageIcon(new URL(attrs.getValue(i)));
                                }


                                if (img != null) {
                                    width = img.getIconWidth();
                                    height = img.getIconHeight();
                                }
                            } catch (MalformedURLException e) {
                                //nothing to do
                            }
                        }
                    }
                }
                double scaleFactor = 1;
                boolean needsScaling = false;
                int scaledWidth = 300;
                if (width > scaledWidth) { //scaling needed
                    needsScaling = true;
                    scaleFactor = (double) scaledWidth / width;
                    if (!hasWidth) {
                        imageAttributes += "width='" + scaledWidth + "' height='" + Integer.toString((int) (scaleFactor * height)) + "'";
                    }
                }
                //build attributes list
                for (int i = 0; i < attrs.getLength(); i++) {
                    if (needsScaling && hasWidth && (attrs.getLocalName(i).equals("width") || attrs.getLocalName(i).equals("height"))) {
                        imageAttributes += attrs.getLocalName(i) + "='" + new Integer((int) (scaleFactor * Double.parseDouble(attrs.getValue(i)))).toString() + "' ";
                    }
                    //preserve the image path
                    else if (attrs.getLocalName(i).equals("src") && fFilePath != null) {
                        imageAttributes += attrs.getLocalName(i) + "='" + fFilePath + attrs.getValue(i) + "' ";
                    }
                    else //don't include the excluded attributes
                    {
                    if (attrs.getType(i).equals("CDATA") && !isInStringArray(attrs.getLocalName(i), EXCLUDED_ATTRIBUTES)) {
                        imageAttributes += attrs.getLocalName(i) + "='" + attrs.getValue(i) + "' ";
                    }
                }
                }
                fFieldInfo[DESCRIPTION_SOURCE] += "<" + name.rawname.toLowerCase() + imageAttributes + ">";
                //end image tag case
            } else if (attrs != null) {
                String attributes = "";
                boolean isHyperLink = "".equals(name.rawname.toLowerCase());
                for (int i = 0; i < attrs.getLength(); i++) {
                    if (attrs.getLocalName(i) != null) {
                        attributes += attrs.getLocalName(i) + "='" + attrs.getValue(i) + "' ";
                        if (isHyperLink && "href".equalsIgnoreCase(attrs.getLocalName(i))) {
                            fInDescriptionHyperLink = true;
                        }
                    }
                }
                if (!fInDescriptionHyperLink) {
                    fFieldInfo[DESCRIPTION_SOURCE] += "<" + name.rawname.toLowerCase() + " " + attributes + ">";
                }
            } else {
                fFieldInfo[DESCRIPTION_SOURCE] += "<" + name.rawname.toLowerCase() + ">";
            }
        } else if (fInSyntax) {
            if (name.rawname.equalsIgnoreCase("") && fFieldInfo[SYNTAX_SOURCE] != null) {
                fFieldInfo[SYNTAX_SOURCE] += "\n";
            }
        }
    }

    /**
     * This method handles the end of the element.
     * @param name this element's name
     */
    public void endElement(org.apache.xerces.xni.QName name, org.apache.xerces.xni.Augmentations augs) throws org.apache.xerces.xni.XNIException {
        if (fTagCount > MAX_TAG_COUNT || fCharCount > MAX_CHAR_COUNT) {
            throw new ParseOverFlowException();
        }
        fTagCount++;
        if (name.rawname.equalsIgnoreCase(BODY)) {
            fInBody = false;
        } else if (!fClassConstructorRefPage && fInSyntax && name.rawname.equalsIgnoreCase("")) {
            fInSyntax = false;
        } else if (fInH2Tag) {
            fInH2Tag = false;
            fInNote = false;
            if (fHeadingName.equals("Description") || fHeadingName.equals(new String(new char[]{}))
                || fHeadingName.equals(new String(new char[]{}))) {
                fInDescription = true;
                fInSyntax = false;
                fHeadingName = "";
            } else {
                fInDescription = false;
                fInSyntax = false;
                fHeadingName = "";
            }
        } else if (!fInDescription && fInNoteTag) {
            fInNoteTag = false;
            fInNote = true;
            fInSyntax = false;
            fHeadingName = "";
        } else if (fInDescription) {
            if (fInDescriptionHyperLink && "".equals(name.rawname.toLowerCase())) {
                fInDescriptionHyperLink = false;
            } else {
                fFieldInfo[DESCRIPTION_SOURCE] += "</" + name.rawname.toLowerCase() + ">";
            }

            fInH2Tag = false;
            fInNoteTag = false;
        } else if (fInNote && name.rawname.equalsIgnoreCase("table")) {
            fInNote = false;
        }

        if (fClassConstructorRefPage) {
            if (fInSyntax && name.rawname.equalsIgnoreCase("tt")) {
                --fTTSynposisTagDepthCount;
            }
            if (fInSyntax && fTTSynposisTagDepthCount <= 0) {
                // the outermost synopsis tag has been closed
                fInSyntax = false;
            }
        }
    }

    /**
     * This method handles the end of the Document.
     */
    public void endDocument(org.apache.xerces.xni.Augmentations augs) throws org.apache.xerces.xni.XNIException {
        super.endDocument(augs);
        complete();
    }

    /**
     * Return <code>fNote</code>
     */
    public String getNote() {
        return fNote;
    }

    /**
     * Return <code>fSyntax</code>
     */
    public String getSyntax() {
        return fSyntax;
    }

    /**
     * Return <code>fDescription</code> text in description section
     */
    public String getDescription() {
        return fDescription;
    }

    /**
     * Return <code>fBodyContent</code>
     */
    public String getBody() {
        return fBodyContent.toString().replaceAll("", " ");
    }

    /**
     * Return <code>fReference</code>
     */
    public boolean isReferencePage() {
        return fReference;
    }

    /**
     * Checks whether the input matches any element of the array, ignoring case.
     */
    private boolean isInStringArray(String input, String[] stringArray) {
        if (input == null || stringArray == null || stringArray.length == 0) {
            return false;
        }
        for (String arrayElement : stringArray) {
            if (input.equalsIgnoreCase(arrayElement)) {
                return true;
            }
        }
        return false;
    }

    //The piece of code below stops parsing by throwing overflow exceptions once the tag,character count has been exceeded.

    /**
     * Throws this overflow exception, if the amount of data exceeds a certain threshold.
     */
    class ParseOverFlowException extends RuntimeException {

        public ParseOverFlowException() {
        }
    }

    class SyntaxParsedException extends RuntimeException {

        public SyntaxParsedException() {
        }
    }
}
