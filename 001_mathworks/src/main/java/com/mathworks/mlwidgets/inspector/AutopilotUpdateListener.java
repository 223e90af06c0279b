package com.mathworks.mlwidgets.inspector;

import java.util.EventListener;

/**
 * Told, on the event thread, when any property view updates or when the inspector closes.
 */
public interface AutopilotUpdateListener extends EventListener {

    /**
     * Methods with the _EventThread suffix are called on the event thread.
     */
    void inspectorUpdated_EventThread();

    void inspectorClosed_EventThread();
}
