/*
 * Queues MATLAB command strings to run when MATLAB is idle and logs any failure instead of
 * throwing it to the caller. One variant can fall back to a backup command, and the other can pass
 * the error text into an error command. The static TESTING flag turns each call into a no-op.
 */
package com.mathworks.mlwidgets.array.web;

import com.mathworks.jmi.Matlab;
import com.mathworks.util.Log;

public class WebWorker {

    public static boolean TESTING = false;

    public static void executeCommand(final String aCommand) {
        // A null backup means a failing command is only logged.
        executeCommand(aCommand, null);
    }

    public static void executeCommand(final String aCommand, final String aBackupCommand) {
        if (TESTING)
            return;

        Matlab.whenMatlabIdle(new Runnable() {
            @Override
            public void run() {
                // TESTING is checked again here, so turning it on after a command is queued still
                // stops that command.
                if (TESTING)
                    return;
                try {
                    Matlab.mtEval(aCommand);
                } catch (Exception e) {
                    // The backup runs only after the main command throws, and a failure of the
                    // backup is logged with the backup's own text.
                    if (aBackupCommand != null) {
                        try {
                            Log.logException(e);
                            Log.log("Command: " + aCommand);
                            Matlab.mtEval(aBackupCommand);
                        } catch (Exception f) {
                            Log.logException(f);
                            Log.log("Command: " + aBackupCommand);
                        }
                    } else {
                        Log.logException(e);
                        Log.log("Command: " + aCommand);
                    }
                }
            }
        });
    }

    public static void executeCommandAndFormatError(final String aCommand, final String aErrorCommand) {
        if (TESTING)
            return;

        Matlab.whenMatlabIdle(new Runnable() {
            @Override
            public void run() {
                if (TESTING)
                    return;
                try {
                    Matlab.mtEval(aCommand);
                } catch (Exception e) {
                    // format error command with exception message
                    // (filtering on message to ensure well formatted strings)
                    String formattedMessage = e.getMessage();
                    // Replace all occurrences of ' with ''
                    formattedMessage = formattedMessage.replaceAll("'", "''");
                    // Doubling quotes and turning newlines into spaces lets the message sit inside
                    // a single-quoted MATLAB char literal, so "can't\nfind" becomes "can''t find"
                    // before it replaces the %s in aErrorCommand.
                    formattedMessage = formattedMessage.replaceAll("\\n", " ");
                    String formattedCommand = String.format(aErrorCommand, formattedMessage);

                    try {
                        Matlab.mtEval(formattedCommand);
                    } catch (Exception f) {
                        // If the error command also fails, the first exception and the main
                        // command are logged.
                        Log.logException(e);
                        Log.log("Command: " + aCommand + "\n");
                    }
                }
            }
        });
    }

    public static void setTesting(boolean aTesting) {
        TESTING = aTesting;
    }
}
