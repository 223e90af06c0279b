/*
 * Reads a toolstrip tool's plot-specific settings from its XML element into an Extension record.
 * Each optional child tag that is present supplies the node value of its first occurrence.
 * allowswap defaults to "yes" when absent, and every other absent tag leaves its field null. The
 * rule and short description come from the resource bundle, under keys built from the element's id
 * attribute. The function tag is read last, with no presence check, and writing extensions back to
 * XML is not supported.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.toolstrip.factory.TSToolSetExtensionHandler;
import com.mathworks.toolstrip.factory.XMLUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * TSToolSetExtensionHandler implementation
 */
public class PlotToolSetHandler implements TSToolSetExtensionHandler {

    // Necessary tags
    private static final String ACTION_TAG = "action";

    /**
     * The only tag read without an emptiness check; every tool element is expected to have it.
     */
    private static final String FUNCTION_TAG = "function";

    // Optional tags
    private static final String LABEL_FUNC = "labelfcn";

    private static final String VISIBILITY_FUNC = "visibility";

    private static final String PRODUCT_HELP = "producthelp";

    private static final String REF_PAGE_PATH = "refpagepath";

    private static final String METHOD_OF = "methodof";

    private static final String ALLOW_SWAP = "allowswap";

    private static final String GUI = "gui";

    /**
     * Plain value record returned by readExtension; all its fields are strings.
     */
    static class Extension {
        String action;

        String function;

        String labelFunc;

        String productHelp;

        String refPagePath;

        String visibilityFunc;

        String methodOf;

        String shortDescription;

        String rule;

        String allowSwap;

        String gui;
    }

    /**
     * Reads extension values out of the DOM and store them
     */
    @Override
    public Object readExtension(final SimpleElement element, final ResourceBundle resources,
            final TSToolSetContents.ToolParameters params) {
        final Extension extension = new Extension();

        // Optional tags
        if (!element.getChildrenByTagName(ACTION_TAG).isEmpty()) {
            // The emptiness check comes first so item(0) is taken only when an element exists; any
            // later duplicates of the tag are ignored.
            extension.action = ((SimpleElement) element.getChildrenByTagName(ACTION_TAG).item(0))
                    .getNodeValue();
        }

        if (!element.getChildrenByTagName(VISIBILITY_FUNC).isEmpty()) {
            extension.visibilityFunc = ((SimpleElement) element
                    .getChildrenByTagName(VISIBILITY_FUNC).item(0)).getNodeValue();
        }

        if (!element.getChildrenByTagName(LABEL_FUNC).isEmpty()) {
            extension.labelFunc = ((SimpleElement) element.getChildrenByTagName(LABEL_FUNC).item(0))
                    .getNodeValue();
        }

        if (!element.getChildrenByTagName(PRODUCT_HELP).isEmpty()) {
            extension.productHelp = ((SimpleElement) element.getChildrenByTagName(PRODUCT_HELP)
                    .item(0)).getNodeValue();
        }

        if (!element.getChildrenByTagName(REF_PAGE_PATH).isEmpty()) {
            extension.refPagePath = ((SimpleElement) element.getChildrenByTagName(REF_PAGE_PATH)
                    .item(0)).getNodeValue();
        }

        if (!element.getChildrenByTagName(METHOD_OF).isEmpty()) {
            extension.methodOf = ((SimpleElement) element.getChildrenByTagName(METHOD_OF).item(0))
                    .getNodeValue();
        }

        if (!element.getChildrenByTagName(ALLOW_SWAP).isEmpty()) {
            extension.allowSwap = ((SimpleElement) element.getChildrenByTagName(ALLOW_SWAP).item(0))
                    .getNodeValue();
        } else {
            // Swapping is enabled unless the tool says otherwise.
            extension.allowSwap = "yes";
        }

        if (!element.getChildrenByTagName(GUI).isEmpty()) {
            extension.gui = ((SimpleElement) element.getChildrenByTagName(GUI).item(0))
                    .getNodeValue();
        }

        // Without a bundle, rule and shortDescription stay null.
        if (resources != null) {
            try {
                // Both lookups share one try block, so a missing Rule key also skips
                // ShortDescription and leaves both null. The exception is dropped rather than
                // failing the whole tool.
                extension.rule = XMLUtils.getString(resources, "Tool", element
                        .getAttribute("id"), "Rule");
                extension.shortDescription = XMLUtils.getString(resources, "Tool", element
                        .getAttribute("id"), "ShortDescription");

            } catch (MissingResourceException ignored) {
            }
        }

        // Necessary tags
        extension.function = ((SimpleElement) element.getChildrenByTagName(FUNCTION_TAG).item(0))
                .getNodeValue();

        return extension;
    }

    @Override
    public void writeExtension(final Document doc, final Element extensionRoot,
            final TSToolSetContents.Tool tool, final Object extension) {
        // Always throws, so this handler can only read extensions.
        throw new UnsupportedOperationException();
    }
}
