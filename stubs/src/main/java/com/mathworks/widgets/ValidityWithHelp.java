// Stand-in for the platform's widgets (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

import com.mathworks.mwswing.validation.Validity;

/** A validation result (valid, warning, invalid) with the help text that explains it. */
public class ValidityWithHelp {
    private final Validity fValidity;
    private final String fHelp;

    public ValidityWithHelp(Validity validity) {
        this(validity, null);
    }

    public ValidityWithHelp(Validity validity, String help) {
        fValidity = validity;
        fHelp = help;
    }

    public Validity getValidity() {
        return fValidity;
    }

    public String getHelp() {
        return fHelp;
    }
}
