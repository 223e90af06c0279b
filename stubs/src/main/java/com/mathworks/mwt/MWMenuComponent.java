// Stand-in for the platform's older widget set (com.mathworks.mwt), written from its callers.
package com.mathworks.mwt;

/** An item of an MWMenu. */
public class MWMenuComponent {
    private final String fLabel;

    public MWMenuComponent(String label) {
        fLabel = label;
    }

    public String getLabel() { return fLabel; }
}
