/*
 * Opens a PDF location in MATLAB by calling uiopen once MATLAB is ready. open records the frame
 * and queues an OpenPDFFile task with Matlab.whenMatlabReady. That task canonicalizes the location
 * and then takes one of two paths. An "http:" URL goes through MATLAB's tempname, is copied to
 * that name plus ".pdf", and the copy is opened. Anything else goes straight to fireUpPdfReader.
 * fireUpPdfReader sets the renderer's wait cursor before calling uiopen, and PDFCompletionObserver
 * clears it when the call completes.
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

/**
 * Class which displays pdf files in Matlab viewer
 *
 */
public class DefaultPDFFileHandler implements PDFFileHandler
{

    /**
     * Shared by every handler instance for the feval and evalConsoleOutput calls.
     */
    private static Matlab sMatlab = new Matlab();

    /**
     * Overwritten on each open call, so a request still pending parents its error dialog on the
     * most recently passed frame.
     */
    private Frame fFrame;
    private HTMLRendererSupport fRenderer;

    public DefaultPDFFileHandler(HTMLRendererSupport renderer)
    {
        fRenderer = renderer;
    }
    
    /**
     * This opens a selected pdf file on the current renderingSystem.
     *
     * @param location pdf file location (as a URL)
     */
    public void open(Frame frame, String location)
    {
        fFrame = frame;
        // When MATLAB is not available the request is dropped without any message.
        if (sMatlab != null && Matlab.isMatlabAvailable()) {
            Matlab.whenMatlabReady(new OpenPDFFile(location));
        }
    }

    private class OpenPDFFile implements Runnable
    {
        private String fLocation;

        public OpenPDFFile(String location)
        {
            fLocation = location;
        }

        public void run()
        {
            // The prefix test below runs on this canonical form; a URL beginning "https:" does not
            // match "http:" and is passed on directly.
            String hrefStr = HTMLUtils.getCanonicalUrl(fLocation);

            // Files served over http are downloaded to a temp file, which
            // the viewer then opens.
            if (hrefStr.startsWith("http:") && sMatlab != null) {
                // tempname is called with no arguments, and its result arrives asynchronously in
                // the observer, which carries the URL along.
                sMatlab.feval("tempname", null,
                              new OpenPdfFileFromWebserver(hrefStr));
            } else {
                fireUpPdfReader(hrefStr);
            }
        }

        private class OpenPdfFileFromWebserver implements CompletionObserver
        {
            /**
             * Holds the http URL to download, not a local file name.
             */
            private String fFilename;

            public OpenPdfFileFromWebserver(String filename)
            {
                fFilename = filename;
            }

            public void completed(int nResult, Object result)
            {
                String tempname = (String)result;
                // A null result from tempname ends the request without doing anything.
                if (tempname != null) {
                    // The returned name is trimmed of surrounding whitespace and given a ".pdf"
                    // extension before the file is created.
                    tempname = tempname.trim();
                    tempname += ".pdf";
                    File tempPdf = new File(tempname);
                    URL pdfUrl = null;
                    try {
                        pdfUrl = new URL(fFilename);
                    } catch (MalformedURLException e) {
                        MJOptionPane.showMessageDialog(fFrame,
                                                       HTMLUtils.sRes.getString("alert.error_with_pdf_file"),
                                                       HTMLUtils.sRes.getString("alert.alert_title"),
                                                       MJOptionPane.WARNING_MESSAGE);
                        return;
                    }
                    // Any IOException from opening, copying or closing the streams falls back to
                    // showing the URL in the system browser through MATLAB's web command.
                    try {
                        //read file
                        InputStream istream = pdfUrl.openStream();
                        OutputStream ostream =
                            new FileOutputStream(tempPdf);
                        FileUtils.copyStream(istream, ostream);
                        istream.close();
                        ostream.close();
                        //show file
                        fireUpPdfReader(tempname);
                    } catch (IOException ioe) {
                        // Quotes are doubled so the URL stays inside the MATLAB string literal
                        sMatlab.evalConsoleOutput("web('" + fFilename.replace("'", "''") +
                                                  "', '-browser')");
                    }
                }
            }
        }
    }
    
    private class PDFCompletionObserver implements CompletionObserver
    {
        public PDFCompletionObserver() { 
        }
        
        public void completed(int arg0, Object obj)
        {
            // Ends the busy state that fireUpPdfReader started just before calling uiopen.
            fRenderer.setWaitCursor(false);
        }
    }
    
    private void fireUpPdfReader(String pdfFilename)
    {
        try {
            // Percent escapes are decoded, e.g. "my%20doc.pdf" becomes "my doc.pdf". UTF-8 is a
            // charset every Java platform must support, so the catch is not expected to run; if it
            // did, the name would go on undecoded.
            pdfFilename = URLDecoder.decode(pdfFilename, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            //Ignore
        }
        if(PlatformInfo.isWindows()) {
            // For example, "C:/tmp/a.pdf" becomes "C:\tmp\a.pdf".
            pdfFilename=pdfFilename.replace('/','\\');
        }
        // uiopen receives the file name plus the second argument "1".
        Object[] withParamsArg =
        { pdfFilename, "1" };
        fRenderer.setWaitCursor(true);
        sMatlab.feval("uiopen", withParamsArg, new PDFCompletionObserver());
    }

}
