/*
 * Template for a sectioned MATLAB script: a titled header with an objective line, followed by two
 * numbered sections that each hold a description and one assignment. The header and description
 * texts come from localized resource patterns; the section number and an ordinal word are
 * substituted into them.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;

import java.io.PrintWriter;
import java.text.MessageFormat;

public class ExampleMFileTemplate extends AbstractMCodeTemplate {
    @Override
    protected void writeDefaultContentWithoutIndentation(final PrintWriter writer, final FileLocation file) {
        writer.println("%% " + ExplorerResources.getString("template.mfile.exampleTitle"));
        writer.println("% " + ExplorerResources.getString("template.mfile.objective"));
        writer.println();

        // "1" fills the pattern's placeholder, giving a section heading such as one that names
        // section 1.
        writer.println("%% " + MessageFormat.format(ExplorerResources.getString("template.mfile.section"), "1"));
        writer.println("% " + MessageFormat.format(ExplorerResources.getString("template.mfile.description"), "first"));
        writer.println("a=1;");
        writer.println();

        writer.println("%% " + MessageFormat.format(ExplorerResources.getString("template.mfile.section"), "2"));
        writer.println("% " + MessageFormat.format(ExplorerResources.getString("template.mfile.description"), "second"));
        // No trailing blank line is written here, unlike the class and function templates.
        writer.println("a=2;");
    }

    @Override
    public String getName() {
        return ExplorerResources.getString("template.mfile.example");
    }
}
