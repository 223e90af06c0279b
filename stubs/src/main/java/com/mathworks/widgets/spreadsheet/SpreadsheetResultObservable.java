// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import java.util.Observable;

/** Tells registered observers (e.g. tests and loggers) that a table operation finished. */
public class SpreadsheetResultObservable extends Observable {

    public void notifyRegisteredObservers(String result) {
        setChanged();
        notifyObservers(result);
    }
}
