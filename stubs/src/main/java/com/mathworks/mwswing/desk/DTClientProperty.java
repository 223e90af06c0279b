// Stand-in for the platform's desk classes (com.mathworks.mwswing.desk), written from its callers.
package com.mathworks.mwswing.desk;

/** Client properties that the desktop reads from its clients. */
public final class DTClientProperty {

    /** Set (Boolean.TRUE) on a client that holds heavyweight components. */
    public static final String HEAVYWEIGHT = "DTClientProperty.HEAVYWEIGHT";

    private DTClientProperty() {
    }
}
