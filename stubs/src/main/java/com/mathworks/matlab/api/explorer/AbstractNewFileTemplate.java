// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/** A template whose content is written as text. */
public abstract class AbstractNewFileTemplate implements NewFileTemplate, IconProvider {

    public void writeDefaultContent(FileSystemTransaction transaction, FileLocation file) throws IOException {
        OutputStream stream = transaction.getOutputStream(file);
        Writer writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
        try {
            writeDefaultContent(writer, file);
            writer.flush();
        } finally {
            writer.close();
        }
    }

    public abstract void writeDefaultContent(Writer output, FileLocation file);

    /** The icon of the "New" menu item: a plain document unless the template has its own. */
    public javax.swing.Icon getIcon() {
        return com.mathworks.common.icons.FileTypeIcon.DOCUMENT.getIcon();
    }
}
