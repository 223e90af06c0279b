package com.mathworks.mlwidgets.help;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class processes a demo xml file to populate a DemoTree Object
 */
public class DemoParser {
    private static final String sFolderImagePath = "$toolbox/matlab/icons/foldericon.gif";

    public DemoParser() {
    }
    
    /**
     * Process the input Document to build and return a DemoTreeItem tree.
     * @param demosXmlFilename
     * @param demoXmlDocument
     * @return New Tree root item.
     */
    public DemoTreeItem processDocument(final String demosXmlFilename, final Document demoXmlDocument) {
        // The document element is itself treated as the root section.
        final Element demoElement = demoXmlDocument.getDocumentElement();
        final DemoTreeItem rootItem = createParentItem(null, demoElement, demosXmlFilename);

        addDemoItemsToTree(demosXmlFilename, demoElement, rootItem);
        return rootItem;
    }
    
    /**
     * Extract info form the DOM element and create a DemoTreeItem
     * Creating and returning a DemoTreeItem with the information provided the method also makes
     * the singleton TreeItem's parent the input parent TreeItem.  
     */
    private DemoTreeItem createParentItem(final DemoTreeItem parent, final Element element, final String filename) {
        String name = getFirstChildName(element, "name");
        // Falls back to the label when name is absent or empty.
        if (name == null || name.equals("")) {
            name = getFirstChildName(element, "label");
        }
        // Throws if neither name nor label child gives a text value.
        name = name.trim();
        final String type = getFirstChildName(element, "type");
        // callback not used for sections.
        final String callback = "";
        
        String icon = getFirstChildName(element, "icon"); 
        String description = ""; //relative Filename
        String textDescription = "";
        // Searches all descendants, so a nested item's description can be picked up when the
        // section has none of its own.
        final Element descriptionElement = (Element)element.getElementsByTagName("description").item(0);
        if (descriptionElement != null) {
            String source = descriptionElement.getAttribute("source");
            // A missing or "text" source means inline text; any other source means the content is
            // a relative file name.
            if ( (source.equals("")) || (source.equals("text")) ) {
                Node descChild = descriptionElement.getFirstChild();
                if (descChild != null) {
                    String desc = descChild.getNodeValue();
                    if (desc != null) {
                        textDescription = desc;
                    }
                }
            } else {
                description = getFirstChildName(element, "description");
            }
        }
        // Sections without an icon get the folder icon.
        if (icon.equals("")) {
            icon = sFolderImagePath;
        }

        final DemoTreeItem item = new DemoTreeItem();
        item.setLabel(name);
        // The section name first stands as the product, then is replaced by a non-empty parent
        // product, so nested sections inherit the top product.
        item.setProduct(name);
        item.setIconName(icon);
        item.setCallback(callback);
        item.setRelativeFilename(description);
        item.setTextDescription(textDescription);
        item.setXmlFilename(filename);
        item.setProductType(type);
        item.setSource("");
        if (parent != null) {
            String parentProduct = parent.getProduct();
            if (!parentProduct.equals("")) {
                item.setProduct(parentProduct);
            }
            // The chosen tree item keeps its children apart from its parent link, so both are set.
            item.setParent(parent);
            parent.addChild(item);
        }
        return item;
    }
        
    /**
     * 
     * @param filename demos.xml filename (needed to construct full demo path)
     * @param startElement
     * @param parentItem
     */
    private void addDemoItemsToTree(final String filename, final Element startElement, final DemoTreeItem parentItem) {

        // Only direct children are visited; sections recurse, other nodes such as text are
        // skipped.
        for(Node node = startElement.getFirstChild(); node != null; node = node.getNextSibling()) {
            final String nodeName = node.getNodeName();
            if ("demosection".equals(nodeName)) {
                final DemoTreeItem newParent = createParentItem(parentItem, (Element) node, filename);
                addDemoItemsToTree(filename,(Element)node, newParent);
            } else if ("demoitem".equals(nodeName)) {
                addDemoItemToTree((Element)node, filename, parentItem);
            }
        }
    }
    
    /**
     * Add a TreeItem for a demo; reading information from the demo xml node.
     */
    private void addDemoItemToTree(final Element demoItem, final String xmlFilename, final DemoTreeItem parent) {
        // The item is kept alive only through the parent's child list.
        final String demoFile = getFirstChildName(demoItem, "file");
        final DemoTreeItem tempItem = new DemoTreeItem();
        tempItem.setLabel(getFirstChildName(demoItem, "label"));
        // parent.getProduct() may come from an ancestor.
        tempItem.setProduct(parent.getProduct());
        tempItem.setCallback(getFirstChildName(demoItem, "callback"));
        tempItem.setRelativeFilename(demoFile);
        tempItem.setTextDescription("");
        tempItem.setXmlFilename(xmlFilename);
        tempItem.setType(getFirstChildName(demoItem, "type"));
        tempItem.setSource(getFirstChildName(demoItem, "source"));
        tempItem.setParent(parent);
        parent.addChild(tempItem);
    }
   
    /**
     * Return the value of the first element that has an elementName tag.
     */
    private String getFirstChildName(Element topElement, String elementName) {
        String name = "";
        Node sibling = topElement.getFirstChild();
        boolean onDemoItem = true;
        // Stops at the first match among direct children only; a missing tag yields "", not null.
        while(onDemoItem && sibling != null) {
            if (elementName.equals(sibling.getNodeName())) {
                Node cdataNode = sibling.getFirstChild();
                // An empty element yields "".
                if (cdataNode == null) {
                    name = "";
                } else {
                    name = cdataNode.getNodeValue();
                }
                onDemoItem = false;
            }
            sibling = sibling.getNextSibling();
        }
        return name;
    }

    
}
