/*
 * Rewrites the WordML DOM nodes of an MLX document before comparison, one node at a time for each
 * side. Paragraphs styled LiveAppLine are tagged and recorded by line id, and their numOfCodeLines
 * value sets how many following code lines belong to that app. Code-styled paragraphs are split
 * into lines, and each line becomes a line-map element whose text is appended either to the app's
 * combined node or to one document-wide combined code node. Runs in text or heading paragraphs are
 * split into one element per word. Code and document line ids come from per-document counters in
 * the shared DocumentInfoManager, so nodes must be customized in document order for ids and app
 * ownership to line up.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.difference.text.TextToWordTokenizer;
import com.mathworks.comparisons.util.Side;
import com.mathworks.mde.liveeditor.comparison.utilities.MLXComparisonNodeUtilities;
import com.mathworks.mde.liveeditor.comparison.utilities.MLXComparisonUtils;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.dom.util.NodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.dom.xercesimpl.ElementImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Node customizer for any customizations we need to make to our nodes,
 * including the creation of any new nodes we might need.
 */
public class MLXDomNodeCustomizer implements DOMNodeCustomizer {
    /**
     * Line id of the most recent LiveAppLine paragraph, read from its mlx_comp_line_id attribute;
     * it is the key into the side maps and is written onto app code elements.
     */
    private int liveAppLine; 
    /**
     * Count of code lines still owed to the current live app, set from numOfCodeLines and
     * decremented per line in combineCodeLines; it is shared by both sides, so it tracks only one
     * app at a time.
     */
    private int liveAppCodeLines = 0;
    private final DocumentInfoManager documentInfoManager;
    /**
     * Kept separate per side because line ids repeat across the two documents; maps a LiveAppLine
     * id to its paragraph node so app code can be attached under it.
     */
    private Map<Integer, ComparisonNode> leftLineToLiveAppIdentifier = new HashMap<Integer, ComparisonNode>();
    private Map<Integer, ComparisonNode> rightLineToLiveAppIdentifier = new HashMap<Integer, ComparisonNode>();

    public MLXDomNodeCustomizer(DocumentInfoManager documentInfoManager) {
        this.documentInfoManager = documentInfoManager;
    }

    @Override
    public boolean canCustomizeNode(ComparisonNode comparisonNode) {
        // Every node is offered to customizeNode, which decides on its own whether to change it.
        return true;
    }

    @Override
    public void customizeNode(ComparisonNode comparisonNode, Side side) {
        // The branches are exclusive: a paragraph has a single style value, and text runs are w:r
        // elements rather than w:p.
        if (needsLiveAppCustomization(comparisonNode)) {
            tagLiveAppNode(comparisonNode);
            // Relies on tagLiveAppNode having just set liveAppLine, which is the map key.
            addLiveAppIdentifierNodeToMap(comparisonNode, side);
            setAppCodeLinesFromNode(comparisonNode);
        } else if (needsCodeCustomization(comparisonNode)) {
            combineCodeLines(comparisonNode, side);
        } else if (needsTextCustomization(comparisonNode)) {
            separateTextRuns(comparisonNode);
        }
    }

    public boolean needsCodeCustomization(ComparisonNode comparisonNode) {
        return isCodeParagraphNode(comparisonNode);
    }

    public boolean needsTextCustomization(ComparisonNode comparisonNode) {
        boolean isTextRun = comparisonNode.getTagName().equals("w:r");
        return isTextRun && isPartOfAnyText(comparisonNode);
    }
    
    public boolean needsLiveAppCustomization(ComparisonNode comparisonNode) {
        return isParagraphWithCorrectStyle(comparisonNode, "LiveAppLine");
    }
    
