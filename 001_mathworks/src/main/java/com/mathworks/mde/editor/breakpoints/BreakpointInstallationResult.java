package com.mathworks.mde.editor.breakpoints;

import java.io.File;

import org.apache.commons.lang.Validate;

/**
 * This class contains the status information from interaction with the back channel after a
 * breakpoint is installed on a particular line.
 */
public class BreakpointInstallationResult
{
    /**
     * Immutable apart from the valid flag. Once marked invalid, the result reports an error and no
     * longer shows dialogs.
     */
    private final File fFile;
    private final String fErrorMessage;
    private final DbStopStatus fStatus;
    private boolean fIsValid = true;

    /**
     * Creates an instance of this class.
     * 
     * @param file The {@code File} that represents the file of the breakpoint.
     * @param errorMessage The error message that came from the back channel. This must be non-null. If
     *            the given {@code status} is a success, {@code errorMessage} must be an empty string.
     *            If instead it is something other than a success, {@code errorMessage} must not be an
     *            empty string.
     * @param status The status as determined from the back channel.
     */
    public BreakpointInstallationResult(
        final File file,
        final String errorMessage,
        final DbStopStatus status)
    {
        Validate.notNull(file, "The given File cannot be null.");
        Validate.notNull(errorMessage, "The given error message cannot be null.");
        Validate.notNull(status, "The given Status cannot be null.");
        // Enforces that SUCCESS comes with "" and every other status comes with a non-empty
        // message, so DbStopStatus dialogs always have text.
        validateErrorMessageRelativeToStatus(errorMessage, status);
        fFile = file;
        fErrorMessage = errorMessage;
        fStatus = status;
    }

    public static BreakpointInstallationResult createSuccessfulResult(final File file)
    {
        return new BreakpointInstallationResult(file, "", DbStopStatus.SUCCESS);
    }

    public boolean wasSuccessful()
    {
        return isValid() && (fStatus == DbStopStatus.SUCCESS);
    }

    public boolean errorOccurred()
    {
        // An invalid result counts as an error even when its status is SUCCESS.
        return !isValid() || !wasSuccessful();
    }

    /**
     * If the installation was not successful a dialog will be displayed.
     */
    public void showErrorDialog()
    {
        // Callers should check errorOccurred first. Calling this on a valid SUCCESS result throws
        // IllegalStateException from DbStopStatus.
        if (isValid()) {
            fStatus.showErrorDialog(fFile, fErrorMessage);
        }
    }

    public boolean isValid()
    {
        return fIsValid;
    }

    public void markAsInvalid()
    {
        fIsValid = false;
    }

    private static void validateErrorMessageRelativeToStatus(
        final String message, final DbStopStatus status)
    {
        final boolean errorWithoutErrorMessage = (message.length() == 0) && (status != DbStopStatus.SUCCESS);
        if (errorWithoutErrorMessage) {
            throw new IllegalArgumentException("A status other than "
                + "DbStopStatus.SUCCESS should have an error message.");
        }

        final boolean messageWithoutError = (status == DbStopStatus.SUCCESS) && (message.length() > 0);
        if (messageWithoutError) {
            throw new IllegalArgumentException("A DbStopStatus.SUCCESS "
                + "message should have an empty error message.");
        }
    }
}
