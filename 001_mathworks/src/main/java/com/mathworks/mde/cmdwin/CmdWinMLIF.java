package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.OctaveEngine;
import com.mathworks.mde.cmdhist.AltHistory;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mlservices.MatlabExecutionErrorHandler;
import com.mathworks.util.Log;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The link between the Command Window and the engine. A command typed at the prompt goes to the
 * engine; what the engine prints comes back into the Command Window document before the prompt,
 * and when the engine is idle again the prompt returns. The execution listeners hear busy and idle.
 */
public final class CmdWinMLIF {

    private static final CmdWinMLIF sInstance = new CmdWinMLIF();
    /**
     * A copy-on-write list, so listeners can be added or removed while an event is being fired
     * from the engine's thread; each firing walks a snapshot.
     */
    private static final List<MLExecutionListener> sListeners = new CopyOnWriteArrayList<MLExecutionListener>();
    /**
     * The window size stays at 24 rows by 80 columns until setCWSize is called.
     */
    private static volatile int sRows = 24;
    private static volatile int sColumns = 80;
    /**
     * The lines of a block that is still open. Only doEval's posted runnables touch it, and they
     * clear it once the block is complete.
     */
    private static final StringBuilder sPending = new StringBuilder();
    /**
     * Volatile because it is written in doEval's posted runnable and read by
     * isWaitingForContinuation from other threads.
     */
    private static volatile boolean sWaitingForContinuation;

