/*
 * New-file template that proposes "Untitled.m" and writes nothing, giving an empty file. It
 * extends the generic template rather than the M-code base, so no indentation step runs.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.AbstractNewFileTemplate;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;

import java.io.Writer;

public class BlankMFileTemplate extends AbstractNewFileTemplate {
    public BlankMFileTemplate() {
    }

    @Override
    public String getName() {
        return ExplorerResources.getString("template.mfile.blank");
    }

    @Override
    public String getDefaultFileName(final FileSystem fileSystem, final FileLocation folder) {
        return "Untitled.m";
    }

    /**
     * Leaving output untouched is what makes the created file empty.
     */
    public void writeDefaultContent(final Writer output, final FileLocation file) {
        // no content.
    }
}
