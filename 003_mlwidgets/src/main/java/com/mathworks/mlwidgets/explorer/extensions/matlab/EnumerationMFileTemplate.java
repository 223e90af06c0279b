/*
 * Writes the default text of a new MATLAB enumeration class file. That text is a classdef header
 * named after the file, a help comment with summary and detail placeholders, an empty enumeration
 * block and the closing end. The template's display name comes from resource strings.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;

import java.io.PrintWriter;

/**
 * Template extension for creating a new enumeration m-file
 */
public class EnumerationMFileTemplate extends AbstractMCodeTemplate {
    @Override
    public String getName() {
        return ExplorerResources.getString("template.mfile.enum"); //NON-NLS-1$
    }

    @Override
    protected void writeDefaultContentWithoutIndentation(PrintWriter writer, FileLocation location) {
        // For a file Colors.m this writes classdef Colors.
        writer.printf("classdef %s", location.getNameBeforeDot()); //NON-NLS-1$
        writer.println();
        // The help line starts with the class name in upper case, as in %COLORS followed by the
        // summary text.
        writer.println("%" + location.getNameBeforeDot().toUpperCase() + " " + ExplorerResources.getString("newm.SummaryHere")); //NON-NLS-1$ //NON-NLS-2$ //NON-NLS-3$
        writer.println("%   " + ExplorerResources.getString("newm.DetailsHere")); //$NON-NLS-1$ //$NON-NLS-2$
        writer.println();
        
        // enumeration block
        writer.println("enumeration"); //NON-NLS-1$
        // This end closes the enumeration block, which is left with no members.
        writer.println("end"); //NON-NLS-1$
        writer.println();

        // end of classdef
        writer.println("end"); //NON-NLS-1$
        writer.println();

        // The writer is closed here, so nothing more can be written to it once this method
        // returns.
        writer.close();
    }
}
