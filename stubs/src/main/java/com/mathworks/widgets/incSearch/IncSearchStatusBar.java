// Stand-in for the platform's incremental search (com.mathworks.widgets.incSearch), written from its callers.
package com.mathworks.widgets.incSearch;

public class IncSearchStatusBar extends com.mathworks.mwswing.MJStatusBar {

    private final java.util.Observer fObserver = new java.util.Observer() {
        public void update(java.util.Observable o, Object arg) {
            if (arg instanceof IncSearch.IncSearchResults) setMiscField((IncSearch.IncSearchResults) arg);
        }
    };

    /** The observer to register with an incremental search; it shows each step in the status text. */
    public java.util.Observer getObserver() {
        return fObserver;
    }

    public void setMiscField(IncSearch.IncSearchResults results) {
        setText(results.toString());
    }
}
