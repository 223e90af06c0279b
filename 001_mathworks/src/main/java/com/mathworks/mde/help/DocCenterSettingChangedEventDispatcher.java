package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.Validate;

/**
 * Any class that wants to hookup to receive {@link DocCenterSettingChangedEvent}s will subscribe here by
 *  calling {@link #addDocCenterSettingListener(DocCenterSettingListener)}. This class will dispatch any
 *  {@link DocCenterSettingChangedEvent}s to those Listeners through
 *  {@link DocCenterSettingListener#docCenterSettingChanged(DocCenterSettingChangedEvent)}.
 *  Events are fired through {@link #docCenterLocationChanged(DocLocation)} and
 *  {@link #docCenterShowUninstalledProductsChanged(boolean)}.
 * <br><br>
 * This avoids having a known dependency on classes the events might be fired from.
 */
class DocCenterSettingChangedEventDispatcher
{
    /**
     *  The list of the possible events that can be fired. Listeners of these events are able to then act accordingly.
     *  See the classes {@link com.mathworks.mde.help.DocCenterPrefsPanel} and
     *  {@link com.mathworks.mde.help.DocCenterProductsPanel} for examples of how these Listeners react.
     */
    enum DocCenterSettingChangedEvent {
        LOCATION_WEB,
        LOCATION_INSTALLED,
        SHOW_UNINSTALLED_PRODUCTS_TRUE,
        SHOW_UNINSTALLED_PRODUCTS_FALSE
    }

    private static DocCenterSettingChangedEventDispatcher sInstance = new DocCenterSettingChangedEventDispatcher();

    /**
     * Synchronized because add and remove may come from any thread, while dispatch runs on the
     * EDT.
     */
    private Set<DocCenterSettingListener> fDocCenterSettingListeners = Collections.synchronizedSet(new HashSet<DocCenterSettingListener>());

    private DocCenterSettingChangedEventDispatcher() {
        // intentionally empty, singleton instance
    }

    static DocCenterSettingChangedEventDispatcher getInstance() {
        return sInstance;
    }

    /**
     * Adds the {@link DocCenterSettingListener} to receive {@link DocCenterSettingChangedEvent}s from.
     * See more at {@link DocCenterSettingListener}.
     * @param docCenterSettingListener the Doc Center setting listener. may not be {@code null}.
     */
    void addDocCenterSettingListener(final DocCenterSettingListener docCenterSettingListener) {
        Validate.notNull(docCenterSettingListener, "Doc Center Seting Listeners may not be null.");
        fDocCenterSettingListeners.add(docCenterSettingListener);
    }

    /**
     * Removes the {@link DocCenterSettingListener} so that it will no longer receive {@link DocCenterSettingChangedEvent}s from here.
     * Does nothing if the {@link DocCenterSettingListener} is {@code null}.
     * @param docCenterSettingListener the Doc Center setting listener. may be {@code null}.
     */
    void removeDocCenterSettingListener(final DocCenterSettingListener docCenterSettingListener) {
        if (docCenterSettingListener != null) {
            fDocCenterSettingListeners.remove(docCenterSettingListener);
        }
    }

    /**
     * Called when the show uninstalled products checkbox of the {@link DocCenterProductsPanel} is changed.
     * @param isSelected the new state of the checkbox
     */
    void docCenterShowUninstalledProductsChanged(final boolean isSelected) {
        dispatchDocCenterSettingChangedEvent(isSelected ? DocCenterSettingChangedEvent.SHOW_UNINSTALLED_PRODUCTS_TRUE : DocCenterSettingChangedEvent.SHOW_UNINSTALLED_PRODUCTS_FALSE);
    }

    /**
     * Called when the doc location changes.
     * @param newDocLocation the new doc location. Do nothing here if {@code null}.
     */
    void docCenterLocationChanged(final DocLocation newDocLocation) {
        if (newDocLocation == null) {
            return;
        }

        switch (newDocLocation) {
            case WEB:
                dispatchDocCenterSettingChangedEvent(DocCenterSettingChangedEvent.LOCATION_WEB);
                break;
            case INSTALLED:
                dispatchDocCenterSettingChangedEvent(DocCenterSettingChangedEvent.LOCATION_INSTALLED);
                break;
            default:
                // Do nothing here
                break;
        }
    }

    private void dispatchDocCenterSettingChangedEvent(final DocCenterSettingChangedEvent docCenterSettingChangedEvent) {

        final Runnable runnableDocCenterSettingChanged = new Runnable() {
            public @Override void run() {
                // Iterates a copy so listeners may add or remove listeners during dispatch without
                // a ConcurrentModificationException; HashSet gives no order among listeners.
                Iterator<DocCenterSettingListener>  iterator = new ArrayList<DocCenterSettingListener>(fDocCenterSettingListeners).iterator();
                while(iterator.hasNext()) {
                    iterator.next().docCenterSettingChanged(docCenterSettingChangedEvent);
                }
            }
        };

        // if NOT on EDT, have to call via invokeLater()
        if(SwingUtilities.isEventDispatchThread()) {
            runnableDocCenterSettingChanged.run();
        } else {
            SwingUtilities.invokeLater(runnableDocCenterSettingChanged);
        }
    }
}
