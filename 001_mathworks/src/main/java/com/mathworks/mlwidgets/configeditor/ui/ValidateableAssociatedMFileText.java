/*
 * Accepts text only when it is the path of an existing regular file that MLFileUtils also treats
 * as an M-file. Null text, directories, missing paths, and blank input are all INVALID.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.mwswing.validation.Validatable;
import com.mathworks.mwswing.validation.Validity;

import java.io.File;

/**
 * Validates that the text names an existing M-file.
 */
public class ValidateableAssociatedMFileText implements Validatable {
   
    public Validity validateText(String text) {
        if (text != null) {
            File file = new File(text);
            if (file.isFile() && MLFileUtils.isMFile(text)) {
                return Validity.VALID;
            }
        }
        return Validity.INVALID;
    }

    public Validity getValidityWhenBlank() {
        return Validity.INVALID;
    }
}
