/*
 * Base for new-file templates that write MATLAB code. A subclass writes plain, unindented lines
 * into a buffer, and this class then re-indents the whole text with the M-language rules before
 * passing it to the destination writer. Both content entry points are final, so a subclass can
 * change only the raw text and the template name.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.AbstractNewFileTemplate;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public abstract class AbstractMCodeTemplate extends AbstractNewFileTemplate {

    /**
     * Declared final and only delegates to the superclass, so subclasses cannot change how content
     * reaches a file-system transaction.
     */
    @Override
    public final void writeDefaultContent(final FileSystemTransaction transaction, final FileLocation file) throws IOException {
        super.writeDefaultContent(transaction, file);
    }

    public final void writeDefaultContent(final Writer output, final FileLocation file) {
        // The subclass output is collected in memory first, because indentation needs the complete
        // text rather than line-by-line output.
        final StringWriter unindented = new StringWriter();
        final PrintWriter writer = new PrintWriter(unindented);
        this.writeDefaultContentWithoutIndentation(writer, file);
        writer.close();
        // A new PrintWriter wraps the caller's writer; the caller keeps ownership of output and it
        // is not closed here.
        new PrintWriter(output).print(EditorLanguageUtils.indentText(MLanguage.INSTANCE, unindented.toString()));
    }

    /**
     * Implementations emit lines without leading indentation; any nesting is applied afterwards by
     * the base class.
     */
    protected abstract void writeDefaultContentWithoutIndentation(final PrintWriter output, final FileLocation file);

    @Override
    public String getDefaultFileName(final FileSystem fileSystem, final FileLocation folder) {
        return "Untitled.m";
    }
}
