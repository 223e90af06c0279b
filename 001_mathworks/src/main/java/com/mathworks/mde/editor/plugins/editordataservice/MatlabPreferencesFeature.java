/*
 * Publishes the editor's preferences as feature data under "matlab.preferences", and republishes
 * the whole set whenever a watched preference changes. The constructor registers one listener per
 * Live Editor preference key plus five editor keys. It also schedules a first publication after
 * 250 ms on a daemon timer thread. dispose removes every registered listener.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.mde.liveeditor.LiveEditorPreferences;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MatlabPreferencesFeature extends EditorFeature {
    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    private final List<PrefListener> fPreferenceListeners;

    private final String SHOW_LINE_NUMBERS_PREF_KEY = "EditorShowLineNumbers";
    private final String M_FUNCTION_INDENT_TYPE_PREF_KEY = "EditorMFunctionIndentType";
    private final String SYNTAX_COLORS_PREF_KEY = "Colors_M_";
    private final String MLINT_ENABLED_PREF_KEY = "Editormlint-display";
    private final String MLINT_UNDERLINING_PREF_KEY = "Editormlint-underlining";
    private static final int UNDERLINE_ALL = 2;

    public MatlabPreferencesFeature(EditorDataServiceBroadcast EDNotifier) {
        fEditorDataServiceBroadcast = EDNotifier;
        fPreferenceListeners = new ArrayList<>();

        final Map<String, Object> rtcPreferences = LiveEditorPreferences.getPreferences();
        // The keys are read once, at construction; a key added to LiveEditorPreferences later gets
        // no listener.
        for (final String preferenceKey: rtcPreferences.keySet()) {
            fPreferenceListeners.add(setPreferenceListener(preferenceKey));
        }
        fPreferenceListeners.add(setPreferenceListener(SHOW_LINE_NUMBERS_PREF_KEY));
        fPreferenceListeners.add(setPreferenceListener(M_FUNCTION_INDENT_TYPE_PREF_KEY));
        fPreferenceListeners.add(setPreferenceListener(SYNTAX_COLORS_PREF_KEY));
        fPreferenceListeners.add(setPreferenceListener(MLINT_ENABLED_PREF_KEY));
        fPreferenceListeners.add(setPreferenceListener(MLINT_UNDERLINING_PREF_KEY));

        // The daemon flag keeps this timer thread from holding the JVM open. The first publication
        // runs on this thread about 250 ms after construction; later ones run on whichever thread
        // delivers the preference change.
        Timer timer = new Timer("Editor-Data-Service-Feature-Attach", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updatePreference();
            }
        }, 250);
    }

    private PrefListener setPreferenceListener(String preferenceKey) {
        PrefListener preferenceListener = new PrefListener() {
            @Override
            public void prefChanged(PrefEvent prefEvent) {
                updatePreference();
            }
        };
        // The listener is kept in fPreferenceListeners so that dispose can remove exactly this
        // instance.
        Prefs.addListener(preferenceListener, preferenceKey);
        return preferenceListener;
    }

    /**
     * Every change, whichever key it concerns, rebuilds and sends the full map, so the receiver
     * always gets a complete snapshot rather than a delta.
     */
    private void updatePreference() {
        final Map<String, Object> preferenceMap = LiveEditorPreferences.getPreferences();
        preferenceMap.put(SYNTAX_COLORS_PREF_KEY, ColorPrefs.getSyntaxHighlighterColors());
        preferenceMap.put(SHOW_LINE_NUMBERS_PREF_KEY, Prefs.getBooleanPref(SHOW_LINE_NUMBERS_PREF_KEY));
        preferenceMap.put(M_FUNCTION_INDENT_TYPE_PREF_KEY, Prefs.getStringPref(M_FUNCTION_INDENT_TYPE_PREF_KEY));
        // When this preference is unset, the value defaults to true.
        preferenceMap.put(MLINT_ENABLED_PREF_KEY, Prefs.getBooleanPref(MLINT_ENABLED_PREF_KEY, true));
        preferenceMap.put(MLINT_UNDERLINING_PREF_KEY, Prefs.getIntegerPref(MLINT_UNDERLINING_PREF_KEY, UNDERLINE_ALL)); //if MLINT_UNDERLINING_PREF_KEY not set by user, return UNDERLINE_ALL
        fEditorDataServiceBroadcast.updateFeatureData(getFeatureId(), preferenceMap);
    }

    @Override
    public String getFeatureId() {
        return "matlab.preferences";
    }

    @Override
    public void dispose() {
        for (PrefListener preferenceListener: fPreferenceListeners) {
            Prefs.removeListener(preferenceListener);
        }
    }
}