    public void setAppCodeLinesFromNode(ComparisonNode comparisonNode) {
        // Walks w:customXml, then w:customXmlPr, then the numOfCodeLines attribute; if any step is
        // missing, liveAppCodeLines keeps its previous value.
        ComparisonNode customXmlNode = (ComparisonNode) NodeUtils.getFirstChildNodeByTagName(comparisonNode, "w:customXml");
        if (customXmlNode == null) {
            return;
        }

        ComparisonNode customXmlPrNode = (ComparisonNode) NodeUtils.getFirstChildNodeByTagName(customXmlNode, "w:customXmlPr");
        if (customXmlPrNode == null) {
            return;
        }
        
        ComparisonNode numCodeLinesAttrNode = getNumCodeLinesAttrNode(customXmlPrNode);
        if (numCodeLinesAttrNode == null) {
            return;
        }
        
        // Integer.parseInt throws NumberFormatException when the w:val value is not a whole
        // number.
        liveAppCodeLines = Integer.parseInt(NodeUtils.getAttributeValue(numCodeLinesAttrNode, "w:val"));
    }
    
    public int getLiveAppCodeLines() {
        return liveAppCodeLines; 
    }
        
    private ComparisonNode getNumCodeLinesAttrNode(ComparisonNode customXmlPrNode) {
        ComparisonNode numCodeLinesAttrNode = null;
        
        // Returns the first child whose w:name is numOfCodeLines, or null when none matches.
        for (Node child : NodeUtils.getChildren(customXmlPrNode)) {
            if (NodeUtils.getAttributeValue(child, "w:name").equals("numOfCodeLines")) {
                numCodeLinesAttrNode = (ComparisonNode) child;
                break;
            }
        }
        
        return numCodeLinesAttrNode;
    }

    private boolean isCodeParagraphNode(ComparisonNode comparisonNode) {
        return isParagraphWithCorrectStyle(comparisonNode,
                "code");
    }

    private boolean isParagraphWithCorrectStyle(ComparisonNode comparisonNode,
            String correctStyleName) {
        try {
            // Expects a w:p whose first child's first child is the style element, for example w:p
            // > w:pPr > w:pStyle w:val="code"; a missing level returns false instead of throwing.
            if (comparisonNode == null || comparisonNode.getFirstChild() == null
                    || comparisonNode.getFirstChild().getFirstChild() == null) {
                return false;
            }
            
            if (!comparisonNode.getTagName().equals("w:p")) {
                return false;
            }
            ComparisonNode styleNode = (ComparisonNode) comparisonNode
                    .getFirstChild().getFirstChild();

            return (styleNode.getTagName().equals("w:pStyle")
                    && styleNode.getAttribute("w:val")
                            .equals(correctStyleName));
        } catch (ClassCastException e) {
            // If the child node isn't of the correct type, we shouldn't
            // be customizing it.
            return false;
        }
    }

    /**
     * Searches direct children only and casts each to ComparisonNode; returns null for a null
     * parent or when nothing matches.
     */
    private ComparisonNode getFirstChildWithTag(
            ComparisonNode comparisonNode, String tagName) {

        if (comparisonNode == null) {
            return null;
        }

        NodeList nodeList = comparisonNode.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            ComparisonNode childNode = (ComparisonNode) nodeList.item(i);

            if (childNode.getTagName().equals(tagName)) {
                return childNode;
            }
        }

