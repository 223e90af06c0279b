package com.mathworks.mlwidgets.html;

/**
 * Notified when a browser panel's status changes. Codes used: 0 means the page changed, 1 means a
 * URL was entered and is being loaded (busy).
 */
public interface StatusChangedListener {
    void statusChanged(StatusChangedEvent event);

    class StatusChangedEvent {
        private final int fStatus;

        public StatusChangedEvent(int status) {
            fStatus = status;
        }

        /**
         * True while a URL that was entered is being loaded.
         */
        public boolean isBusy() {
            // Every other code, including 0 (page changed), is not busy.
            return fStatus == 1;
        }
    }
}
