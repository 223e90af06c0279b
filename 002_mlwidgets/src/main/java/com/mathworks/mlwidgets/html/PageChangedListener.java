package com.mathworks.mlwidgets.html;

/**
 * Notified with the new page's title and location when the displayed page changes.
 */
public interface PageChangedListener {
    public void pageChanged(PageChangedEvent event);

    /**
     * The new page's title and full location, and whether only the target within the page changed.
     */
    public static class PageChangedEvent {
        private final String fTitle;
        private final String fFullUrl;
        private final boolean fFragmentsOnly;

        public PageChangedEvent(String title, String fullUrl, boolean fragmentsOnly) {
            fTitle = title;
            fFullUrl = fullUrl;
            fFragmentsOnly = fragmentsOnly;
        }

        public String getTitle() {
            return fTitle;
        }

        public String getFullUrl() {
            return fFullUrl;
        }
    }
}
