/*
 * Shows error messages from MATLAB evaluations as modal error dialogs and lets the MATLAB thread
 * close such a dialog again. showErrorDialog cleans up the message and queues the dialog on the
 * event dispatch thread, while two static flags record whether a dialog is queued or on screen.
 * closeOpenErrorDialog reads those flags from the MATLAB thread, pumps pending events until a
 * queued dialog starts, then finds the dialog by window name and title and disposes it.
 * EvalHandler is a CompletionObserver that decides whether a result is an error, builds the text
 * through getErrorMsg, shows it, and then forwards the completion to a wrapped observer.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Utility class for displaying dialogs.
 */
public final class ArrayDialog {
    /**
     * Raised before the dialog runnable is queued and lowered as soon as that runnable starts, so
     * closeOpenErrorDialog can tell that a dialog is on its way but not yet shown.
     */
    private static boolean sDialogShowPending = false;
    /**
     * True only while showMessageDialog is blocking on the event dispatch thread, which is the
     * span during which the dialog can be found among the open windows.
     */
    private static boolean sDialogShowing = false;

    /**
     * errorMessage must not be null, since replace is called on it directly. For example, "Bad
     * index\r\n" first becomes "Bad index\n\n" and the loop then strips both trailing newlines to
     * leave "Bad index".
     */
    public static void showErrorDialog(String errorMessage) {
        /*
         * Replace any \r's with \n's
         */
        String errorStr = errorMessage.replace('\r','\n');
        /*
         * Get rid of the newlines at the tail of the error message,
         * they just make the dialog look awkward.
         */
        while (errorStr.endsWith("\n"))
            errorStr =  errorStr.substring(0, errorStr.length() - 1);

        /*
         * If there is 'nothing' to report, lets not just report nothing...
         */
        if (errorStr.isEmpty()) {
            // Reached when the message was empty or held only line breaks, such as "\r\n"; the
            // generic error text from the resources is shown instead of a blank dialog.
            errorStr = ArrayUtils.getResource("status.Error");
        }
        final String dialogMessage = errorStr;

        // The pending flag is raised before the runnable is handed to the event dispatch thread,
        // so a closeOpenErrorDialog call made in between still knows to wait for it.
        sDialogShowPending = true;
        if (Matlab.isMatlabAvailable()) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    sDialogShowPending = false;
                    sDialogShowing = true;
                    // showMessageDialog blocks until the user dismisses the dialog, so the showing
                    // flag brackets exactly its time on screen. The title from getTitle is also
                    // the key closeOpenErrorDialog matches on.
                    MJOptionPane.showMessageDialog(null, dialogMessage, getTitle(), JOptionPane.ERROR_MESSAGE);
                    sDialogShowing = false;
                }
            });
        }
    }

    public static String getTitle() {
        return ArrayUtils.getResource("alert.Title");
    }

    /**
     * Must run on the MATLAB thread, as the assert states. Returns true only when a matching
     * dialog was seen visible and was then hidden and disposed.
     */
    public static boolean closeOpenErrorDialog() {
        assert(Matlab.isMatlabAvailable() && NativeMatlab.nativeIsMatlabThread());

        // Nothing queued and nothing on screen, so there is no dialog to close.
        if (!sDialogShowPending && !sDialogShowing)
            return false;

        int i = 0;
        // Gives the event dispatch thread up to 1000 rounds of pending-event processing to reach
        // the queued runnable, which clears the pending flag.
        while (i++ < 1000 && sDialogShowPending) {
            NativeMatlab.processPendingEvents();
        }

        // The dialog never started within that budget. A MATLAB error is raised through mtEval and
        // the method reports that nothing was closed.
        if (sDialogShowPending) {
            try {
                Matlab.mtEval("error('polling for error dialog creation failed')");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        
        boolean found = false;
        if (sDialogShowing) {
            i = 0;
            boolean isVisible = false;
            // Rescans the open windows up to 100 times until a matching dialog is found visible.
            while (i++ < 100 && !isVisible) {
                SynchronousInvokeUtility.echo();
                Window[] wins = Window.getWindows();
                for (Window win : wins) {
                    // Windows are matched by name and then by title, so option-pane dialogs with a
                    // different title are left open.
                    if ("MJOptionPaneDialog".equals(win.getName())) {
                        final JDialog optionPane = (JDialog)win;
                        if (getTitle().equals(optionPane.getTitle())) {
                            isVisible = optionPane.isVisible();
                            try {
                                // The dialog is hidden and disposed on the event dispatch thread,
                                // and the MATLAB thread waits for that to finish. Any failure is
                                // printed and the scan goes on.
                                AWTUtilities.invokeAndWait(new Runnable() {
                                        public void run() {
                                            optionPane.setVisible(false);
                                            optionPane.dispose();
                                        }
                                    });
                            }
                            catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                    found = isVisible;
                }
            }
        }
        return found;
    }

    /**
     * Returns an observer that shows the raw error text and forwards the completion to no one.
     */
    public static CompletionObserver getErrorDialogCompletionObserver() {
        return getErrorDialogCompletionObserver(null, null);
    }

    public static CompletionObserver getErrorDialogCompletionObserver(CompletionObserver observer,
                                                                      String arrayViewFuncErrorMessage) {
        return new EvalHandler(observer, arrayViewFuncErrorMessage);
    }

    public static CompletionObserver getErrorDialogCompletionObserver(CompletionObserver observer, boolean outputIsMessage){
        return new EvalHandler(observer, null, outputIsMessage);
    }

    public static CompletionObserver getErrorDialogCompletionObserver(String arrayViewFuncErrorMessage,
                                                                      CompletionObserver observer,
                                                                      boolean outputIsMessage) {
        return new EvalHandler(observer, arrayViewFuncErrorMessage, outputIsMessage);
    }

    public static CompletionObserver getErrorDialogCompletionObserver(String arrayViewFuncErrorMessage,
                                                                      CompletionObserver observer,
                                                                      boolean outputIsMessage,
                                                                      boolean arrayViewFuncErrorFlag) {
        return new EvalHandler(observer, arrayViewFuncErrorMessage, false, arrayViewFuncErrorFlag);
    }

    public static CompletionObserver getErrorDialogCompletionObserver(CompletionObserver observer) {
        return getErrorDialogCompletionObserver(null, observer, false);
    }

    /**
     * Observer passed to asynchronous MATLAB evaluations. It shows an error dialog when the result
     * counts as an error and then hands the same id and result to the wrapped observer, if there
     * is one.
     */
    public static class EvalHandler implements CompletionObserver {
        private CompletionObserver iSourceObserver;
        private String iPreferredErrorMessage;
        private boolean iOutputIsMessage;
        /**
         * When true, the preferred message replaces only those errors that mention arrayviewfunc;
         * see getErrorMsg.
         */
        private boolean iArrayViewFuncErrorFlag = false;
        public String completedResult;

        EvalHandler(CompletionObserver sourceObserver,
                    String preferredErrorMessage,
                    boolean outputIsMessage) {
            iSourceObserver = sourceObserver;
            iPreferredErrorMessage = preferredErrorMessage;
            iOutputIsMessage = outputIsMessage;
        }

        EvalHandler(CompletionObserver sourceObserver,
                    String preferredErrorMessage) {
            iSourceObserver = sourceObserver;
            iPreferredErrorMessage = preferredErrorMessage;
            iOutputIsMessage = false;
        }

        public EvalHandler(CompletionObserver sourceObserver,
                           String preferredErrorMessage,
                           boolean outputIsMessage,
                           boolean arrayViewFuncErrorFlag){
            iSourceObserver = sourceObserver;
            iPreferredErrorMessage = preferredErrorMessage;
            iOutputIsMessage = outputIsMessage;
            iArrayViewFuncErrorFlag = arrayViewFuncErrorFlag;
        }

        /**
         * In message mode, any String result counts as an error. Otherwise the result must be a
         * String and getExecutionStatus(id) must be nonzero, so a String returned by a successful
         * call is not shown.
         */
        public void completed(int id, Object result) {
            boolean showError = false;
            if(iOutputIsMessage){
                if (result instanceof String){
                    showError =  true;
                }
            }else{
                if (Matlab.getExecutionStatus(id) != 0 && result instanceof String) {
                    showError = true;
                }
            }

            if(showError){
                showErrorMsg(ArrayDialog.getErrorMsg((String)result,
                                                      iPreferredErrorMessage,
                                                      iArrayViewFuncErrorFlag));
            }

            // The wrapped observer is called whether or not an error was shown, and only after the
            // dialog has been queued.
            if (iSourceObserver != null) {
                iSourceObserver.completed(id, result);
            }
        }

        /**
         * completed reports every error through this method, so overriding it changes how errors
         * are presented.
         */
        public void showErrorMsg(String errorMsg) {
            ArrayDialog.showErrorDialog(errorMsg);
        }

        public void callCompleted(int id, Object result) {
            completed(id, result);
        }
    }

    /**
     * With no preferred message, the raw result is returned. For example, with the flag set and
     * the preferred text "Cannot open", the result "Error in <a href=...>f</a>" has no
     * arrayviewfunc in it, so its tags are stripped to give "Error in f".
     */
    private static String getErrorMsg(String result, String errorMsg, boolean arrayViewFuncErrorFlag) {
        String returnError = result;
        if (errorMsg != null) {
            if (!arrayViewFuncErrorFlag) // don't care from where error came if error message is customized
                returnError = errorMsg;
            else { // if error message is from arrayviewfunc
                // Errors raised from arrayviewfunc are replaced wholesale by the preferred
                // message.
                if (returnError.contains("arrayviewfunc"))
                    returnError = errorMsg;
                else if (returnError.contains("<a href")) {
                    // strip tag which is contained by "<a" and ">" and also "</a>"
                    returnError = returnError.replaceAll("()?<a.*?>", "");
                    // The first replaceAll removes opening anchor tags up to their first ">". This
                    // one removes the closing tags, leaving only the link text.
                    returnError = returnError.replaceAll("</a>", "");
                }
            }
        }
        return returnError;
    }


}
