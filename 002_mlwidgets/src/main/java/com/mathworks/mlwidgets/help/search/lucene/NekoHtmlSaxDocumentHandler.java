/*
 * Turns one HTML help page into a list of DocumentInfo records for a search index, using the
 * NekoHTML configuration of the Xerces SAX parser. getDocumentInfo builds a fresh inner parser for
 * each stream. Its startElement, characters, comment and endElement callbacks flip shared state
 * flags that route each text chunk to the title tag, the current record's title or section
 * headings, a table buffer, the body, or nowhere. When splitting is allowed, heading text right
 * after a named anchor closes the current record and opens a new one. At endDocument the last
 * record is saved, and the split-up <title> text supplies the section and page title for every
 * record.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xerces.parsers.AbstractSAXParser;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.cyberneko.html.HTMLConfiguration;
import org.cyberneko.html.HTMLEntities;
import org.xml.sax.InputSource;

public class NekoHtmlSaxDocumentHandler implements DocumentHandler {
    
	/**
	 * When true, and the page is not a reference page, heading text can split the page into
	 * several records.
	 */
	private boolean fAllowMultipleSections;
	
	/**
	 * Matches an '&' followed by non-whitespace characters up to a ';'; fixEntities decodes each
	 * match.
	 */
	private static final Pattern ENTITIES_PATTERN = Pattern.compile("\\&\\S*;");
	private static final String HEADER = "head";
    private static final String BODY = "body";
    private static final String TITLE = "title";
    private static final String ANCHOR = "a";
    private static final String TABLE = "table";
    private static final String IMAGE = "img";
    private static final String FRAMESET = "frameset";
    private static final String IMAGE_SOURCE = "src";
    private static final String NAME = "name";
    private static final String SEE_ALSO = "See Also";
    private static final String SCRIPT = "script";
    /**
     * Non-breaking space (U+00A0); characters turns it into a plain space before collapsing
     * whitespace.
     */
    private static final char NBSP = (char)160;
	
	/**
	 * Heading levels recognised either as element names or as the whole text of a comment. Only h1
	 * to h3 can start a new record; h4 text only ever goes to a title or to section headings.
	 */
	private enum SectionHeadingTag {
        h1, h2, h3, h4;
        
        private boolean startsNewDocument() {
        	return this != h4;
        }
        
        /**
         * Compares ignoring case. Callers lowercase the name before valueOf, because valueOf is
         * case-sensitive and the constants are lowercase.
         */
        private static boolean isSectionHeadingTag(String aTagName) {
        	SectionHeadingTag[] tags = SectionHeadingTag.values();
        	for (SectionHeadingTag tag : tags) {
                if (aTagName.equalsIgnoreCase(tag.toString())) {
                    return true;
                }
            }
            return false;
        }
    };
    
    NekoHtmlSaxDocumentHandler(boolean allowMultipleSections) {
    	fAllowMultipleSections = allowMultipleSections;
    }
    
	/**
	 * A new parser is built on each call, so flags and records never carry over between pages. Any
	 * failure, whether I/O or parsing, is printed and then wrapped. The parser's own list is
	 * returned.
	 */
	public List<DocumentInfo> getDocumentInfo(InputStream t_htmlContent) throws DocumentHandlerException {
	    try {
	        final NekoHtmlSaxParser parser = new NekoHtmlSaxParser();
	        
	    	final InputSource inputSource = new InputSource(t_htmlContent);
	        parser.parse(inputSource);
	        
	        return parser.getDocumentInfo();
        } catch (Exception e) {
        	e.printStackTrace();
        	throw new DocumentHandlerException("An error occurred while parsing an HTML document", e);
        }
    }

	/**
	 * Replaces each "&...;" run with its character. Decimal numeric references and names known to
	 * HTMLEntities are decoded; anything else is left as written. For example, "&amp;" becomes
	 * "&", "&#65;" becomes "A", and "&#x41;" is kept because "x41" is not decimal.
	 */
	private String fixEntities(String s) {
        final Matcher matcher = ENTITIES_PATTERN.matcher(s);
        int startIndex = 0;
        final StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            // Copies the plain text between the previous match and this one.
            result.append(s.substring(startIndex, matcher.start()));
            final String group = matcher.group();
            final String unescapedGroup = group.substring(1, group.length() - 1);
            if (unescapedGroup.startsWith("#")) {
                try {
                    result.append((char)Integer.parseInt(unescapedGroup.substring(1)));
                } catch (final Exception e) {
                    result.append(group);
                }
            } else {
                final int c = HTMLEntities.get(unescapedGroup);
                // HTMLEntities.get returns a negative value for unknown names, and such names are
                // copied unchanged.
                if (c > -1) {
                    result.append((char)c);
                } else {
                    result.append(group);
                }
            }
            startIndex = matcher.end();
        }
        // Copies the text after the last match, or the whole string when nothing matched.
        result.append(s.substring(startIndex));
        return result.toString();
    }
    
	/**
	 * Holds all per-page state, and is an inner class so it can read fAllowMultipleSections. One
	 * instance parses exactly one stream.
	 */
	private class NekoHtmlSaxParser extends AbstractSAXParser {
        private boolean fInHeader = false;
        private boolean fInBody = false;
        private boolean fInTitle = false;
        private boolean fInSeeAlso = false;
        private boolean fInScript = false;
        private boolean fInTable = false;
        private boolean fInPrevNext = false;
        private boolean fInCopyright = false;
        /**
         * True when the open heading came from a comment such as "<!-- h2 -->". With no end tag to
         * close it, the first text chunk closes it.
         */
        private boolean fIsSectionComment = false;
        /**
         * False until the current record's first heading ends. Until then heading text builds the
         * record's title; afterwards it becomes section headings.
         */
        private boolean fTitleComplete = false;
        private SectionHeadingTag fHeadingTag = null;
        private String fTitleTag;
        private StringBuffer fTableContent = null;
        private StringBuffer fBodyContent = null;
        /**
         * Name attribute of the last <a>. Every characters call clears it, so a split needs the
         * anchor directly before the heading text with no text in between, not even whitespace.
         */
        private String fCurrentAnchor;
        /**
         * Set by <meta name="chunktype" content="refpage">. It stops splitting and forces the page
         * title onto every record.
         */
        private boolean fReference = false;
        private List<DocumentInfo> fDocInfos = new ArrayList<DocumentInfo>();
        private DocumentInfo fCurrentDocInfo;
        /**
         * Once set, saveDocument adds no more records. Records saved before that stay in the list.
         */
        private boolean fDoNotIndex = false;
        
        private NekoHtmlSaxParser() {
            super(new HTMLConfiguration());
            // Creates the first empty record. Nothing is saved here because fCurrentDocInfo is
            // still null.
            startNewDocument(false);
        }
        
        @Override
        public void characters(final XMLString xmlString, final Augmentations aggmentations) throws XNIException {
            // Collapses whitespace runs, so "a \n\t b" becomes "a b". Only empty chunks return
            // early; a whitespace-only chunk becomes " ".
            final String cleanedUpString = (xmlString.toString()).replace(NBSP, ' ').replaceAll("\\s+", " ");
            if (cleanedUpString.length() == 0) {
                return;
            }
            
            // A chunk reading "See Also" in any case turns off body text until the next heading
            // element. The chunk itself is excluded too, because includeText is checked after
            // this.
            if (cleanedUpString.equalsIgnoreCase(SEE_ALSO)) {
            	fInSeeAlso = true;
            }
            
            if (fHeadingTag != null) {
            	// Example: after <h1>Intro</h1>, the text of <h2><a name="opts"></a>Options</h2>
            	// saves the Intro record and opens one with anchor "opts" and title "Options".
            	// Clearing the anchor below means a heading spread over several chunks opens only
            	// one record.
            	if (allowMultipleSections() && fHeadingTag.startsNewDocument() && fCurrentDocInfo.getTitle() != null && fCurrentAnchor != null) {
            		startNewDocument(true);
            	}
            		
            	if (!fTitleComplete) {
            		fCurrentDocInfo.appendToTitle(fixEntities(cleanedUpString));
            	} else {
            		fCurrentDocInfo.addSectionHeading(fixEntities(cleanedUpString));
            	}
            	
            	// A comment-started heading has no end tag, so it covers only this one chunk.
            	if (fIsSectionComment) {
            		fHeadingTag = null;
            		fTitleComplete = true;
            	}
            }
            
            if (this.fInTitle) {
                if (this.fTitleTag == null) {
                    this.fTitleTag = cleanedUpString;
                }
                else {
                    this.fTitleTag = this.fTitleTag + cleanedUpString;
                }
                
                String upperCaseString = cleanedUpString.toUpperCase();
                // The title is checked chunk by chunk; a table-of-contents or index title marks
                // the whole page as not to be indexed.
                if (upperCaseString.indexOf(": TABLE OF CONTENTS") >= 0 || upperCaseString.indexOf(": INDEX") >= 0) {
                	fDoNotIndex = true;
                }
            }
            else if (this.includeText()) {
            	appendContent(cleanedUpString);
            }
                    
            fCurrentAnchor = null;
        }
        
        private void appendContent(String aText) {
        	if (fInPrevNext || fInCopyright) {
        		return;
        	}
        	if (this.fInTable && this.fTableContent != null) {
            	this.fTableContent.append(aText);
            } else if (this.fBodyContent == null) {
            	this.fBodyContent = new StringBuffer(aText);
            } else {
            	this.fBodyContent.append(aText);
            }
        }
        
        private boolean includeText() {
        	return this.fInBody && !this.fInSeeAlso && !this.fInScript;
        }
        
        @Override
        public void startElement(final QName qName, final XMLAttributes xmlAttributes, final Augmentations aggmentations) {
        	// The branches are exclusive, so body elements are checked only when no head-level tag
        	// matched. Every element is still passed to super.
        	if (qName.rawname.equalsIgnoreCase("meta")) {
        		String name = xmlAttributes.getValue(NAME);
        		String content = xmlAttributes.getValue("content");
        		if (name != null && name.equalsIgnoreCase("chunktype") && content != null && (content.equalsIgnoreCase("refpage"))) {
        			fReference = true;
        		}
        	}
        	else if (qName.rawname.equalsIgnoreCase(HEADER)) {
                this.fInHeader = true;
            }
            else if (qName.rawname.equalsIgnoreCase(BODY)) {
                this.fInBody = true;
            }
            else if (this.fInHeader && qName.rawname.equalsIgnoreCase(TITLE)) {
                this.fInTitle = true;
            }
            else if (qName.rawname.equalsIgnoreCase(FRAMESET)) {
            	fDoNotIndex = true;
            }
            
            else if (this.fInBody) {
            	startBodyElement(qName, xmlAttributes);
            }
            
            super.startElement(qName, xmlAttributes, aggmentations);
        }
        
        private void startBodyElement(QName qName, XMLAttributes xmlAttributes) {
            // Along with the space added in endElement, this keeps text in neighbouring elements
            // apart: "<td>a</td><td>b</td>" ends up as "a b" once getBody collapses whitespace.
            appendContent(" ");
            
            if (qName.rawname.equalsIgnoreCase(ANCHOR)) {
            	// An <a> without a name attribute gives null, which clears any pending anchor.
            	fCurrentAnchor = xmlAttributes.getValue(NAME);
            }
            else if (qName.rawname.equalsIgnoreCase(SCRIPT)) {
            	this.fInScript = true;
            }
            else if (SectionHeadingTag.isSectionHeadingTag(qName.rawname.toLowerCase())) {
                // valueOf cannot fail here because the lowercased name has just matched a
                // constant. Resetting fInSeeAlso lets text after the next heading back into the
                // body.
                fHeadingTag = SectionHeadingTag.valueOf(qName.rawname.toLowerCase());
                fIsSectionComment = false;
                fInSeeAlso = false;
            }
            else if (qName.rawname.equalsIgnoreCase(TABLE)) {
            	this.fInTable = true;
            	this.fTableContent = new StringBuffer();
            }
            else if (qName.rawname.equalsIgnoreCase(IMAGE)) {
                final String source = xmlAttributes.getValue(IMAGE_SOURCE);
                // An image whose src is "b_prev.gif" (any case) marks the enclosing table as
                // navigation: the buffer is discarded and appendContent drops text until </table>.
                if (source != null && source.equalsIgnoreCase("b_prev.gif")) {
                    this.fInPrevNext = true;
                    this.fTableContent = null;
                }
            } else if (qName.rawname.equalsIgnoreCase("p")) {
                final String className = xmlAttributes.getValue("class");
                if (className != null && className.equalsIgnoreCase("copy")) {
                    fInCopyright = true;
                }
            }
        }
        
        private boolean allowMultipleSections() {
        	// Reference pages always stay a single record.
        	return fAllowMultipleSections && !isReferencePage();
        }
        
        /**
         * Saves the current record, then resets the body and title state. Only records opened by a
         * split inherit the pending anchor.
         */
        private void startNewDocument(boolean carryOverCurrentAnchor) {
        	saveDocument();
        	fBodyContent = null;
        	fCurrentDocInfo = new DocumentInfo();
        	fTitleComplete = false;
        	if (carryOverCurrentAnchor) {
        		fCurrentDocInfo.setAnchor(fCurrentAnchor);
        	}
		}
        
        private void saveDocument() {
        	// The body is whitespace-collapsed and trimmed, or null when the record collected no
        	// text.
        	if (fCurrentDocInfo != null && !fDoNotIndex) {
        		String body = getBody();
        		if (body != null) {
        			fCurrentDocInfo.setBody(body.trim());
        		} else {
        			fCurrentDocInfo.setBody(null);
        		}
	        	fDocInfos.add(fCurrentDocInfo);
        	}
        }
        
        @Override
        public void endElement(final QName qName, final Augmentations augmentations) throws XNIException {
        	if (this.fInBody) {
        		// This runs before the flags below change, so </body> itself still adds a space.
        		// Inside a table the space goes into the table buffer.
        		appendContent(" ");
        	}
        	
        	if (qName.rawname.equalsIgnoreCase(HEADER)) {
                this.fInHeader = false;
            }
            else if (qName.rawname.equalsIgnoreCase(BODY)){
                this.fInBody = false;
            }
            else if (this.fInHeader && qName.rawname.equalsIgnoreCase(TITLE)) {
                this.fInTitle = false;
            }
            else if (qName.rawname.equalsIgnoreCase(SCRIPT)) {
            	this.fInScript = false;
            }
            else if (qName.rawname.equalsIgnoreCase(TABLE)) {
            	this.fInTable = false;
                // Buffered table text joins the body unless the table held the previous/next
                // image.
                if (!fInPrevNext && fTableContent != null) {
                    appendContent(fTableContent.toString());
                }
                fInPrevNext = false;
                fTableContent = null;
            } 
            
            else if (qName.rawname.equalsIgnoreCase("p")) {
                fInCopyright = false;
            }
            
            else if (SectionHeadingTag.isSectionHeadingTag(qName.rawname.toLowerCase())) {
            	// Once an element heading closes, later headings in the same record become section
            	// headings.
            	fHeadingTag = null;
                fTitleComplete = true;
            }
        }
        
        @Override
        public void comment(XMLString text, Augmentations augs) {
        	String comment = text.toString().trim().toLowerCase();
        	// Only a comment whose whole trimmed text is h1 to h4 (any case) opens a heading.
        	if (SectionHeadingTag.isSectionHeadingTag(comment)) {
        		fHeadingTag = SectionHeadingTag.valueOf(comment);
        		fIsSectionComment = true;
        	}
        	super.comment(text, augs);
        }
        
        @Override
        public void endDocument(Augmentations augmentations)
                throws XNIException {
        	// Saves the last record, then finds the section: text after "::" unless it equals the
        	// page title, else the last parenthesised text, else the page title. With no <title>
        	// text the section is null and the records get no section, reference flag or page
        	// title here.
        	super.endDocument(augmentations);
        	saveDocument();
        	String[] titles = parseTitleTag();
        	String pageTitle = titles[0];
        	String sectionHeading = (titles[1] == null || titles[1].equals(pageTitle)) ? titles[2] : titles[1]; 
        	sectionHeading = (sectionHeading == null) ? pageTitle : sectionHeading;
        	
        	if (sectionHeading != null) {
	        	sectionHeading = fixEntities(sectionHeading.trim());
	        	for (DocumentInfo info : fDocInfos) {
		        	info.setSection(fixEntities(sectionHeading));
		        	info.setReferencePage(this.isReferencePage());
		        	// Reference pages always take the page title. Other pages keep a title
		        	// gathered from their headings.
		        	if (info.getTitle() == null || isReferencePage()) {
		        		if (pageTitle != null) {
		        			info.setTitle(fixEntities(pageTitle));
		        		}
		        	}
	        	}
        	}
        }
        
        // Splits the title into [page title, text after "::", text in the last parentheses].
        private String[] parseTitleTag() {
	    	// Example: "Axes :: Properties (Graphics)" gives ["Axes ", "Properties", "Graphics"].
	    	// Parentheses count only when the last "(" comes before the last ")".
	    	String[] titles = new String[3];
	    	String rawTitle = (this.fTitleTag);
	    	if (rawTitle != null) {
	        	rawTitle = rawTitle.trim();
	        	int startSectionIdx = rawTitle.lastIndexOf("(");
	        	int endSectionIdx = rawTitle.lastIndexOf(")");
	        	if (startSectionIdx >= 0 && endSectionIdx > startSectionIdx) {
	        		titles[2] = rawTitle.substring(startSectionIdx + 1, endSectionIdx);
	        		rawTitle = rawTitle.substring(0, startSectionIdx);
	        	}
	        	
	        	int namespaceIdx = rawTitle.indexOf("::");
	        	if (namespaceIdx > -1) {
	        		titles[1] = rawTitle.substring(namespaceIdx + 2).trim();
	        		titles[0] = rawTitle.substring(0, namespaceIdx);
	        	} else {
	        		titles[0] = rawTitle;
	        	}
	        }
	    	return titles;
        }
        
	    private List<DocumentInfo> getDocumentInfo() {
		    // Returns the live list that saveDocument fills.
		    return fDocInfos;
	    }
	    
	    private String getBody() {
	    	// Collapses the spaces added around elements along with the text's own whitespace.
	    	return (this.fBodyContent != null) ? this.fBodyContent.toString().replaceAll("\\s+", " ") : null;
	    }
	    
		private boolean isReferencePage() {
			return fReference;
		}
    }
    
	public static void main(String[] argv) throws Exception {
		// Command-line check: parses each path with splitting on and prints every record's fields.
		NekoHtmlSaxDocumentHandler h = new NekoHtmlSaxDocumentHandler(true);
		for (String arg : argv) {
			System.out.println("*** Indexing document: " + arg + " ***");
			List<DocumentInfo> docInfos = h.getDocumentInfo(new FileInputStream(new File(arg)));
			for (DocumentInfo docInfo : docInfos) {
				System.out.println("Title: " + docInfo.getTitle());
				System.out.println("Section: " + docInfo.getSection());
				System.out.println("Anchor: " + docInfo.getAnchor());
				System.out.println("Ref page? " + docInfo.isReferencePage());
				System.out.println("Content: " + docInfo.getBody());
				System.out.println("Section headings: " + docInfo.getSectionHeadings());
				System.out.println("------------------------------------------------");
			}
		}
	}
}
