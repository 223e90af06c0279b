/*
 * Template for a MATLAB class file whose class name and help-comment title come from the chosen
 * file name.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;

import java.io.PrintWriter;

public class ClassMFileTemplate extends AbstractMCodeTemplate {
    @Override
    public String getName() {
        return ExplorerResources.getString("template.mfile.class");
    }

    @Override
    public void writeDefaultContentWithoutIndentation(final PrintWriter writer, final FileLocation file) {
        writer.printf("classdef %s", file.getNameBeforeDot());
        writer.println();
        writer.println("%" + file.getNameBeforeDot().toUpperCase() + " " + ExplorerResources.getString("newcls.SummaryHere"));
        writer.println("%   " + ExplorerResources.getString("newm.DetailsHere"));
        writer.println();
        // Empty properties and methods blocks are written flush left; the base class indents them
        // inside classdef.
        writer.println("properties");
        writer.println("end");
        writer.println();
        writer.println("methods");
        writer.println("end");
        writer.println();
        writer.println("end");
        writer.println();
    }
}
