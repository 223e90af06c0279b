// Stand-in for the platform's incremental search (com.mathworks.widgets.incSearch), written from its callers.
package com.mathworks.widgets.incSearch;

public interface IncSearchInterface {

    IncSearchData incSearch(String searchString, boolean forward);

    IncSearchData find(String text, boolean forward);

    String incSearchEOL(String searchString);

    String incSearchNextWord(String searchString);

    void clearSearch();

    void endIncSearch();

    void endIncSearchMoveCaret();

    javax.swing.text.JTextComponent getLastActiveComponent();

    boolean getMacSupport();

    void startIncSearch(boolean forward);

    void addIncSearchObserver(java.util.Observer observer);

    void removeIncSearchObserver(java.util.Observer observer);
}
