/*
 * Keeps per-context browser zoom levels in memory, backed by MATLAB settings under matlab/web. At
 * construction each readable setting is loaded into a map: the default zoom from "Zoom" goes under
 * the empty key, and each child of "zoom" goes under its own name. Reads come only from the map
 * and fall back to 100. Saves update the map first and then write the setting, creating a
 * user-level child setting for a new context. Failures while loading or persisting are swallowed,
 * so the map can hold values that were never stored.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.ZoomSettingsManager;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAccessException;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingNameDuplicationException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.services.settings.SettingValidationException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MatlabZoomSettingsManager extends ZoomSettingsManager
{
    /**
     * Filled once at construction and changed afterwards only through saveZoomSetting. Both public
     * accessors synchronize on this object.
     */
    private final Map<String, Integer> fLocalSettings = retrieveZoomSettings();

    @Override
    public synchronized int getContextZoomLevel(String path)
    {
        // A null path reads the default zoom under "". For example, getContextZoomLevel(null)
        // returns the loaded "Zoom" value or 100. An unknown context name gives 100, not the
        // stored default zoom.
        String key = (path == null) ? "" : path;
        return fLocalSettings.containsKey(key) ? fLocalSettings.get(key) : 100;
    }

    @Override
    public synchronized void saveZoomSetting(String path, int zoom)
    {
        // A null path is cached under "", so getContextZoomLevel(null) returns the saved
        // default. Persisting treats null and "" alike as the
        // default.
        fLocalSettings.put((path == null) ? "" : path, zoom);
        persistZoomSetting(path, zoom);
    }

    private static Map<String, Integer> retrieveZoomSettings()
    {
        // The default zoom is stored under the empty key, context zooms under their names.
        Map<String, Integer> results = new HashMap<String, Integer>();
        try {
            // If the default setting is missing or unreadable, the empty key still gets 100, so
            // loading always leaves an entry under "".
            results.put("", getDefaultZoomSetting().get());
        } catch (Exception ignored) {
            results.put("", 100);
        }

        for (Setting s : getContextZoomSettings()) {
            String key = s.getName();
            try {
                // A child that cannot be read is skipped, so its context falls back to 100 on
                // lookup.
                results.put(key, getIntSettingValue(s));
            } catch (Exception ignored) { }
        }

        return results;
    }

    private static SettingPath getWebSettingPath() throws SettingNotFoundException
    {
        return new SettingPath(new SettingPath(), "matlab", "web");
    }

    private static SettingPath getContextZoomSettingPath() throws SettingNotFoundException
    {
        SettingPath webNode = getWebSettingPath();
        return new SettingPath(webNode, "zoom");
    }

    /**
     * Returns the "matlab/web/Zoom" default setting
     * @return the default zoom setting
     */
    private static Setting<Integer> getDefaultZoomSetting() throws SettingNotFoundException, SettingTypeException
    {
        SettingPath webNode = getWebSettingPath();
        return new Setting<Integer>(webNode, Integer.class, "Zoom");
    }

    /**
     * @return List of currently defined "matlab/web/zoom/..." settings
     */
    private static List<Setting<?>> getContextZoomSettings() {
        try {
            return getContextZoomSettingPath().getChildSettings();
        } catch (Exception ex) {
            return Collections.emptyList();
        }
    }

    private static int getIntSettingValue(Setting<?> setting) throws SettingNotFoundException, SettingTypeException
    {
        // A child whose type is not Integer is treated as 100 rather than raising a type error.
        return (setting.getType().equals(Integer.class)) ? (Integer)setting.get() : 100;
    }

    /**
     * Persist zoom setting for a specific context. An empty/null context
     * stores the default zoom.
     * @param context context path
     * @param zoom zoom level to store
     */
    private static void persistZoomSetting(String context, int zoom)
    {
        if ((context == null) || context.isEmpty()) {
            persistDefaultZoomSetting(zoom);
        } else {
            persistContextZoomSetting(context, zoom);
        }
    }

    private static void persistDefaultZoomSetting(int zoom)
    {
        try {
            getDefaultZoomSetting().set(zoom);
        } catch (Exception ignored) { }
    }

    private static void persistContextZoomSetting(String context, int zoom)
    {
        try {
            getZoomSetting(getContextZoomSettingPath(), context).set(zoom);
        } catch (Exception ignored) { }
    }

    /**
     * Opens the named child of appNode. If the child does not exist yet, it is added as a
     * USER-level Integer setting. Any other exception propagates to persistContextZoomSetting,
     * which ignores it.
     */
    private static Setting<Integer> getZoomSetting(SettingPath appNode, String path)
            throws SettingTypeException, SettingNameDuplicationException, SettingNotFoundException, SettingAccessException, SettingValidationException
    {
        Setting<Integer> result;
        try {
            result = new Setting<Integer>(appNode, Integer.class, path);
        } catch (SettingNotFoundException ex) {
            result = appNode.addSetting(path, Integer.class, SettingLevel.USER);
        }
        return result;
    }
}
