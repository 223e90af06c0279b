/*
 * Holds static helpers for demo pages. One toggles a wait cursor, moving the call onto the Swing
 * event thread when needed. Others find the demos root from the demo directory names, and read a
 * demo description file. That file's "$docroot" prefix is resolved against the localized doc root,
 * and a localized message stands in when the file is missing.
 */
package com.mathworks.mde.help;

import com.mathworks.html.CharsetDetectionStrategy;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.DemoInfoUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

public class DemoUtils {
    private static Matlab sMatlab = new Matlab();
    
    private DemoUtils() {
    }

    private static CharsetDetectionStrategy getStrategyForFile(String filename) {
        // HTML files are allowed to specify an encoding (HTML4) or contain
        // a Byte Order Mark.
        boolean detectEncoding = filename.matches(".*\\.html?$");

        return detectEncoding
                ? CharsetDetectionStrategy.getAutoDetectStrategy()
                : CharsetDetectionStrategy.getDefaultCharsetStrategy();
    }

    static void setWaitCursor(final Component comp, final boolean onOff) {
        // Off the event thread the call is reposted through CursorHandler, which calls this method
        // again on the event thread, where the else branch sets the cursor.
        if(!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new DemoUtils.CursorHandler(comp, onOff));
        } else {
            comp.setCursor(onOff ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
        }
    }
    
    /**
     * Carries the component and flag onto the event thread.
     */
    private static class CursorHandler implements Runnable {
        private Component fComp;
        private boolean fOn;
        
        private CursorHandler(final Component comp, final boolean onOff) {
            fComp = comp;
            fOn = onOff;
        }
        
        public void run() {
            setWaitCursor(fComp, fOn);
        }
    }

    static String getDemosroot(String s) {
        return getDemosroot(s, HelpUtils.getDemosDirectoryName());
    }

    private static String getDemosroot(String demoPath, String[] demosDirectoryNames) {
        return DemoInfoUtils.getDemosroot(demoPath, demosDirectoryNames);
    }

    private static String readFileIntoDescription(String demoPath) {
        boolean startsWithDocroot = false;
        // Remembers the prefix before resolving it, since the missing-file message depends on it.
        if(demoPath.startsWith("$docroot")) {
            startsWithDocroot = true;
            demoPath = resolveDocrootPrefix(demoPath);
        }

        String description;
        // The file's text is used when it exists, with null on a read failure. A missing $docroot
        // file gives a message pointing to the help error page. Any other missing file gives a
        // message naming the path.
        if(new File(demoPath).exists()) {
            try {
                description = FileUtils.readFileToString(new File(demoPath));
            } catch(IOException e) {
                description = null;
            }
        } else if(startsWithDocroot) {
            String helpErrPageUrl = "file:/" + getHelpErrPage();
            // The error page URL is passed as the single format argument.
            description = MessageFormat.format("<p><p>" + HelpUtils.getLocalizedString("demos.cantfinddemoinhelp") + "<p>", new Object[]{helpErrPageUrl});
        } else {
            description = MessageFormat.format("<p><p>" + HelpUtils.getLocalizedString("demos.cantfinddemo") + "<p>", new Object[]{demoPath});
        }

        return description;
    }


    /**
     * Clears the wait cursor once the MATLAB call reports completion; a null component is ignored.
     */
    private static class ExplorerCompletionObserver implements CompletionObserver {
        private Component fComp;

        private ExplorerCompletionObserver(final Component comp) {
            this.fComp = comp;
        }

        public void completed(int arg0, Object arg1) {
            if (fComp != null) {
                DemoUtils.setWaitCursor(fComp, false);
            }
        }
    }
    
    private static String resolveDocrootPrefix(String demoPath) {
        // substring(8) drops exactly the 8-character "$docroot" prefix; the rest follows the
        // localized doc root and a slash.
        return HelpUtils.getLocalizedFilename(MLHelpServices.getDocRoot()) + "/" + demoPath.substring(8);
    }

    private static String getHelpErrPage() {
        return Matlab.matlabRoot() + "/toolbox/local/helperr.html";
    }

    private static boolean isEmptyOrNull(String s) {
        // Treats null the same as an empty string.
        return s == null || s.length() == 0;
    }

    private static boolean isNotEmpty(String s) {
        return !isEmptyOrNull(s);
    }
}
