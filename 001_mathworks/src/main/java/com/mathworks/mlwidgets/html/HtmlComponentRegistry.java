package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlComponent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is populated by the specific implementations of the <code>HtmlComponent</code> interface on construction,
 * and allows querying of the set of existing implementations. It allows callbacks from implementations that do not
 * provide methods to get access to the underlying <code>HtmlComponent</code> instance.
 */
public class HtmlComponentRegistry {
    /**
     * Ids are never reused within a run; the counter is not reset when entries are removed.
     */
    private static int sNextId = 0;
    /**
     * Weak references let registered components be garbage collected; their entries remain until
     * removeHtmlComponent is called.
     */
    private static final Map<Integer, WeakReference<HtmlComponent>> sComponents = new HashMap<Integer, WeakReference<HtmlComponent>>();


    private HtmlComponentRegistry() {
        // Static access only.
    }

    /**
     * Add a new HtmlComponent to the registry.
     *
     * @param htmlComponent the new instance.
     * @return the identifier for this implementation.
     */
    static synchronized int registerHtmlComponent(HtmlComponent htmlComponent) {
        // Incremented under the class lock, so concurrent registrations get distinct ids.
        int id = sNextId++;

        sComponents.put(id, new WeakReference<HtmlComponent>(htmlComponent));

        return id;
    }

    /**
     * Remove the corresponding implementation from the registry.
     *
     * @param id the unique id of the implementation to remove.
     */
    static synchronized void removeHtmlComponent(int id) {
        sComponents.remove(id);
    }

    /**
     * Get an HtmlComponent instance by its id.
     *
     * @param id unique instance to return.
     * @return the corresponding instance, or null if the specified instance no longer exists.
     */
    public static synchronized HtmlComponent getHtmlComponent(int id) {
        final WeakReference<HtmlComponent> ref = sComponents.get(id);

        // Null for an unknown or removed id, or for a component already collected.
        return ref == null ? null : ref.get();
    }
}
