// Stand-in for the platform's desk classes (com.mathworks.widgets.desk), written from their callers.
package com.mathworks.widgets.desk;

/** A client that the layout keeps: it writes its state into its layout element, and its constructor taking that element makes it again. */
public interface DTRecoverable {
    void saveState(org.w3c.dom.Document doc, org.w3c.dom.Element elem);
}