        return null;
    }

    private void combineCodeLines(ComparisonNode comparisonNode, Side side) {
        // Adds code paragraph to combined code node
        Document lineMapOwnerDocument = comparisonNode.getOwnerDocument();
        // First pass: each live control gets absolute line ids offset from the counters as they
        // stood before this paragraph's lines were counted, e.g. code line id 5 plus
        // startOffsetLine 2 gives mlx_comp_code_line 7.
        NodeList codeRunNodeList = comparisonNode.getChildNodes();
        
        for (int i = 0; i < codeRunNodeList.getLength(); i++) {
            ComparisonNode possibleLiveControlNode = getLiveControlChildUnderNode((ComparisonNode) codeRunNodeList.item(i));
            
            if (possibleLiveControlNode != null) {
                String lineOffset = getLiveControlLineOffset(possibleLiveControlNode);
                
                // An empty offset ends the scan, so any later live controls in the same paragraph
                // get no line attributes.
                if (lineOffset.isEmpty()) {
                    break;
                }
                
                possibleLiveControlNode.setAttribute("mlx_comp_code_line", 
                        String.valueOf(documentInfoManager.getCurrentCodeLineId(lineMapOwnerDocument) + Integer.valueOf(lineOffset)));
                
                possibleLiveControlNode.setAttribute("mlx_comp_doc_line", 
                        String.valueOf(documentInfoManager.getCurrentDocLineId(lineMapOwnerDocument) + Integer.valueOf(lineOffset)));
            }
        }

        // Second pass: an empty paragraph still yields one empty line, so it still uses up a line
        // id.
        ArrayList<String> individualCodeLines = getIndividualCodeLines(
                getCodeText(comparisonNode));

        for (String codeLine : individualCodeLines) {
            ElementImpl lineNode;
            
            /* Add code lines from a Live App to the combined node of their
             * LiveAppLine, otherwise add them as code lines to the combined
             * code node of the document. */
            if (liveAppCodeLines > 0) {
                // While app lines remain, the line goes to the current app's combined node and
                // only the doc line id advances, so app code does not shift the document's code
                // line numbers. For example, numOfCodeLines 2 and a three-line paragraph send
                // lines one and two to the app and line three to the document code node.
                ElementImpl combinedNode = getCombinedNodeForCurrentApp(lineMapOwnerDocument, side);
                // The first child is the contents element created together with the combined node,
                // so its text grows by one newline-terminated line per call.
                String currentCodeLines = combinedNode.getFirstChild().getTextContent();
                String newCodeLines = currentCodeLines + codeLine + "\n";
                lineNode = new ElementImpl((CoreDocumentImpl) lineMapOwnerDocument,
                        "mlx_comp_app_code");
                lineNode.setAttribute("mlx_comp_live_app_line", Integer.toString(liveAppLine));
                lineNode.setAttribute("mlx_comp_doc_line", 
                        String.valueOf(documentInfoManager.getCurrentDocLineId(lineMapOwnerDocument)));
                
                documentInfoManager.incrementDocLineId(lineMapOwnerDocument);
                
                combinedNode.appendChild(lineNode);
                
                Node currentCodeContents = NodeUtils.getFirstChildNodeByTagName(combinedNode, "mlx_comp_app_code_contents");
                currentCodeContents.setTextContent(newCodeLines);
                
                liveAppCodeLines--; 
            } else {
                // All non-app lines of a document share one combined node, which
                // getCombinedCodeNode finds or creates.
                ElementImpl combinedNode = getCombinedCodeNode(lineMapOwnerDocument);

                String currentCodeLines = combinedNode.getFirstChild()
                        .getTextContent();
                String newCodeLines = currentCodeLines + codeLine + "\n";
                lineNode = new ElementImpl((CoreDocumentImpl) lineMapOwnerDocument,
                        "mlx_comp_code_line_map");
                lineNode.setAttribute("mlx_comp_code_line", 
                        String.valueOf(documentInfoManager.getCurrentCodeLineId(lineMapOwnerDocument)));
                lineNode.setAttribute("mlx_comp_doc_line", 
                        String.valueOf(documentInfoManager.getCurrentDocLineId(lineMapOwnerDocument)));
                
                // Both counters advance per line, so the next line or live control sees ids one
                // higher.
                documentInfoManager.incrementCodeLineId(lineMapOwnerDocument);
                documentInfoManager.incrementDocLineId(lineMapOwnerDocument);

                combinedNode.appendChild(lineNode);
                
                Node currentCodeContents = NodeUtils.getFirstChildNodeByTagName(combinedNode, "mlx_comp_code_contents");
                currentCodeContents.setTextContent(newCodeLines);
            }
        }
    }
    
    /** Returns livecontrol node itself or child if appropriate or null */
    private ComparisonNode getLiveControlChildUnderNode(ComparisonNode comp) {
        // A live control appears either as a direct w:customXml with w:element set to livecontrol,
        // or wrapped in mc:AlternateContent > mc:Choice.
        if (comp.getTagName().equals("w:customXml") && doesNodeHaveLiveControlElementValue(comp)) {
            return comp;
        } else if (comp.getTagName().equals("mc:AlternateContent")) {
            ComparisonNode choice = (ComparisonNode) NodeUtils.getFirstChildNodeByTagName(comp, "mc:Choice");
            ComparisonNode customXml = (ComparisonNode) NodeUtils.getFirstChildNodeByTagName(choice, "w:customXml");
            if (customXml != null && doesNodeHaveLiveControlElementValue(customXml)) {
                return customXml;
            }
        }
        return null;
    }
    
    private boolean doesNodeHaveLiveControlElementValue(ComparisonNode customXmlNode) {
        return customXmlNode.getAttribute("w:element").equals("livecontrol");
    }
    
    private ElementImpl getCombinedNodeForCurrentApp(Document lineMapOwnerDocument, Side side) {
        ElementImpl nodeForLiveApp = null;
        
        // Any side other than LEFT or RIGHT leaves the result null.
        if (side == Side.LEFT) {
            nodeForLiveApp = retrieveCombinedNodeFromMap(lineMapOwnerDocument, leftLineToLiveAppIdentifier);
            
        } else if (side == Side.RIGHT) {
            nodeForLiveApp = retrieveCombinedNodeFromMap(lineMapOwnerDocument, rightLineToLiveAppIdentifier);
        } 

        return nodeForLiveApp;
    }
    
    private ElementImpl retrieveCombinedNodeFromMap(Document lineMapOwnerDocument, Map<Integer, ComparisonNode> lineToIdMap) {
        // Looks up the paragraph recorded for liveAppLine on this side; its combined node is
        // created on first use and reused after that.
        ComparisonNode liveAppNode = lineToIdMap.get(liveAppLine);
        ElementImpl combinedNode = (ElementImpl) NodeUtils.getFirstChildNodeByTagName(liveAppNode, "mlx_comp_app_combined_code");
        
        if (combinedNode == null) {
            combinedNode = new ElementImpl((CoreDocumentImpl) lineMapOwnerDocument, "mlx_comp_app_combined_code");
            combinedNode.setAttribute("mlx_comp_live_app_line", Integer.toString(liveAppLine));

            ElementImpl codeContentsNode = new ElementImpl((CoreDocumentImpl) lineMapOwnerDocument, "mlx_comp_app_code_contents");
            combinedNode.appendChild(codeContentsNode);
            
            liveAppNode.appendChild(combinedNode);
        }
        return combinedNode;
    }

    private ElementImpl getCombinedCodeNode(Document lineMapOwnerDocument) {
        // Only the first mlx_comp_combined_code element in the document is used; it is created
        // lazily on the first non-app code line.
        ElementImpl combinedCodeNode = (ElementImpl) lineMapOwnerDocument.getElementsByTagName("mlx_comp_combined_code").item(0);

        if (combinedCodeNode == null) {
            combinedCodeNode = createAndAppendCombinedCodeNode(lineMapOwnerDocument);
        }
        
        return combinedCodeNode;
    }

    private ElementImpl createAndAppendCombinedCodeNode(Document lineMapOwnerDocument) {
        ElementImpl combinedCodeNode = new ElementImpl((CoreDocumentImpl) lineMapOwnerDocument,
                "mlx_comp_combined_code");

        ElementImpl codeContentsNode = new ElementImpl(
                (CoreDocumentImpl) lineMapOwnerDocument,
                "mlx_comp_code_contents");
        combinedCodeNode.appendChild(codeContentsNode);
        // Attached under the document's first child rather than inside any paragraph.
        lineMapOwnerDocument.getFirstChild().appendChild(combinedCodeNode);

        return combinedCodeNode;
    }

    private String getCodeText(ComparisonNode comparisonNode) {
        // Only the first w:r and its first w:t are read; text in further runs of the paragraph is
        // not included.
        ComparisonNode textRunNode = getFirstChildWithTag(comparisonNode,
                "w:r");

        if (textRunNode == null) {
            return "";
        }

        Node textContentNode = getFirstChildWithTag(textRunNode, "w:t");

        if (textContentNode == null) {
            return "";
        }

        return textContentNode.getTextContent();
    }

    public ArrayList<String> getIndividualCodeLines(String codeParagraphText) {
        ArrayList<String> codeLines = new ArrayList<String>();
        int startNewLineIndex = 0;
        int oldStartNewLineIndex;
        String codeLine;

        // Splits on "\n" and keeps empty pieces: "a\nb" gives [a, b], "a\n" gives [a, ""], and ""
        // gives [""]; the post-increment moves the search start past each newline.
        while (startNewLineIndex != -1) {
            oldStartNewLineIndex = startNewLineIndex;
            startNewLineIndex = codeParagraphText.indexOf("\n",
                    startNewLineIndex);

            if (startNewLineIndex != -1) {
                codeLine = codeParagraphText.substring(oldStartNewLineIndex,
                        startNewLineIndex++);
            } else {
                codeLine = codeParagraphText.substring(oldStartNewLineIndex,
                        codeParagraphText.length());
            }

            codeLines.add(codeLine);
        }

        return codeLines;
    }
    
    private String getLiveControlLineOffset(ComparisonNode liveControlNode) {
        
        // Get the start offset line attribute from a live control node
        NodeList childNodes = liveControlNode.getFirstChild().getChildNodes();
        // Scans the children of the live control's first child for a w:attr named startOffsetLine,
        // returning its w:val, or an empty string when there is none.
        for (int i = 0; i < childNodes.getLength(); ++i) {
            ComparisonNode childNode =  (ComparisonNode) childNodes.item(i);
            if (childNode.getTagName().equals("w:attr") && childNode.getAttribute("w:name").equals("startOffsetLine")) {
                return childNode.getAttribute("w:val");
            }
        }
        return "";
    }
    
    private void separateTextRuns(ComparisonNode comparisonNode) {
        // Tokenizes the text of the run's last child into words.
        List<String> tokenizedText = new TextToWordTokenizer().tokenize(
                comparisonNode.getLastChild().getTextContent());

        Document nodeOwnerDocument = comparisonNode.getOwnerDocument();
        ElementImpl rPrNode = null;

        // When w:rPr is the run's first child it is deep-copied onto each token, so formatting
        // stays attached to every word.
        if (comparisonNode.getFirstChild().getNodeName().equals("w:rPr")) {
            rPrNode = (ElementImpl) comparisonNode.getFirstChild();
        }

        ElementImpl tokenAsNode;

        for (String token : tokenizedText) {
            tokenAsNode = new ElementImpl((CoreDocumentImpl)nodeOwnerDocument,
                    MLXComparisonUtils.convertTextToNodeTag(token));
            tokenAsNode.setTextContent(token);
            
            if (rPrNode != null) {
                tokenAsNode.appendChild((ElementImpl) rPrNode.cloneNode(true));
            }

            // Inserting each token before the original run keeps the tokens in order; the run
            // itself is removed only after all tokens are placed.
            comparisonNode.getParentNode().insertBefore(tokenAsNode,
                    comparisonNode);
        }

        // Remove original run element.
        comparisonNode.getParentNode().removeChild(comparisonNode);
    }

    private void tagLiveAppNode(ComparisonNode comparisonNode) {
        comparisonNode.setAttribute("mlx_comp_liveapp_content", "true");
        
        comparisonNode.setAttribute("mlx_comp_live_app_identifier", getLiveAppIdentifier(comparisonNode)); 
        // Per DOM, getAttribute returns an empty string for a missing attribute, so parseInt
        // throws NumberFormatException when mlx_comp_line_id is absent or not a number.
        liveAppLine = Integer.parseInt(comparisonNode.getAttribute("mlx_comp_line_id"));
    }

    private String getLiveAppIdentifier(ComparisonNode comparisonNode) {
        // Uses the same three-step walk as setAppCodeLinesFromNode, returning an empty string when
        // any step is missing.
        ComparisonNode customXmlNode = (ComparisonNode) NodeUtils.getFirstChildNodeByTagName(comparisonNode, "w:customXml");
        if (customXmlNode == null) {
            return "";
        }
        
        ComparisonNode customXmlPrNode = (ComparisonNode) NodeUtils.getFirstChildNodeByTagName(customXmlNode, "w:customXmlPr");
        if (customXmlPrNode == null) {
            return "";
        }
        
        ComparisonNode appIdentifierAttributeNode = getAppIdentifierAttributeNode(customXmlPrNode);
        if (appIdentifierAttributeNode == null) {
            return "";
        }
        
        String fullAppNameContents = NodeUtils.getAttributeValue(appIdentifierAttributeNode, "w:val");
        // Keeps the part after the last dot, so "a.b.C" yields "C"; a value with no dots is
        // returned whole.
        String[] fullAppNameComponents = fullAppNameContents.split("\\.");
        final int uniqueAppIdentifier = fullAppNameComponents.length - 1;
        
        return fullAppNameComponents[uniqueAppIdentifier];
    }

    private ComparisonNode getAppIdentifierAttributeNode(ComparisonNode customXmlPrNode) {
        ComparisonNode appIdentifierAttributeNode = null;
        
        for (Node child : NodeUtils.getChildren(customXmlPrNode)) {
            if (NodeUtils.getAttributeValue(child, "w:name").equals("appIdentifier")) {
                appIdentifierAttributeNode = (ComparisonNode) child;
                break;
            }
        }
        
        return appIdentifierAttributeNode;
    }

    private void addLiveAppIdentifierNodeToMap(ComparisonNode comparisonNode, Side side) {
        // Records the paragraph for its side under liveAppLine; a repeated id replaces the earlier
        // entry.
        if (side == Side.LEFT) {
            leftLineToLiveAppIdentifier.put(liveAppLine, comparisonNode);
        } else if (side == Side.RIGHT) {
            rightLineToLiveAppIdentifier.put(liveAppLine, comparisonNode);
        }
    }
    

    /**
     * A simple helper function, returns TRUE if the given WordML runNode is
     * part of a paragraph that has a text, title, or heading style. In all other
     * cases including errors the method returns FALSE.
     *
     * @param textRunNode
     *            A DOM node
     *
     * @return A boolean that's TRUE for paragraphs with text styles.
     */
    private boolean isPartOfAnyText(ComparisonNode textRunNode) {
        try {
            ComparisonNode styleNode = getStyleNodeFromTextRunNode(
                    textRunNode);

            // A null style node throws NullPointerException here, which the catch turns into
            // false.
            String styleNodeValue = styleNode.getAttribute("w:val");
            return (styleNode.getTagName().equals("w:pStyle") && (styleNodeValue
                    .equals("text")
                    || styleNodeValue.equals("title")
                    || styleNodeValue.equals("heading")
                    || styleNodeValue.equals("heading2")
                    || styleNodeValue.equals("heading3")));
        } catch (NullPointerException | ClassCastException e) {
            // If one of the steps in the style node retrieval fails, we can't
            // be part of text or title.
            return false;
        }
    }

    /**
     * @param textRunNode
     *            A DOM node
     *
     * @return A ComparisonNode object containing the style information for the run, if any is present. 
     * May return null if no style information is present.
     */
    private ComparisonNode getStyleNodeFromTextRunNode(
            ComparisonNode textRunNode) {
        // The style is looked up inside the first child of the run's parent paragraph, not inside
        // the run itself.
        return MLXComparisonNodeUtilities.getStyleNodeWithinNode((ComparisonNode) ((ComparisonNode) textRunNode.getParentNode()).getFirstChild());
    }

}
