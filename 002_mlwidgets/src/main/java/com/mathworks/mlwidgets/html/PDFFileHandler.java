package com.mathworks.mlwidgets.html;

import java.awt.Frame;

/**
 * Opens PDF documents that an HTML renderer is asked to show.
 */
public interface PDFFileHandler {
    /**
     * location names the PDF. frame is the window it is opened from.
     */
    void open(Frame frame, String location);
}
