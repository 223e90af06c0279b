/*
 * Validates field text as a file path by passing it to Configuration.isFileValid.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import com.mathworks.mlwidgets.configeditor.data.Configuration;
import com.mathworks.mwswing.validation.Validatable;
import com.mathworks.mwswing.validation.Validity;

import java.io.File;

public class ValidateableAssociatedMFileText implements Validatable {
    public ValidateableAssociatedMFileText() {

    }

    public Validity validateText(String s) {
        return (Configuration.isFileValid(new File(s))) ? Validity.VALID : Validity.INVALID;
    }

    /**
     * A blank field is reported as invalid rather than as valid or neutral.
     */
    public Validity getValidityWhenBlank() {
        return Validity.INVALID;
    }
}
