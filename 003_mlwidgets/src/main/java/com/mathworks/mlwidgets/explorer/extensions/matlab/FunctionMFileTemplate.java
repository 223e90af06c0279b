/*
 * Template for a MATLAB function file. The function name and help title are taken from the chosen
 * file name, and the body is left empty between the header comments and the closing end.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;

import java.io.PrintWriter;

public class FunctionMFileTemplate extends AbstractMCodeTemplate {
    @Override
    public String getName() {
        return ExplorerResources.getString("template.mfile.function");
    }

    @Override
    public void writeDefaultContentWithoutIndentation(final PrintWriter writer, final FileLocation file) {
        writer.printf("function [ output_args ] = %s( input_args )", file.getNameBeforeDot());
        writer.println();
        writer.println("%" + file.getNameBeforeDot().toUpperCase() + " " + ExplorerResources.getString("newm.SummaryHere"));
        writer.println("%   " + ExplorerResources.getString("newm.DetailsHere"));
        writer.println();
        writer.println();
        writer.println("end");
        writer.println();
        writer.close();
    }
}
