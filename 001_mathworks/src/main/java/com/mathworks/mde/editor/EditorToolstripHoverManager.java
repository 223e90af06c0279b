package com.mathworks.mde.editor;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton class to provide access to all EditorToolstripHoverNotifiers in the Editor.
 */
public class EditorToolstripHoverManager {
    /**
     * One notifier per context id. Registering an id again replaces the earlier notifier. The map
     * is a plain HashMap with no locking.
     */
    private Map<String, EditorToolstripHoverNotifier> fNotifiers = new HashMap<>();

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization guarantees it is built only once.
     */
    private static class SSingletonHolder {
        private static final EditorToolstripHoverManager SINGLETON = new EditorToolstripHoverManager();
    }

    public static EditorToolstripHoverManager getInstance(){
        return SSingletonHolder.SINGLETON;
    }

    /**
     * Get the notifier for a given unique editor context.
     *
     * @param editorContextUniqueId the unique id for this editor context
     * @return the notifier for that context
     */
    public EditorToolstripHoverNotifier getNotifier(String editorContextUniqueId) {
        // Null when no notifier is registered for this id.
        return fNotifiers.get(editorContextUniqueId);
    }

    /**
     * Register the notifier for a given unique editor context. This notifier would notify listeners
     * when editor context toolstrip buttons are hovered over.
     *
     * @param editorToolstripHoverNotifier toolstrip hover notifier
     * @param editorContextUniqueId the unique id for this editor context
     */
    public void registerNotifier(EditorToolstripHoverNotifier editorToolstripHoverNotifier,
                                 String editorContextUniqueId) {
        fNotifiers.put(editorContextUniqueId, editorToolstripHoverNotifier);
    }

    /**
     * Unregister the notifier for a given unique editor context.
     *
     * @param editorContextUniqueId the unique id for this editor context
     */
    public void unregisterNotifier(String editorContextUniqueId) {
        // Removing an id that was never registered does nothing.
        fNotifiers.remove(editorContextUniqueId);
    }
}
