// Stand-in for the platform's data model widgets (com.mathworks.widgets.datamodel): a text document kept in a file, in an encoding.
package com.mathworks.widgets.datamodel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class TextFileBackingStore extends AbstractFileBackingStore<Document> {

    /** Chooses the encoding a document is saved in. */
    public interface EncodingProvider {
        Charset getEncoding(Charset defaultEncoding);
    }

    private Charset fEncoding = Charset.defaultCharset();
    private EncodingProvider fEncodingProvider;

    public static TextFileBackingStore createWithNoBackingFile() { return new TextFileBackingStore(); }

    public static TextFileBackingStore createWithExistentBackingFile(File file) {
        TextFileBackingStore store = new TextFileBackingStore();
        store.doSetFile(file);
        return store;
    }

    public Charset getFileEncoding() { return fEncoding; }

    public void setFileEncoding(Charset encoding) {
        Charset old = fEncoding;
        fEncoding = encoding;
        firePropertyChange("fileEncoding", old, encoding);
    }

    public void setEncodingProvider(EncodingProvider provider) { fEncodingProvider = provider; }

    public void doLoad(Document document) throws IOException {
        File file = getFile();
        if (file == null || !file.exists()) return;
        String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), fEncoding);
        try {
            document.remove(0, document.getLength());
            document.insertString(0, text, null);
        } catch (BadLocationException e) {
            throw new IOException(e);
        }
    }

    protected boolean writeToFile(Document document, File file, boolean storeNew, DialogInfoUserInteractionModel model) throws IOException {
        Charset encoding = fEncodingProvider == null ? fEncoding : fEncodingProvider.getEncoding(fEncoding);
        String text;
        try {
            text = document.getText(0, document.getLength());
        } catch (BadLocationException e) {
            throw new IOException(e);
        }
        java.nio.file.Files.write(file.toPath(), text.getBytes(encoding));
        if (encoding != null && !encoding.equals(fEncoding)) setFileEncoding(encoding);
        return true;
    }
}
