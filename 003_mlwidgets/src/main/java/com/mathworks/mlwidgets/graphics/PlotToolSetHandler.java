/*
 * Turns one tool element from a toolset description into an Extension record of plot-shortcut
 * settings. readExtension copies the text of the first child of each known tag into the matching
 * field. Absent tags leave their field null, except the swap flag, which defaults to "yes". When a
 * bundle is given, it also looks up the tool's rule and short description by the element's id. The
 * function child is read last, with no check that it exists.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.toolstrip.factory.TSToolSetExtensionHandler;
import com.mathworks.toolstrip.factory.XMLUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * ToolSet handler for plot shortcuts. Reads the plot specific child tags of a tool element and
 * the tool's rule and short description from the resource bundle.
 */

public class PlotToolSetHandler implements TSToolSetExtensionHandler {
    /**
     * Holds the values read from one tool element; every field stays null when its tag or bundle
     * entry is absent, except allowSwap.
     */
    static class Extension {
        String gui;
        String rule;
        String action;
        String methodOf;
        String function;
        String labelFunc;
        String allowSwap;
        String productHelp;
        String refPagePath;
        String visibilityFunc;
        String shortDescription;
    }

    /**
     * Child tag names looked up on the tool element; getChildrenByTagName may return several
     * matches, but only the first one's node value is kept.
     */
    private static final String ACTION_TAG = "action";
    private static final String FUNCTION_TAG = "function";
    private static final String LABEL_FUNC = "labelfcn";
    private static final String VISIBILITY_FUNC = "visibility";
    private static final String PRODUCT_HELP = "producthelp";
    private static final String REF_PAGE_PATH = "refpagepath";
    private static final String METHOD_OF = "methodof";
    private static final String ALLOW_SWAP = "allowswap";
    private static final String GUI = "gui";

    @Override
    public Object readExtension(SimpleElement element, ResourceBundle qualificationBundle) {
        Extension extension = new Extension();

        if (!element.getChildrenByTagName(ACTION_TAG).isEmpty()) {
            extension.action = ((SimpleElement) element.getChildrenByTagName(ACTION_TAG).item(0)).getNodeValue();
        }
        if (!element.getChildrenByTagName(VISIBILITY_FUNC).isEmpty()) {
            extension.visibilityFunc = ((SimpleElement) element.getChildrenByTagName(VISIBILITY_FUNC).item(0)).getNodeValue();
        }
        if (!element.getChildrenByTagName(LABEL_FUNC).isEmpty()) {
            extension.labelFunc = ((SimpleElement) element.getChildrenByTagName(LABEL_FUNC).item(0)).getNodeValue();
        }
        if (!element.getChildrenByTagName(PRODUCT_HELP).isEmpty()) {
            extension.productHelp = ((SimpleElement) element.getChildrenByTagName(PRODUCT_HELP).item(0)).getNodeValue();
        }
        if (!element.getChildrenByTagName(REF_PAGE_PATH).isEmpty()) {
            extension.refPagePath = ((SimpleElement) element.getChildrenByTagName(REF_PAGE_PATH).item(0)).getNodeValue();
        }
        if (!element.getChildrenByTagName(METHOD_OF).isEmpty()) {
            extension.methodOf = ((SimpleElement) element.getChildrenByTagName(METHOD_OF).item(0)).getNodeValue();
        }
        // Without an allowswap tag the shortcut is treated as swappable, so "yes" is stored
        // instead of null.
        if (!element.getChildrenByTagName(ALLOW_SWAP).isEmpty()) {
            extension.allowSwap = ((SimpleElement) element.getChildrenByTagName(ALLOW_SWAP).item(0)).getNodeValue();
        } else {
            extension.allowSwap = "yes";
        }
        if (!element.getChildrenByTagName(GUI).isEmpty()) {
            extension.gui = ((SimpleElement) element.getChildrenByTagName(GUI).item(0)).getNodeValue();
        }
        // Keys are built from "Tool", the element's id attribute and the entry name. If the Rule
        // key is missing, the exception also skips the ShortDescription lookup, so both stay null.
        // If only ShortDescription is missing, the rule already found is kept.
        if (qualificationBundle != null) {
            try {
                extension.rule = XMLUtils.getString(qualificationBundle, new String[]{"Tool", element.getAttribute("id"), "Rule"});
                extension.shortDescription = XMLUtils.getString(qualificationBundle, new String[]{"Tool", element.getAttribute("id"), "ShortDescription"});
            } catch (MissingResourceException ignored) {
            }
        }
        // Unlike the other tags, the function child is taken with item(0) and no isEmpty check, so
        // every tool element is expected to carry one.
        SimpleElement functionElement = (SimpleElement) element.getChildrenByTagName(FUNCTION_TAG).item(0);
        extension.function = functionElement.getNodeValue();

        return extension;
    }


}
