package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJOptionPane;

/**
 * Displays various common dialogs
 */
public final class ArrayDialog
{
    private ArrayDialog()
    {
        // hidden constructor
    }
    
    /**
     * Opens a dialog box for MATLAB error messages
     * @param error_string the error message to put in the dialog box
     */
    public static void showErrorDialog( String error_string )
    {
        // Carriage returns become newlines so CRLF and CR line ends both end in '\n' and the loop
        // below strips every trailing break. A null message throws here.
        String lErrStr = error_string.replace( '\r', '\n' );
        while ( lErrStr.endsWith( "\n" ) )
        {
            lErrStr = lErrStr.substring( 0, lErrStr.length() - 1 );
        }
        // The dialog has no parent component, so it is not tied to any window.
        MJOptionPane.showMessageDialog( null, lErrStr,
            ArrayUtils.getResource("alert.Title"), MJOptionPane.ERROR_MESSAGE );
    }

    /**
    * Returns a CompletionObserver that displays an error dialog on receiving a status
    * that indicates error and a datum that is a string (to be shown as the error message).
    */
    public static CompletionObserver getErrorDialogCompletionObserver()
    {
        // With no handler and no preferred message, only the dialog is shown.
        return getErrorDialogCompletionObserver(null, null);
    }

    /**
     * Returns a CompletionObserver that displays an error dialog on receiving a status
     * that indicates error, and calls the specified handler, if present, to receive the
     * result.
     *
     * @param aErrorHandler A CompletionObserver to receive the result.
     *                      If null, this method is equivalent to calling
     *                      getErrorDialogCompletionObserver()
     */
    public static CompletionObserver getErrorDialogCompletionObserver(
        CompletionObserver aErrorHandler)
    {
        return getErrorDialogCompletionObserver(aErrorHandler, null);
    }
    
    /**
     * Returns a CompletionObserver that displays an error dialog on receiving a status
     * that indicates error, and calls the specified handler, if present, to receive the
     * result.
     *
     * @param aErrorHandler A CompletionObserver to receive the result.
     *                      If null, this method is equivalent to calling
     *                      getErrorDialogCompletionObserver()
     * @param aPreferredErrorMessage If specified, then this message will be used in the error
     *                               dialog (instead of the value from the MATLAB execution
     *                               result.)
     * @return The CompletionObserver that displays the error message.
     */
    public static CompletionObserver getErrorDialogCompletionObserver(
        CompletionObserver aErrorHandler, String aPreferredErrorMessage)
    {
        // The handler is stored as is; if null, completed() shows the dialog and forwards nothing.
        return new EvalHandler(aErrorHandler, aPreferredErrorMessage);
    }
    
    /**
     * A CompletionObserver that handles the completion of the eval
     */
    private static class EvalHandler implements CompletionObserver
    {
        /**
         * Called when the eval command has been completed
         */
        public void completed(int arg_code, Object arg_obj)
        {
            // A non-zero execution status indicates an error
            if ( (Matlab.getExecutionStatus(arg_code) != 0) && (arg_obj instanceof String) )
            {
                // The dialog only appears when the datum is a String, even with a preferred
                // message set; a non-string error result shows nothing.
                ArrayDialog.showErrorDialog((lPreferredErrorMessage != null) ? lPreferredErrorMessage : (String)arg_obj);
            }
            // Pass callback to the next level.
            if (lSourceObserver != null)
            {
                // The next observer is called on success and failure alike, after any dialog has
                // closed, since showMessageDialog blocks.
                lSourceObserver.completed(arg_code, arg_obj);
            }
        }
        
        EvalHandler(CompletionObserver aSourceObserver, String aPreferredErrorMessage)
        {
            lSourceObserver = aSourceObserver;
            lPreferredErrorMessage = aPreferredErrorMessage;
        }
        
        private String lPreferredErrorMessage;
        private CompletionObserver lSourceObserver;
    }
}
