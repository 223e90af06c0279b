// Stand-in for the platform's widgets (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

/** Checks a text as it is typed and says why it is (in)valid. */
public interface ValidatableWithHelp {
    ValidityWithHelp getValidity(String text);

    ValidityWithHelp getValidityWhenBlank();
}
