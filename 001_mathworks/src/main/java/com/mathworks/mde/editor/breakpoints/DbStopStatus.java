/*
 * Lists the outcomes that the debugger reports when asked to stop on a line. Every constant other
 * than SUCCESS hands the file and error message to its own BreakpointDialogs method, which queues
 * a warning prefixed with a matching localized text. OTHER_EXCEPTION also tries to move the editor
 * to a line number found in the message. SUCCESS has no dialog, and calling its method throws.
 */
package com.mathworks.mde.editor.breakpoints;

import java.io.File;

/**
 * DbStopStatus defines the values from the debugger when asking it
 * to stop on a particular line.
 */
public enum DbStopStatus
{
    SUCCESS
    {
        @Override
        void showErrorDialog(final File file, final String errorMessage)
        {
            // Successful results are expected never to reach this method.
            throw new IllegalStateException("This method should not be called.");
        }
    },

    CLASS_NOT_ON_PATH
    {
        @Override
        void showErrorDialog(final File file, final String errorMessage)
        {
            // Failure constants require a non-empty message; this check runs only when assertions
            // are enabled.
            assert errorMessage.length() > 0 : "There should be an error message.";
            BreakpointDialogs.showClassNotOnPathErrorDialogLater(file, errorMessage);
        }
    },
    
    ANONYMOUS_NOT_IN_A_FUNCTION
    {
        @Override
        void showErrorDialog(final File file, final String errorMessage)
        {
            assert errorMessage.length() > 0 : "There should be an error message.";
            BreakpointDialogs.showAnonymousNotInAFunctionErrorDialogLater(file, errorMessage);
        }
    },
    
    PCODE_NOT_IN_SYNC
    {
        @Override
        void showErrorDialog(final File file, final String errorMessage)
        {
            assert errorMessage.length() > 0 : "There should be an error message.";
            BreakpointDialogs.showPCodeNotInSyncErrorDialogLater(file, errorMessage);
        }
    },

    OTHER_EXCEPTION
    {
        @Override
        void showErrorDialog(final File file, final String errorMessage)
        {
            assert errorMessage.length() > 0 : "There should be an error message.";
            BreakpointDialogs.tryAndGotoLineInErrorMessageAndShowSyntaxErrorDialogLater(
                file, errorMessage);
        }
    };

    abstract void showErrorDialog(final File file, final String errorMessage);
}
