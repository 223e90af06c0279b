/*
 * Opens a PDF through MATLAB once MATLAB is ready. Local locations go straight to MATLAB's uiopen,
 * while http locations are first downloaded into a temporary file named from MATLAB's tempname.
 * The renderer shows a wait cursor from the uiopen call until MATLAB reports completion. The frame
 * passed to open is kept in a field and later used as the parent of error dialogs raised during
 * the asynchronous download.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import javax.swing.JOptionPane;

/**
 * Default PDFFileHandler. To be used if no explicit handler is provided.
 */
public class DefaultPDFFileHandler implements PDFFileHandler {
    private static Matlab sMatlab = new Matlab();
    private Frame fFrame;
    private HTMLRendererSupport fRenderer;
    
    public DefaultPDFFileHandler(HTMLRendererSupport renderer) {
        fRenderer = renderer;
    }

    public void open(Frame frame, String filename) {
        fFrame = frame;
        // When MATLAB is not available, the request is dropped silently: nothing is opened and no
        // dialog appears.
        if (sMatlab != null && Matlab.isMatlabAvailable()) {
            Matlab.whenMatlabReady(new OpenPDFFile(filename));
        }
    }

    private class OpenPDFFile implements Runnable {
        private String fLocation;

        public OpenPDFFile(String location) {
            fLocation = location;
        }

        public void run() {
            String location= HTMLUtils.getCanonicalUrl(fLocation);
            // Only a plain http: prefix triggers the download; an https location is handed to the
            // reader directly.
            if (location.startsWith("http:") && sMatlab != null) { // Download to a temporary file first
                sMatlab.feval("tempname", null, new OpenPdfFileFromWebserver(location));
            } else {
                fireUpPdfReader(location);
            }
        }

        private class OpenPdfFileFromWebserver implements CompletionObserver {
            private String fFilename;

            public OpenPdfFileFromWebserver(String filename) {
                fFilename = filename;
            }

            /**
             * o is the result of tempname. A null result ends the request; otherwise the trimmed
             * name with .pdf appended becomes the download target.
             */
            public void completed(int i, Object o) {
                String tempname = (String) o;
                if (tempname != null) {
                    tempname = tempname.trim();
                    String tempPdfName = tempname + ".pdf";
                    File pdfFile = new File(tempPdfName);
                    URL url;
                    try {
                        url = new URL(fFilename);
                    } catch (MalformedURLException e) {
                        MJOptionPane.showMessageDialog(fFrame, HTMLUtils.sRes.getString("alert.error_with_pdf_file"),
                                HTMLUtils.sRes.getString("alert.alert_title"), JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                    // If copying or opening the file fails, the URL is handed to MATLAB's web
                    // command with the -browser option instead of an error being shown.
                    try {
                        InputStream inputStream = url.openStream();
                        OutputStream outputStream = new FileOutputStream(pdfFile);
                        FileUtils.copyStream(inputStream, outputStream);
                        inputStream.close();
                        outputStream.close();
                        fireUpPdfReader(tempPdfName);
                    } catch (IOException e) {
                        // Quotes are doubled so the URL stays a single MATLAB string literal.
                        sMatlab.evalConsoleOutput("web('" + fFilename.replace("'", "''") + "', '-browser')");
                    }
                }
            }
        }
    }


    private class PDFCompletionObserver implements CompletionObserver {
        public void completed(int i, Object o) {
            fRenderer.setWaitCursor(false);
        }            
    }
    
    private void fireUpPdfReader(String location) {
        try {
            // Decoding turns escapes back into characters, e.g. my%20doc.pdf becomes my doc.pdf; a
            // literal + also becomes a space.
            location = URLDecoder.decode(location, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // OK, we just work with the default String
        }
        if (PlatformInfo.isWindows()) {
            location = location.replace('/', '\\');
        }
        Object[] args = new Object[2];
        args[0] = location;
        // The location and the string 1 are passed to uiopen as its two arguments; the wait cursor
        // set just before is cleared by PDFCompletionObserver.
        args[1] = "1";
        fRenderer.setWaitCursor(true);
        sMatlab.feval("uiopen", args, new PDFCompletionObserver());
    }

}
