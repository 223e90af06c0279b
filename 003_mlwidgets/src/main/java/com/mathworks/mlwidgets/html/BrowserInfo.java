/*
 * Lists HTML component kinds, pairing each with an identifier used to recognize it and a factory
 * type used to create it. forHtmlComponent and forId find the entry for a live component or
 * identifier by comparing unique ids. isSupported and makeDefault then decide whether that kind
 * can be used and switch the factory default to it.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.DummyHtmlComponent;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlComponentIdentifier;
import com.mathworks.html.jxbrowser.BrowserHolder;
import com.mathworks.html.jxbrowser.chromium.JxBrowserChromiumIdentifier;
import com.mathworks.mlwidgets.html.HtmlComponentFactory.HtmlComponentType;

/**
 * Enumeration of MATLAB supported HTML components
 *
 */
public enum BrowserInfo
{
    /**
     * JxBrowser Chromium Browser (SWING)
     */
    JXBROWSER_CHROMIUM(JxBrowserChromiumIdentifier.getInstance(), HtmlComponentType.CHROMIUM),

    /**
     * JxBrowser IE Browser
     */
    JXBROWSER_3_IE(BrowserHolder.Type.IE, HtmlComponentType.HTMLPANEL),

    /**
     * JxBrowser Mozilla 1.5 Browser
     */
    JXBROWSER_3_MOZILLA15(BrowserHolder.Type.Mozilla15, HtmlComponentType.HTMLPANEL),

    /**
     * JxBrowser Mozilla Browser
     */
    JXBROWSER_3_MOZILLA(BrowserHolder.Type.Mozilla, HtmlComponentType.HTMLPANEL),

    /**
     * JxBrowser Safari Browser
     */
    JXBROWSER_3_SAFARI(BrowserHolder.Type.Safari, HtmlComponentType.HTMLPANEL),

    /**
     * Non-legacy ICEBrowser
     */
    ICEBROWSER(HtmlComponentAdapter.getHTMLRendererIdentifier(), HtmlComponentType.HTMLRENDERER),

    /**
     * Dummy browser
     */
    DUMMY(DummyHtmlComponent.ID, HtmlComponentType.DUMMY)
    ;

    /**
     * Matched against components by unique id, and also asked whether the kind is supported and
     * whether it may become the default.
     */
    private final HtmlComponentIdentifier fId;
    /**
     * Set as the HtmlComponentFactory default by makeDefault.
     */
    private final HtmlComponentType fHtmlComponentType;

    private BrowserInfo(HtmlComponentIdentifier id, HtmlComponentType htmlComponentType)
    {
        fId = id;
        fHtmlComponentType = htmlComponentType;
    }

    HtmlComponentIdentifier getIdentifier()
    {
        return fId;
    }

    /**
     * Returns null when the component has no id; a null component throws NullPointerException.
     */
    public static BrowserInfo forHtmlComponent(HtmlComponent htmlComponent)
    {
        HtmlComponentIdentifier id = htmlComponent.getId();
        if (id == null) {
            return null;
        }
        else {
            return forId(id);
        }
    }

    /**
     * Searches all constants in declaration order, and the first entry with an equal unique id
     * wins; returns null if none matches. id must not be null.
     */
    public static BrowserInfo forId(HtmlComponentIdentifier id)
    {
        for (BrowserInfo browserInfo : BrowserInfo.values()) {
            if (id.getUniqueId().equals(browserInfo.getIdentifier().getUniqueId())) {
                return browserInfo;
            }
        }

        return null;
    }

    /**
     * Both the factory type and the identifier must report support.
     */
    public boolean isSupported()
    {
        return fHtmlComponentType.isSupported() && fId.isSupported();
    }

    public boolean makeDefault()
    {
        boolean result = false;
        // Because of short-circuit &&, beforeSetAsDefault runs only after isSupported passes; if
        // it returns false, the factory default is left unchanged and false is returned.
        if (isSupported() && fId.beforeSetAsDefault()) {
            HtmlComponentFactory.setDefaultType(fHtmlComponentType);
            result = true;
        }
        return result;
    }
}
