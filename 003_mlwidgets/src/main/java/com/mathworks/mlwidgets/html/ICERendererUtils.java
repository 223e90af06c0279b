package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlSourceReader;
import ice.storm.Viewport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JOptionPane;

/**
 * File operations of the ICE renderer.
 */
class ICERendererUtils {
    private ICERendererUtils() {
        // Static access only.
    }

    /**
     * Saves the source of the page at the location (text shown from a string comes from the
     * streaming text cache) to the file. A failure is reported in a dialog over the viewport.
     */
    static void saveAs(Viewport viewport, String location, File file) {
        // Text shown from a string lives only in the cache, so the cache is tried before the
        // source is read from the location.
        String html = location == null ? null : StreamingTextCache.getStreamingText(location);
        if (html == null && location != null) {
            html = HtmlSourceReader.getSource(location);
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            // When no text is found, an empty file is written instead of failing.
            w.write(html == null ? "" : html);
        } catch (IOException e) {
            // With no viewport, the dialog has no parent component.
            JOptionPane.showMessageDialog(viewport == null ? null : viewport.getContainer(), e.getMessage());
        }
    }
}
