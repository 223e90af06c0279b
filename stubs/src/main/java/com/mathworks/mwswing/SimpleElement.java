// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class SimpleElement {

    private final org.w3c.dom.Element fElement;

    public SimpleElement(org.w3c.dom.Element element) {
        fElement = element;
    }

    /** True for what the parser returns: it stands for the parsed text, whose first child is the root element. */
    private boolean fIsParsedText;

    static SimpleElement parsedText(org.w3c.dom.Element root) {
        SimpleElement e = new SimpleElement(root);
        e.fIsParsedText = true;
        return e;
    }

    SimpleElement parseFrom(java.io.Reader r) throws java.io.IOException {
        return new SimpleDOMParser().parse(r);
    }

    public org.w3c.dom.Element getElement() {
        return fElement;
    }

    /** The first child element, or null; of the parsed text, its root element. */
    public Object getFirstChild() {
        if (fIsParsedText) return new SimpleElement(fElement);
        for (org.w3c.dom.Node n = fElement.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof org.w3c.dom.Element) return new SimpleElement((org.w3c.dom.Element) n);
        return null;
    }

    public String getAttribute(String name) {
        return fElement.hasAttribute(name) ? fElement.getAttribute(name) : null;
    }

    public String getText() {
        return fElement.getTextContent();
    }

    public String getTagName() {
        return fElement.getTagName();
    }

    public String getNodeName() {
        return fElement.getNodeName();
    }

    public String getNodeValue() {
        return fElement.getTextContent();
    }

    public SimpleNodeList getChildElements() {
        SimpleNodeList list = new SimpleNodeList();
        for (org.w3c.dom.Node n = fElement.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof org.w3c.dom.Element) list.add(new SimpleElement((org.w3c.dom.Element) n));
        return list;
    }

    public SimpleNodeList getChildrenByTagName(String tag) {
        SimpleNodeList list = new SimpleNodeList();
        for (org.w3c.dom.Node n = fElement.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof org.w3c.dom.Element && tag.equals(n.getNodeName())) list.add(new SimpleElement((org.w3c.dom.Element) n));
        return list;
    }
}
