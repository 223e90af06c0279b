/*
 * Collects searchable preference text for each contributed preference panel, keyed by panel id.
 * Panels whose code type matches JavaScript, ignoring case, map to their trimmed i18n path; every
 * other panel has its XML message bundle loaded, and all of that bundle's values are joined into
 * one string by getResourceBundleContents. An instance subscribes a handler on the data channel
 * that reruns this collection whenever a message arrives.
 */
package com.mathworks.mde.desk;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.Log;
import com.mathworks.widgets.desk.PreferencePanel;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class SearchPreferences {

    public static final String PREFS_SEARCH_CHANNEL = "/jsdesktop/PrefsSearchChannel";
    public static final String PREFS_SEARCH_DATA_CHANNEL = "/jsdesktop/PrefsSearchDataChannel";
    public static final String PREFS_CODE_TYPE = "JavaScript";

    /**
     * Field initializers run before the constructor body, so the subscriber already exists when
     * the constructor subscribes it.
     */
    private final Subscriber fPreferenceSubscriber = preferenceSubscriber();
    private static MessageService message;

    private SearchPreferences() {
        message.subscribe(PREFS_SEARCH_DATA_CHANNEL, fPreferenceSubscriber);
    }
    
    private Subscriber preferenceSubscriber() {
        return new Subscriber() {
            public void handle(Message pMessage) {
                getSearchData();
            }
        };
    }
    
    public static Map<String, String> getSearchData() {
        List<PreferencePanel.Tool> prefList = new ContributedTools().getPreferencePanels();
        Map<String, String> prefDataList = new HashMap<>();
        for (PreferencePanel.Tool prefItem : prefList) {
            // Panels with a null or whitespace-only path never get an entry in the map.
            if (prefItem.getiI18nPath() != null) {
                String i18nPath = prefItem.getiI18nPath().trim();
                if (!i18nPath.isEmpty()) {
                    if (prefItem.getiCodeType() != null && prefItem.getiCodeType().toLowerCase().equals(PREFS_CODE_TYPE.toLowerCase())) {
                        // Panels sharing an id overwrite each other, so the last one listed wins.
                        prefDataList.put(prefItem.getiId(), i18nPath);
                    }
                    else {
                        // Handled with trimmed path from Preference Panel JSON File. For example: capsToolPrefsPanel  
                        // In Preference Panel paths, bundle file name starts with lowercase - capsToolPrefsPanel.xml
                        // For getBundle call, the bundle file name should start with capital Letter - CapsToolPrefsPanel.bundle.xml                       
                        String bundlePath = i18nPath.substring(0, 1).toUpperCase(Locale.getDefault()) + i18nPath.substring(1);
                        // A bundle that fails to load or read is logged and that panel is left
                        // out, while the loop carries on with the remaining panels.
                        try {                        
                            ResourceBundle bundle = XMLMessageSystem.getBundle(bundlePath);
                            String preferences_data = getResourceBundleContents(bundle, bundle.getKeys());
                            prefDataList.put(prefItem.getiId(), preferences_data);
                        }
                        catch (Exception e) {
                            Log.logException(e);
                        }
                    }                                      
                }
            }
        }
        return prefDataList;
    }
    
    /*
     * Retrieves contents of all keys for the given Resource Bundle.
     * @Input Resource Bundle & Enumeration of Keys
     * @Returns the concatenated resource bundle contents in String.
     */
    public static String getResourceBundleContents(ResourceBundle bundle, Enumeration<String> keys) {
        // Values are joined in the enumeration's order, each followed by a space, so two values
        // "x" and "y" give "x y ". An empty enumeration gives "".
        StringBuilder resourceBundleStringBuilder = new StringBuilder("");
        while (keys.hasMoreElements()) {
            resourceBundleStringBuilder.append(bundle.getString(keys.nextElement()));
            resourceBundleStringBuilder.append(" ");
        }
        return resourceBundleStringBuilder.toString();
    }

}
