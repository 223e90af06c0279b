// Stand-in for the platform's incremental search (com.mathworks.widgets.incSearch), written from its callers.
package com.mathworks.widgets.incSearch;

public class IncSearch extends java.util.Observable implements java.awt.event.KeyListener, java.awt.event.FocusListener, java.awt.event.MouseListener {

    /** What the status bar shows during a search. */
    public static class IncSearchResults {
        private final String fSearchString;
        private final boolean fFound;
        private final boolean fForward;

        public IncSearchResults(String searchString, boolean found, boolean forward) {
            fSearchString = searchString;
            fFound = found;
            fForward = forward;
        }

        public String getSearchString() {
            return fSearchString;
        }

        public boolean isFound() {
            return fFound;
        }

        public boolean isForward() {
            return fForward;
        }

        public boolean equals(Object o) {
            if (!(o instanceof IncSearchResults)) return false;
            IncSearchResults r = (IncSearchResults) o;
            return java.util.Objects.equals(fSearchString, r.fSearchString) && fFound == r.fFound && fForward == r.fForward;
        }

        public int hashCode() {
            return java.util.Objects.hash(fSearchString, fFound, fForward);
        }

        public String toString() {
            if (fSearchString == null) return "";
            return (fFound ? "" : "Failing ") + (fForward ? "I-search: " : "I-search backward: ") + fSearchString;
        }
    }

    /** Sent when the search ends. */
    public static final IncSearchResults NO_SEARCH_RESULTS = new IncSearchResults(null, false, true);

    private final IncSearchInterface fClient;
    private final boolean fEmacsKeys;
    private final StringBuilder fSearch = new StringBuilder();
    private boolean fForward = true;

    /**
     * Incremental search in the client: typed characters extend the text sought, Backspace shortens
     * it, Ctrl+S / Ctrl+R search again forward / backward, Escape or Enter ends the search.
     */
    public IncSearch(IncSearchInterface client, boolean emacsKeys) {
        fClient = client;
        fEmacsKeys = emacsKeys;
    }

    public void initIncSearch(boolean forward) {
        fForward = forward;
        fSearch.setLength(0);
        report(new IncSearchResults("", true, forward));
    }

    private void report(IncSearchResults r) {
        setChanged();
        notifyObservers(r);
    }

    private void end() {
        fClient.endIncSearch();
        report(NO_SEARCH_RESULTS);
    }

    public void keyPressed(java.awt.event.KeyEvent e) {
        int code = e.getKeyCode();
        if (code == java.awt.event.KeyEvent.VK_ESCAPE || code == java.awt.event.KeyEvent.VK_ENTER) {
            e.consume();
            end();
            return;
        }
        if (e.isControlDown() && (code == java.awt.event.KeyEvent.VK_S || code == java.awt.event.KeyEvent.VK_R)) {
            fForward = code == java.awt.event.KeyEvent.VK_S;
        } else if (code == java.awt.event.KeyEvent.VK_BACK_SPACE) {
            if (fSearch.length() > 0) fSearch.setLength(fSearch.length() - 1);
            if (fSearch.length() == 0) fClient.clearSearch();
        } else if (e.isControlDown() && code == java.awt.event.KeyEvent.VK_W && fEmacsKeys) {
            fSearch.setLength(0);
            fSearch.append(fClient.incSearchNextWord(fSearch.toString()));
        } else if (e.getKeyChar() != java.awt.event.KeyEvent.CHAR_UNDEFINED && !e.isControlDown() && !e.isAltDown() && !Character.isISOControl(e.getKeyChar())) {
            fSearch.append(e.getKeyChar());
        } else {
            return;
        }
        e.consume();
        IncSearchData d = fSearch.length() == 0 ? new IncSearchData("", true, -1, 0, fForward) : fClient.incSearch(fSearch.toString(), fForward);
        report(new IncSearchResults(fSearch.toString(), d == null || d.isFound(), fForward));
    }

    public void keyTyped(java.awt.event.KeyEvent e) {
    }

    public void keyReleased(java.awt.event.KeyEvent e) {
    }

    public void focusGained(java.awt.event.FocusEvent e) {
    }

    public void focusLost(java.awt.event.FocusEvent e) {
        end();
    }

    public void mouseClicked(java.awt.event.MouseEvent e) {
    }

    public void mousePressed(java.awt.event.MouseEvent e) {
        end();
    }

    public void mouseReleased(java.awt.event.MouseEvent e) {
    }

    public void mouseEntered(java.awt.event.MouseEvent e) {
    }

    public void mouseExited(java.awt.event.MouseEvent e) {
    }

    public void addObserver(java.util.Observer o) {
        super.addObserver(o);
    }

    public void removeObserver(java.util.Observer o) {
        deleteObserver(o);
    }
}
