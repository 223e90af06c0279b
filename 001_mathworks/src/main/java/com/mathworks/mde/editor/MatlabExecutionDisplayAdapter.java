/*
 * Keeps the superclass's current-line and stack-line display for one file in step with the MATLAB
 * debugger. A DebugInterests observer is registered only when a file is known and MATLAB is
 * available. It receives stop, continue, debug-mode, stack-frame and stack-change callbacks and
 * passes each to the Swing event thread with invokeLater. There the handlers compare debugger file
 * names with fFile, set or clear the current line and stack lines, and fire a paint-needed event;
 * dispose unregisters the observer.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.stack.StackInfoRegistry;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.text.mcode.MExecutionDisplayAdapter;

import java.io.File;

import javax.swing.SwingUtilities;

import org.apache.commons.io.IOCase;

public class MatlabExecutionDisplayAdapter extends MExecutionDisplayAdapter {
    private File         fFile;
    private DebugInterests   fDebugObserver;
    
    public MatlabExecutionDisplayAdapter(final Editor editor) {
        // Only a FileStorageLocation yields a file; other storage passes null, so no listeners are
        // registered and the display never follows the debugger.
        this(editor.getStorageLocation() instanceof FileStorageLocation ? ((FileStorageLocation) editor.getStorageLocation()).getFile() : null);
    }

    public MatlabExecutionDisplayAdapter(final File file) {
        doBackingstoreInit (file);
    }
    
    private void doBackingstoreInit(final File file) {
        if (file != null) {
            setFile(file);
            registerMatlabListeners();
        }
    }
    
    void setFile(final File file) {
        fFile = file;
        // Clears any line from an earlier file, then replays the last known stack so the file
        // shows its lines at once.
        setCurrentLine(-1);
        stackReply(StackInfoRegistry.getLastStackInfo());
        firePaintNeededEvent();
    }
    
    /**
     * Provides Matlab debugger stack listening services.
     */
    private class DebugInterests extends MatlabDebugAdapter implements StackInfoRegistry.StackInfoChange {
        public void doDBStop(final String fileName, final int lineNo) {
            // Cleared immediately on the callback thread; interestDebugStop sets the new line
            // later on the event thread.
            setCurrentLine(-1);
            SwingUtilities.invokeLater(new Runnable() { public void run() {
                    interestDebugStop(fileName, lineNo);
            }});
        }
        public void doDBCont() {
            SwingUtilities.invokeLater(new Runnable() { public void run() {
                    interestDebugContinue();
            }});
        }
        public void doDebugMode(final boolean isDebugMode) {
            SwingUtilities.invokeLater(new Runnable() { public void run() {
                    // Only leaving debug mode matters: it clears the after-line flag, the current
                    // line and the stack lines.
                    if (!isDebugMode) {
                        setIsAfterLine(false);
                        interestDebugContinue();
                    }
            }});
        }
        public void doDbupDbdownChange(String filename, int lineNo) {
            SwingUtilities.invokeLater(new Runnable() { public void run() {
                    setCurrentLine(-1);
            }});
        }
        public void stackChanged(final MatlabDebugServices.StackInfo stackInfo) {
            SwingUtilities.invokeLater(new Runnable() { public void run() {
                    stackReply(stackInfo);
            }});
        }
    }
    
    private void interestDebugStop(final String fileName, final int lineNo) {
        if (fFile == null) {
            return;
        }
        final String systemPath = MFilePathUtil.mFileToSystemPathWithPFileMapping(fileName);
        // IOCase.SYSTEM compares case-insensitively on Windows and case-sensitively elsewhere; a
        // stop in another file clears the line.
        if (IOCase.SYSTEM.checkEquals(systemPath, fFile.getPath())) {
            setCurrentLine(lineNo);
            // A negative line number marks a stop after that line.
            if (getCurrentLine() < 0) {
                setCurrentLine(-getCurrentLine());
                setIsAfterLine(true);
            } else {
                setIsAfterLine(false);
            }
        } else {
            setCurrentLine(-1);
        }
        firePaintNeededEvent();
    }
    
    private void interestDebugContinue() {
        setCurrentLine(-1);
        getStackLines().clear();
        firePaintNeededEvent();
    }

    private void stackReply(final MatlabDebugServices.StackInfo stackInfo) {
        if (stackInfo == null || fFile == null) {
            return;
        }
        getStackLines().clear();
        final String fileName = MFilePathUtil.mapPFilesToMFilesAndGetFullPathname(fFile.getPath());
        final File name = new File(fileName);
        final int current = stackInfo.getCurrentEntryIndex();
        final String[] filenames = stackInfo.getFullFilenames();
        final int[] lines = stackInfo.getLineNumbers();
        // For files [other, this, this] with current index 1, the current line becomes lines[1]
        // and lines[2] is added as a stack line. If no current frame is in this file, the current
        // line keeps its earlier value.
        for (int ii = 0; ii < filenames.length; ++ii) {
            final String systemPath = MFilePathUtil.mFileToSystemPathWithPFileMapping(filenames[ii]);
            final File top_name = new File(systemPath);
            if ( name.equals(top_name) ) {
                if ( current == ii ) {
                    setCurrentLine(lines[ii]);
                } else {
                    getStackLines().add(Integer.valueOf(lines[ii]));
                }
            }
        }
        firePaintNeededEvent();
    }
    
    /**
     * Static and synchronized, so removals from different adapters run one at a time.
     */
    private static synchronized void removeMatlabListeners (final DebugInterests debugObserver) {
        if (debugObserver != null) {
            EditorStartup.removeDebugObserver(debugObserver);
            StackInfoRegistry.removeListener(debugObserver);
        }
    }
    
    private void registerMatlabListeners () {
        // The null check keeps the observer from being registered twice.
        if (Matlab.isMatlabAvailable() && fDebugObserver == null) {
            fDebugObserver = new DebugInterests();
            StackInfoRegistry.addListener(fDebugObserver);
            EditorStartup.addDebugObserver(fDebugObserver);
            // Replays the latest stack so the display is right before the first callback arrives.
            stackReply(StackInfoRegistry.getLastStackInfo());
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (fDebugObserver != null) {
            removeMatlabListeners(fDebugObserver);
            fDebugObserver = null;
        }
    }
}
