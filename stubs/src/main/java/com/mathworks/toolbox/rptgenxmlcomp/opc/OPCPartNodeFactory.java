// Stand-in for the XML comparison host's part reader (com.mathworks.toolbox.rptgenxmlcomp.opc), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ConfigurationComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.DomNodeCustomizerFactoryArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.config.ComparisonConfiguration;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.dom.xercesimpl.ComparisonDocumentImpl;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonRulesProvider;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ServiceLoader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads an XML part of a package (a zip, read with the JDK's zip classes) into a node tree: the
 * document is parsed, the node customizers of the comparison rules providers (found through
 * java.util.ServiceLoader) are applied to each element in document order, and the result becomes a
 * root node named by the part's path that holds the document element; each element's attributes
 * become parameters and its text (when it has no element children) its value.
 */
public class OPCPartNodeFactory {
    private List<DOMNodeCustomizer> customizers;

    public LightweightNode createNode(PartComparisonSource source, Side side) throws IOException {
        String path = source.getPart().getPath();
        String entryName = path.startsWith("/") ? path.substring(1) : path;
        try (ZipFile zip = new ZipFile(source.getFile())) {
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                throw new IOException("No part " + path + " in " + source.getFile());
            }
            try (InputStream in = zip.getInputStream(entry)) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setExpandEntityReferences(false);
                Document parsed = factory.newDocumentBuilder().parse(in);
                Document document = new ComparisonDocumentImpl();
                document.appendChild(copy(parsed.getDocumentElement(), document));
                customize(document, side);
                LightweightNode root = new LightweightNode(path, "");
                root.addChild(convert(document.getDocumentElement()));
                return root;
            }
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Unreadable part " + path + " in " + source.getFile(), e);
        }
    }

    private synchronized List<DOMNodeCustomizer> getCustomizers() {
        if (customizers == null) {
            customizers = new ArrayList<DOMNodeCustomizer>();
            for (ComparisonRulesProvider provider : ServiceLoader.load(ComparisonRulesProvider.class)) {
                Collection<ComparisonArgument<?>> arguments = provider.getComparisonArguments();
                URI configurationFile = null;
                for (ComparisonArgument<?> argument : arguments) {
                    if (argument instanceof ConfigurationComparisonArgument) {
                        configurationFile = ((ConfigurationComparisonArgument) argument).getValue();
                    }
                }
                ComparisonConfiguration configuration = new ComparisonConfiguration(configurationFile);
                ComparisonArguments all = new ComparisonArguments(arguments);
                for (ComparisonArgument<?> argument : arguments) {
                    if (argument instanceof DomNodeCustomizerFactoryArgument) {
                        customizers.add(((DomNodeCustomizerFactoryArgument) argument).getValue().createCustomizer(configuration, all));
                    }
                }
            }
        }
        return customizers;
    }

    private void customize(Document document, Side side) {
        List<ComparisonNode> nodes = new ArrayList<ComparisonNode>();
        collect(document.getDocumentElement(), nodes);
        for (ComparisonNode node : nodes) {
            for (DOMNodeCustomizer customizer : getCustomizers()) {
                if (attached(node, document) && customizer.canCustomizeNode(node)) {
                    customizer.customizeNode(node, side);
                }
            }
        }
    }

    private static boolean attached(Node node, Document document) {
        Node n = node;
        while (n != null && n != document) {
            n = n.getParentNode();
        }
        return n == document;
    }

    private static void collect(Element element, List<ComparisonNode> nodes) {
        nodes.add((ComparisonNode) element);
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                collect((Element) child, nodes);
            }
        }
    }

    /** The element and its subtree in the comparison document (whitespace between elements dropped). */
    private static Element copy(Element element, Document document) {
        Element result = document.createElement(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            result.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
        }
        boolean hasElements = false;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            hasElements |= child.getNodeType() == Node.ELEMENT_NODE;
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                result.appendChild(copy((Element) child, document));
            } else if (!hasElements && (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)) {
                result.appendChild(document.createTextNode(child.getNodeValue()));
            }
        }
        return result;
    }

    private static LightweightNode convert(Element element) {
        boolean hasElements = false;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            hasElements |= child.getNodeType() == Node.ELEMENT_NODE;
        }
        LightweightNode node = new LightweightNode(element.getTagName(), hasElements ? "" : element.getTextContent());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            node.addParameter(new LightweightParameter(attribute.getNodeName(), attribute.getNodeValue()));
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                node.addChild(convert((Element) child));
            }
        }
        return node;
    }
}
