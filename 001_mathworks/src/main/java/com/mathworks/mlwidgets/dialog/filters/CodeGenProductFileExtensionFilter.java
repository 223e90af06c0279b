package com.mathworks.mlwidgets.dialog.filters;

import com.mathworks.mwswing.FileExtensionFilter;

/**
 * File chooser filter for the files that code generation reads and writes.
 */
public final class CodeGenProductFileExtensionFilter {

    private CodeGenProductFileExtensionFilter() {
    }

    public static FileExtensionFilter getCodeGenFileFilter() {
        // A new filter on each call; the three extensions share one chooser entry.
        return new FileExtensionFilter("Code generation files (*.c, *.cpp, *.h)", new String[] {"c", "cpp", "h"}, true);
    }
}
