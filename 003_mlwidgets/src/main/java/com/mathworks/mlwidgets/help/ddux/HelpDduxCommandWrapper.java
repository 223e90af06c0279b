/*
 * Turns help-side objects into strings and plain maps and passes them to the static ddux logging
 * API. It overrides the page-view and search-result methods of DummyDduxCommandWrapper and adds
 * methods for searches, settings and help-browser configuration. Both the single-setting and
 * collection forms of setting logging go through getSettingInfo and then one private method that
 * tags the list with the HELP context. Settings whose value cannot be read are left out.
 */
package com.mathworks.mlwidgets.help.ddux;

import com.mathworks.ddux.ddux;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.ddux.DduxHelpBrowserConfigKeys;
import com.mathworks.help.helpui.ddux.DduxHelpPageViewContext;
import com.mathworks.help.helpui.ddux.DummyDduxCommandWrapper;
import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.html.RelativeUrl;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingTypeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Wrapper class which will execute ddux calls for Help Browser
 */
public class HelpDduxCommandWrapper extends DummyDduxCommandWrapper {
    /**
     * The context passed with every settings-state call made by this class.
     */
    private static final String HELP_SETTING_CONTEXT = "HELP";

    @Override
    public void logHelpPageView(DduxHelpPageViewContext dduxHelpPageViewContext, DocPage helpPage) {
        // Nothing is logged for a null page or a page with no relative URL. A page with no
        // DocSetItem is still logged, with an empty doc id.
        if (helpPage != null) {
            DocSetItem docSetItem = helpPage.getDocSetItem();
            RelativeUrl relativeUrl = helpPage.getRelativeUrl();
            if (relativeUrl != null) {
                String context = dduxHelpPageViewContext.getContext();
                String relativePath = relativeUrl.getRelativePath();
                String docId = docSetItem != null ? docSetItem.getShortName() : "";
                ddux.logHelpPageView(context, docId, relativePath);
            }
        }
    }

    public void logDocSearch(String query, Map<DocFacet, String> docFacetMap) {
        // Uses scope 0 when the caller gives none.
        logDocSearch(query, docFacetMap, 0);
    }

    public void logDocSearch(String query, Map<DocFacet, String> docFacetMap, int scope) {
        // A LinkedHashMap keeps the facet map's order. If two facets share a prefix, the later
        // entry overwrites the earlier one.
        Map<String, String> docSearchFacets = new LinkedHashMap<String, String>();
        for (Map.Entry<DocFacet, String> mapEntry : docFacetMap.entrySet()) {
            docSearchFacets.put(mapEntry.getKey().getFacetPrefix(), mapEntry.getValue());
        }
        ddux.logDocSearch(query, docSearchFacets, scope);
    }

    @Override
    public void logSearchResultViewed(String query, int position, DocPage helpPage) {
        if (helpPage != null) {
            DocSetItem searchResultDocSetItem = helpPage.getDocSetItem();
            RelativeUrl searchResultRelativeUrl = helpPage.getRelativeUrl();
            // Unlike logHelpPageView, a missing DocSetItem suppresses the log here; there is no
            // empty-id fallback.
            if (searchResultDocSetItem != null && searchResultRelativeUrl != null) {
                String docId = searchResultDocSetItem.getShortName();
                String viewedResultRelativeZipUrl = searchResultRelativeUrl.getRelativePath();
                ddux.logSearchResultView(query, docId, viewedResultRelativeZipUrl, position);
            }
        }
    }

    /**
     * Call ddux.logSettingsState() and log a help related setting
     */
    void logSettingState(Setting<?> setting) {
        // When the setting cannot be read, no ddux call is made at all, whereas the collection
        // form always makes one.
        ddux.SettingInfo settingInfo = getSettingInfo(setting);
        if (settingInfo != null) {
            logSettingState(Collections.singletonList(settingInfo));
        }
    }

    private ddux.SettingInfo getSettingInfo(Setting<?> setting) {
        String settingPath = setting.fullPath();
        Class<?> settingType = setting.getType();
        try {
            Object settingValue = setting.get();
            // The value is sent as its toString form, so a Boolean true becomes "true", next to
            // the setting's full path and type.
            String settingValueString = settingValue.toString();
            return new ddux.SettingInfo(settingPath, settingType, settingValueString);
        } catch (SettingTypeException e) {
            return null;
        } catch (SettingNotFoundException e) {
            return null;
        }

    }

    /**
     * Call ddux.logSettingsState() and log a list of Help related settings
     */
    void logSettingState(Collection<Setting<?>> settingCollection) {
        List<ddux.SettingInfo> settingInfos = new ArrayList<>();
        for (Setting<?> setting : settingCollection) {
            ddux.SettingInfo settingInfo = getSettingInfo(setting);
            if (settingInfo != null) {
                settingInfos.add(settingInfo);
            }
        }
        // Called even when every setting was skipped, so an empty list is still logged under HELP.
        logSettingState(settingInfos);
    }

    private void logSettingState(List<ddux.SettingInfo> settingInfos) {
        ddux.logSettingsState(HELP_SETTING_CONTEXT, Collections.unmodifiableList(settingInfos));
    }

    public void logHelpBrowserConfig(Map<DduxHelpBrowserConfigKeys, String> settingMap) {
        Map<String, String> sanitizedSettings = new LinkedHashMap<>();
        for (Map.Entry<DduxHelpBrowserConfigKeys, String> settingMapEntry : settingMap.entrySet()) {
            DduxHelpBrowserConfigKeys key = settingMapEntry.getKey();
            // Keys become lowercase English-locale forms of the enum's toString, and the
            // LinkedHashMap keeps the incoming map's order.
            sanitizedSettings.put(key.toString().toLowerCase(Locale.ENGLISH), settingMapEntry.getValue());
        }
        ddux.logHelpBrowserConfig(Collections.unmodifiableMap(sanitizedSettings));
    }
}