    static {
        OctaveEngine.addConsoleListener(new OctaveEngine.ConsoleListener() {
            public void consoleOutput(String text, boolean isError) {
                char[] chars = text.toCharArray();
                sInstance.bufferBeforePrompt(chars, 0, chars.length, isError);
            }
        });
        OctaveEngine.addStateListener(new OctaveEngine.StateListener() {
            public void busy(String command) {
                // Status 1 goes with busy and 0 with every idle state.
                fireExecutionEvent(1, MLExecutionEvent.InterpretedStatus.BUSY);
            }

            public void idle() {
                // At the engine's debug prompt: paused after a pause request, else at a breakpoint.
                fireExecutionEvent(0, OctaveEngine.getDebugLoop() == null ? MLExecutionEvent.InterpretedStatus.IDLE
                        : com.mathworks.mlservices.MatlabDebugServices.isMatlabPausing() ? MLExecutionEvent.InterpretedStatus.PAUSED
                        : MLExecutionEvent.InterpretedStatus.AT_BREAKPOINT);
                // A command that another tool ran unseen (the Editor's Continue) may leave or enter the debugger: the prompt follows.
                if ((OctaveEngine.getDebugLoop() != null) != (CmdWinDocument.getInstance().getInUsePrompt() == Prompt.KEYBOARD_PROMPT)) {
                    showPromptWhenOutputIsIn();
                }
            }
        });
        // The first prompt shows once the engine is ready for commands.
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                showPromptWhenOutputIsIn();
            }
        });
    }

    private CmdWinMLIF() {
    }

    public static CmdWinMLIF getInstance() {
        return sInstance;
    }

    /** Engine output: it goes into the document before the prompt, error text marked as such. */
    public void bufferBeforePrompt(char[] cbuf, int off, int len, boolean isError) {
        CmdWinDocument.getInstance().flushBuffer(cbuf, off, len, isError);
    }

    private static void fireExecutionEvent(int status, MLExecutionEvent.InterpretedStatus interpreted) {
        MLExecutionEvent event = MLExecutionEvent.getInstance(sInstance, status, interpreted);
        for (MLExecutionListener l : sListeners) {
            l.stateChanged(event);
        }
    }

    public static void addMLExecutionListener(MLExecutionListener listener) {
        sListeners.add(listener);
    }

    public static void removeMLExecutionListener(MLExecutionListener listener) {
        sListeners.remove(listener);
    }

    /**
     * Runs a command that the Command Window has already shown and put in the history; its output
     * comes back to the document and then the prompt.
     */
    static void doEval(final String command) {
        OctaveEngine.post(new Runnable() {
            public void run() {
                // A line that leaves a block open waits, without a prompt, for the lines that close it.
                sPending.append(command.endsWith("\n") ? command : command + "\n");
                sWaitingForContinuation = isOpenBlock(sPending.toString());
                if (sWaitingForContinuation) {
                    // the block's time counts from its last line, not from the first
                    AltHistory.recordContinuation();
                    showPromptWhenOutputIsIn(Prompt.INCOMPLETE_BLOCK_PROMPT);
                    return;
                }
                String whole = sPending.toString();
                // Cleared before the eval, so a failing command does not stay pending into the
                // next one.
                sPending.setLength(0);
                OctaveEngine.Result r = OctaveEngine.consoleEval(whole);
                // The history hears that the command ended (an error marks it): the next command is an entry of its own.
                if (r.failed) AltHistory.recordError(r.errorMessage());
                AltHistory.recordCompletion();
                showPromptWhenOutputIsIn();
            }
        });
    }

    /**
     * The engine's parser finds the text unfinished: within a block that runs nothing it fails at
     * the end of the input (its message points at no line), and not because of a surplus "end".
     */
    private static boolean isOpenBlock(String text) {
        // Wrapping the text in "if 0" parses it without running it. With text "for i=1:3\n", both
        // the closed and the unclosed wrappers fail, so the block is open. With "x=1\nend\n", the
        // unclosed wrapper parses, so the block is not open.
        OctaveEngine.Result closed = OctaveEngine.eval("if 0\n" + text + "end");
        return closed.failed && closed.error.contains("parse error") && !closed.error.contains(">>>")
                && OctaveEngine.eval("if 0\n" + text).failed;
    }

    private static void showPromptWhenOutputIsIn() {
        // In the debugger the keyboard prompt is shown, otherwise the base prompt.
        showPromptWhenOutputIsIn(OctaveEngine.getDebugLoop() != null ? Prompt.KEYBOARD_PROMPT : Prompt.getBasePrompt());
    }

    /** Once the output queued so far is in the document, the given prompt replaces the empty one. */
    private static void showPromptWhenOutputIsIn(final Prompt prompt) {
        // Always queued, even on the event thread, so it runs after the events already waiting in
        // the queue.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The view puts the document's first prompt in, so it is made before the document is used.
                XCmdWndView view = XCmdWndView.getInstance();
                CmdWinDocument doc = CmdWinDocument.getInstance();
                CmdWinDocument.closeText();
                doc.setPrompt(prompt);
                try {
                    doc.replacePrompt();
                } catch (BadLocationException e) {
                    Log.logException(e);
                }
                // The caret moves to the end so typing goes in after the new prompt.
                view.setCaretPosition(doc.getLength());
            }
        });
    }

    /** Runs a command from another tool as if typed: it shows at the prompt, enters the history and runs. */
    public static void doExecuteCommand(final String command) {
        runOnEventThread(new Runnable() {
            public void run() {
                // Called for its effect only: the view must exist before the document is used.
                XCmdWndView.getInstance();
                try {
                    CmdWinEditorKit.insertCommandAndSend(command);
                } catch (BadLocationException e) {
                    Log.logException(e);
                }
            }
        });
    }

    /** As doExecuteCommand; an engine error goes to the handler as well as to the Command Window. */
    public static void doExecuteCommand(final String command, final MatlabExecutionErrorHandler handler) {
        runOnEventThread(new Runnable() {
            public void run() {
                XCmdWndView.getInstance();
                CmdWinDocument doc = CmdWinDocument.getInstance();
                doc.setUserInitialized();
                XCaret.combineCarets();
                try {
                    doc.insertAtPrompt(command + "\n");
                    // No prompt shows while the command runs; showPromptWhenOutputIsIn puts the
                    // real one back afterwards.
                    doc.setPrompt(Prompt.NULL_PROMPT);
                    doc.insertPrompt(doc.getLength());
                } catch (BadLocationException e) {
                    Log.logException(e);
                }
                OctaveEngine.post(new Runnable() {
                    public void run() {
                        OctaveEngine.Result r = OctaveEngine.consoleEval(command);
                        // A null handler means the error shows only in the Command Window.
                        if (r.failed && handler != null) {
                            handler.handleError(new com.mathworks.mvm.exec.MvmExecutionException(r.errorMessage(), "", command));
                        }
                        showPromptWhenOutputIsIn();
                    }
                });
            }
        });
    }

    /** Runs a command without showing it; its output still shows in the Command Window. */
    public static void doConsoleEval(final String command) {
        OctaveEngine.post(new Runnable() {
            public void run() {
                OctaveEngine.consoleEval(command);
            }
        });
    }

    /**
     * The line count is ignored; this runs as doConsoleEval(command).
     */
    public static void doConsoleEval(String command, int numLinesToLog) {
        doConsoleEval(command);
    }

    /**
     * The line count and the logging flag are both ignored.
     */
    public static void doConsoleEval(String command, int numLinesToLog, boolean logCommand) {
        doConsoleEval(command);
    }

    /** Clears the Command Window (clc). */
    public static void clc() {
        runOnEventThread(new Runnable() {
            public void run() {
                CmdWinDocument.getInstance().clear();
            }
        });
    }

    /** Nothing is cached between commands in this link. */
    public static void clearCachedState() {
    }

    /** Interrupts the running command (Ctrl+C). */
    public static void sendInterruptMsg() {
        OctaveEngine.interrupt();
    }

    /** The window size in characters, as the engine formats its output to. */
    public static void setCWSize(int rows, int columns) {
        sRows = rows;
        sColumns = columns;
    }

    public static int getCWRows() {
        return sRows;
    }

    public static int getCWColumns() {
        return sColumns;
    }

    /** A key typed in another part of the desktop goes to the Command Window. */
    public static void processKeyFromC(final KeyEvent e) {
        runOnEventThread(new Runnable() {
            public void run() {
                XCmdWndView view = XCmdWndView.getInstance();
                view.requestFocusInWindow();
                // Only printable characters typed without Ctrl or Alt are passed on, as KEY_TYPED
                // events with no modifiers. Any other key only moves the focus to the Command
                // Window.
                if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED && !e.isControlDown() && !e.isAltDown()) {
                    view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_TYPED, e.getWhen(), 0, KeyEvent.VK_UNDEFINED, e.getKeyChar()));
                }
            }
        });
    }

    /** The engine is never in the shell-escape mode that a native command window has. */
    public static boolean isInBangMode() {
        return false;
    }

    /** True while a block typed line by line is still open. */
    public static boolean isWaitingForContinuation() {
        return sWaitingForContinuation;
    }

    private static void runOnEventThread(Runnable r) {
        // On the event thread this runs at once; from any other thread it is queued.
        if (EventQueue.isDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}
