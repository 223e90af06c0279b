/*
 * Maps each known HTML component identifier to the factory component type that creates it, so a
 * component or id can be resolved back to an entry and an entry can be made the factory default.
 * Lookups compare unique ids and give null when nothing matches.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.DummyHtmlComponent;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlComponentIdentifier;

public enum BrowserInfo {
    ICEBROWSER(HtmlComponentAdapter.getHTMLRendererIdentifier(), HtmlComponentFactory.HtmlComponentType.HTMLRENDERER),
    DUMMY(DummyHtmlComponent.ID, HtmlComponentFactory.HtmlComponentType.DUMMY);

    private final HtmlComponentIdentifier id;
    private final HtmlComponentFactory.HtmlComponentType fHtmlComponentType;

    private BrowserInfo(HtmlComponentIdentifier id, HtmlComponentFactory.HtmlComponentType htmlComponentType) {
        this.id = id;
        this.fHtmlComponentType = htmlComponentType;
    }

    HtmlComponentIdentifier getIdentifier() {
        return id;
    }

    /**
     * Returns null both when the component reports no identifier and when its identifier matches
     * no entry.
     */
    public static BrowserInfo forHtmlComponent(HtmlComponent comp) {
        HtmlComponentIdentifier id = comp.getId();
        if (id == null) {
            return null;
        }
        return forId(id);
    }

    public static BrowserInfo forId(HtmlComponentIdentifier id) {
        for (BrowserInfo bi : values()) {
            if (id.getUniqueId().equals(bi.getIdentifier().getUniqueId())) {
                return bi;
            }
        }
        return null;
    }

    public boolean isSupported() {
        return fHtmlComponentType.isSupported() && id.isSupported();
    }

    public boolean makeDefault() {
        // Because && short-circuits, beforeSetAsDefault runs only for a supported entry, and the
        // factory default changes only when that hook also returns true.
        if (isSupported() && id.beforeSetAsDefault()) {
            HtmlComponentFactory.setDefaultType(this.fHtmlComponentType);
            return true;
        } else {
            return false;
        }
    }
}
