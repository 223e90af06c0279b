/*
 * Reads a help table-of-contents XML stream with a SAX reader and builds a Swing tree of category
 * nodes holding function leaf nodes. The static parse method hands the stream to a private handler
 * that keeps all parse state in fields: flags for which element is open, text buffers for the
 * pending name, purpose line and file, and the node that new children are attached to. The handler
 * picks a format from the version attribute of the toc element, then sends every start, end and
 * text event to the matching version 1 or version 2 routine. Version 2 builds Category and
 * FunctionItem nodes; version 1 builds FunctionItem leaves under plain tree nodes.
 */
package com.mathworks.mlwidgets.help;

import java.io.InputStream;

import javax.swing.tree.DefaultMutableTreeNode;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public final class FunctionCategoryXMLParser {

    //Parse the inputStream and build the model
    public static DefaultMutableTreeNode parse(InputStream inputStream) {
        try {
            // Create a SAX Parser
            XMLReader xmlReader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            // With both external entity features off, the reader does not load external entities
            // that the document refers to.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // Create and set a handler for it
            CatagoryHandler catagoryHandler = new CatagoryHandler();
            xmlReader.setContentHandler(catagoryHandler);

            // Create and a supply a source
            InputSource inputSource = new InputSource(inputStream);

            // Parse the document
            xmlReader.parse(inputSource);

            // The handler's current category node after parsing is the result
            return catagoryHandler.fCurrentCategoryNode;
            
        } catch (Exception e) {
            return null;
        }
    }

    private static class CatagoryHandler extends DefaultHandler {
        private boolean fInCategoryTag = false;
        private boolean fInFunctionTag = false;
        /**
         * Text buffers. SAX may deliver one element's text in several characters calls, so the
         * routines append to these and the end-element routines consume and reset them.
         */
        private String fCategoryName = "";
        private String fFunctionName = "";
        private boolean fInLabelTag = false;
        /**
         * Node that new children are added to. It is null until the first category node is
         * created, and any function item seen before then is built and dropped.
         */
        private DefaultMutableTreeNode fCurrentCategoryNode;
        private String fH1Line = "";
        private String fFile = "";
        /**
         * Format selector. It stays 1 until a toc element carries a version attribute; any value
         * other than 1 or 2 makes the handler ignore all later events.
         */
        private int fVersion = 1; // default to toc version 1
        private boolean fV2InTokenTag = false;
        private boolean fV2InNameTag = false;
        private boolean fV2InPurposeTag = false;
        /**
         * Number of tocitem elements currently open in version 2. fV2InTokenTag stays true until
         * this count returns to zero.
         */
        private int fV2toctagDepth = 0;

        /**
         * The version is read only while it is still 1, and only from a toc element. The value is
         * parsed as a double and truncated, so "2.0" and "2.9" both select version 2, and an
         * unparsable value falls back to 1. The toc element itself is then passed on to the chosen
         * routine.
         */
        @Override
        public void startElement(String name, String localName, String qName, Attributes attributes) throws SAXException {
            // first this version of the toc files
            if (fVersion == 1 && "toc".equals(localName)) {
                for (int i = 0; i < attributes.getLength(); i++) {
                    if ("version".equalsIgnoreCase(attributes.getLocalName(i))) {
                        try {
                            fVersion = (int)Double.parseDouble(attributes.getValue(i));
                        } catch (NumberFormatException nfe) {
                            // default to version 1
                            fVersion = 1;
                        }
                    }
                }
            }
            if (fVersion == 1) {
                startElement_v1(localName, attributes);
            } else if (fVersion == 2) {
                startElement_v2(localName, attributes);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (fVersion == 1) {
                endElement_v1(localName);
            } else if (fVersion == 2) {
                endElement_v2(localName);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            if (fVersion == 1) {
                characters_v1(ch, start, length);
            } else if (fVersion == 2) {
                characters_v2(ch, start, length);
            }
        }

        //
        // version 1 toc file handling
        //
        private void startElement_v1(String localName, Attributes attributes) {
            // Version 1: a functionsection or functionsbycategory element opens a category scope,
            // a label inside that scope names a new category, and a functionitem takes its name
            // and file from attributes and its purpose line from its text.
            if ("functionsection".equals(localName)  || "functionsbycategory".equals(localName)) {
                fInCategoryTag = true;
            } else if ("functionitem".equals(localName)) {
                fInFunctionTag = true;

                fFunctionName = "";
                fH1Line =  "";
                fFile = "";

                for (int i=0; i < attributes.getLength(); i++) {
                    if ("name".equals(attributes.getLocalName(i))) {
                        fFunctionName = attributes.getValue(i);
                    } else if ("file".equals(attributes.getLocalName(i))) {
                        fFile = attributes.getValue(i);
                    }
                }
            }

            // This check runs after the branches above, so any label element seen while the
            // category flag is set starts collecting category text, even one inside a
            // functionitem.
            if (fInCategoryTag && "label".equals(localName)) {
                fInLabelTag = true;
            }
        }

        private void endElement_v1(String localName) {
            // Closing a section clears the single category flag, which is a flag and not a count,
            // and moves up one level unless the current node has no parent.
            if ("functionsection".equals(localName) || "functionsbycategory".equals(localName)) {
                fInCategoryTag = false;
                if  (fCurrentCategoryNode != null
                    && fCurrentCategoryNode.getParent() != null) {
                    fCurrentCategoryNode = (DefaultMutableTreeNode) fCurrentCategoryNode.getParent();
                }
            } else if ("functionitem".equals(localName)) {
                fInFunctionTag = false;
                if (fFunctionName != null) {
                  // add to fCurrentCategoryNode
                    FunctionItem item = new FunctionItem(fFunctionName, fH1Line, fFile);
                    if (fCurrentCategoryNode != null) {
                        fCurrentCategoryNode.add(item);
                    }
                }
                fFunctionName = "";
                fH1Line = "";
                fFile = "";

            } else if ("label".equals(localName)) {
                fInLabelTag = false;
                // A label closed inside a category scope creates a node from the collected text,
                // attaches it under the current node and descends into it. A second label in the
                // same section therefore nests under the first rather than beside it.
                if (fInCategoryTag) {
                    DefaultMutableTreeNode node = new DefaultMutableTreeNode(fCategoryName, true);
                    if (fCurrentCategoryNode != null) {
                        fCurrentCategoryNode.add(node);
                    }
                    fCurrentCategoryNode = node;

                    fCategoryName = ""; // reset  categories name
                }
            }
            
        }

        private void characters_v1(char[] ch, int start, int length) {
            char[] span = new char[length];

            //copy the segment from the buffer
            System.arraycopy(ch, start, span, 0, length);
            // Label text takes precedence over function text when both flags are set; text outside
            // both is dropped.
            if (fInLabelTag && fInCategoryTag) {
                //label value falls here
                fCategoryName += new String(span);
            } else if (fInFunctionTag) {
                fH1Line += new String(span);
            }
        }

        //
        // version 2 toc handling
        //
        private void startElement_v2(String localName, Attributes attributes) {
            // A nested tocitem is what shows that its parent is a category. Text gathered directly
            // inside the outer tocitem becomes a Category node, with the outer item's target as
            // its path. Example: in <tocitem target="a.html">Math<tocitem target="sin.html">, Math
            // becomes a category with path a.html, added under the current node or made the root
            // when there is none.
            if ("tocitem".equals(localName)) {
                fV2toctagDepth++;
                // is this a category tag
                if (fV2InTokenTag && isValidCategoryName(fCategoryName)) {
                    // this a category tag
                    Category category = new Category(fCategoryName.trim(), fFile);
                    if (fCurrentCategoryNode != null) {
                        fCurrentCategoryNode.add(category);
                    }
                    fCurrentCategoryNode = category;

                    fCategoryName = "";
                }
                // tocitem should have the target attribute for function items
                for (int i=0; i < attributes.getLength(); i++) {
                    if ("target".equals(attributes.getLocalName(i))) {
                        fFile =  attributes.getValue(i);
                    }
                }

                fV2InTokenTag = true;
                return;
            }
            // tags outside of a tocitem are ignored
            if (!fV2InTokenTag) {
                return;
            }

            if ("name".equals(localName)) {
                fV2InNameTag = true;
            }
            if ("purpose".equals(localName)) {
                fV2InPurposeTag = true;
            }
        }

        /**
         * Blank or whitespace-only text never counts as a name, so layout whitespace between tags
         * creates no category.
         */
        private static boolean isValidCategoryName(String categoryName) {
            return categoryName != null && !categoryName.trim().isEmpty();
        }

        private void endElement_v2(String localName) {
            if (!fV2InTokenTag) {
                return;
            }

            // new toc item
            if ("tocitem".equals(localName)) {
                // Continuing the example, closing <tocitem
                // target="sin.html"><name>sin</name><purpose>Sine</purpose> adds a FunctionItem
                // named sin, with line Sine and path sin.html, under Math. Closing the outer Math
                // item then finds no function name, and because Math has no parent it only clears
                // the category text.
                fV2toctagDepth--;
                // check if we are in a function item tag
                if (fFunctionName != null && !fFunctionName.trim().isEmpty()) {
                    //this is a function tag
                    FunctionItem item = new FunctionItem(fFunctionName, fH1Line, fFile);
                    if (fCurrentCategoryNode != null) {
                        fCurrentCategoryNode.add(item);
                    }
                    fFunctionName = "";
                    fH1Line = "";
                    fFile = "";
                } else if (fCurrentCategoryNode != null
                           && fCurrentCategoryNode.getParent() != null
                           && !isValidCategoryName(fCategoryName)) {
                    // get the parent of the category 
                    fCurrentCategoryNode = (DefaultMutableTreeNode) fCurrentCategoryNode.getParent();
                } else {
                    // Reached when the current node is the root or when non-blank category text is
                    // left over; the text is dropped so it cannot name a later category.
                    fCategoryName = "";
                }

                fV2InNameTag = false;
                fV2InPurposeTag = false;
                // Only the end of the outermost tocitem leaves the item scope; until then, text
                // between items keeps collecting as category text.
                if (fV2toctagDepth == 0) {
                    fV2InTokenTag = false;
                }

                return;
            }
            if ("name".equals(localName)) {
                fV2InNameTag = false;
            }
            if ("purpose".equals(localName)) {
                fV2InPurposeTag = false;
            }
        }

        private void characters_v2(char[] ch, int start, int length) {
            char[] span = new char[length];
            // copy the segment from the buffer
            System.arraycopy(ch, start, span, 0, length);
            // Each chunk loses its newlines and tabs before it is appended. Spaces remain, which
            // is why category names are trimmed and blank text is rejected.
            String item = (new String(span)).replaceAll("[\n|\t]", ""); // remove \n and \t in the toc items text
            if (fV2InNameTag) {
                fFunctionName += item;
            } else if (fV2InPurposeTag) {
                //comment or h1 line
                fH1Line += item;
            } else if (fV2InTokenTag) {
                // label or category name
                fCategoryName += item;
            }
        }
    }


    // Tree classes
    public static class FunctionItem extends DefaultMutableTreeNode {

        /**
         * Leaf node that does not allow children; its user object is the function name. These
         * fields hold the function's one-line description and its reference page path.
         */
        private String iH1Line;
        private String iPath;

        public FunctionItem(String name, String h1Line, String path) {
            super(name, false);
            this.iH1Line = h1Line;
            this.iPath = path;
        }

        public String getH1Line() {
            return iH1Line;
        }
        
        public String getRefPagePath() {
            return iPath;
        }
    }

    public static class Category extends DefaultMutableTreeNode {
        /**
         * Node that allows children, with the category name as user object and the target of its
         * tocitem as its page path.
         */
        private String iPath;

        public Category(String category, String path) {
            super(category, true);
            this.iPath = path;
        }

        public String getRefPagePath() {
            return iPath;
        }
    }
}
