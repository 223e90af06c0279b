/*
 * Checks whether a file can be reached on the MATLAB search path and, depending on the answer,
 * notifies the observer, shows a message, or offers to change the current folder or prepend a
 * folder to the path. Creating an instance is the request: the constructor either starts the check
 * or queues it. One check runs at a time, coordinated by the static queue and the sPending flag,
 * both guarded by the sPendingCalls lock. The asynchronous feval result is handled on the Swing
 * event thread. Every outcome ends with issuePending, called directly or from PathUpdateCallback,
 * which releases the next queued check.
 */
package com.mathworks.mlwidgets.dialog;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.path.PathUtils;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.FileUtils;

import java.awt.Frame;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class PathChange
{
    private static final ResourceBundle BUNDLE = java.util.ResourceBundle.getBundle(
        "com.mathworks.mlwidgets.dialog.resources.RES_dialog" );
    /**
     * Sent as the observer's result, with status 4, when the user cancels a dialog that was given
     * a custom cancel label.
     */
    public static final String DIALOG_CANCELED = "DialogCancel";
    private static final String HELP_SUFFIX_NOT_ON_PATH = "_notonpath";
    private static final String HELP_SUFFIX_SHADOWED = "_shadowed";
    private static final Matlab sMatlab = new Matlab();
    /** FIFO list of pending check calls - only one should happen at a time. */
    private static final List<PathChange> sPendingCalls = Collections.synchronizedList( new ArrayList<PathChange>() );
    /**
     * True while a check is in progress; it is read and written only while holding the
     * sPendingCalls lock.
     */
    private static boolean sPending;

    private final Frame fFrame;
    private final String fTitle;
    private final String fLabel;
    private final String fAbsoluteFilename;
    private final File fFile;
    private final CompletionObserver fObserver;
    private final String fHelpTopicPrefix;
    private final String fCustomCancel;

    /**
     * Creates a new PathChange object.
     *
     * @param frame A Frame used as parent for any dialogs of messages
     * @param title Title of the dialog
     * @param label Label displayed with the message
     * @param filename The filename for which to check
     * @param file input test File object
     * @param observer Observer to notify if the file should be run
     * @param helpTopicPrefix Prefix of the context-dependant help topic.
     */
    public PathChange( Frame frame, String title, String label, String filename, File file, CompletionObserver observer,
            String helpTopicPrefix )
    {
        this( frame, title, label, filename, file, null, observer, helpTopicPrefix );
    }

    /**
     * The frame and title are required, and the filename is made absolute. A non-null customCancel
     * changes the dialog's cancel button and makes a cancel notify the observer.
     */
    public PathChange( Frame frame, String title, String label, String filename, File file, String customCancel,
            CompletionObserver observer, String helpTopicPrefix )
    {
        if( frame == null ) {
            throw new IllegalArgumentException( "'frame' cannot be null" );
        }
        if( title == null ) {
            throw new IllegalArgumentException( "'title' cannot be null" );
        }

        fFrame = frame;
        fTitle = title;
        fLabel = label;
        fAbsoluteFilename = FileUtils.absolutePathname( filename );
        fFile = file;
        fCustomCancel = customCancel;
        fObserver = observer;
        fHelpTopicPrefix = helpTopicPrefix;
        // The test and the start share one lock, and checkIfFileOnPath sets sPending inside it, so
        // two constructors can never both start a check.
        synchronized( sPendingCalls ) {
            if( sPending ) {
                sPendingCalls.add( this );
            } else {
                checkIfFileOnPath();
            }
        }
    }

    /**
     * Both callers already hold the sPendingCalls lock. The feval asks for two outputs, and its
     * completion is reposted with invokeLater because dispatchAction shows dialogs.
     */
    private void checkIfFileOnPath()
    {
        sPending = true;
        sMatlab.feval( "mdbfileonpath", new String[] { fAbsoluteFilename }, 2, new CompletionObserver() {
            public void completed( final int status, final Object result )
            {
                SwingUtilities.invokeLater( new Runnable() {
                    public void run()
                    {
                        dispatchAction( status, result );
                    }
                } );
            }
        } );
    }

    /**
     * Runs on the event thread, clears the flag, and starts the oldest queued check (remove(0)
     * keeps FIFO order). If the queue is empty the flag stays false, so the next constructor
     * starts at once.
     */
    private static void issuePending()
    {
        MJUtilities.runOnEventDispatchThread( new Runnable() {
            public void run()
            {
                synchronized( sPendingCalls ) {
                    sPending = false;
                    if( !sPendingCalls.isEmpty() ) {
                        sPendingCalls.remove( 0 ).checkIfFileOnPath();
                    }
                }
            }
        } );
    }

    /**
     * A successful result must be a two-element array: a path string, then a double array whose
     * first value is the status. Status 1 passes the original status and result to the observer.
     * Statuses 0, 2 and 3 open the path dialog, and 4 and 5 show a message. An unknown status or a
     * failed execution only releases the queue.
     */
    private void dispatchAction( int status, Object result )
    {
        if( Matlab.getExecutionStatus( status ) == 0 && result instanceof Object[] ) {
            Object[] args = (Object[]) result;
            String absolutePath = (String) args[0];
            double[] stat = (double[]) args[1];
            int fileStatus = (int) stat[0];
            // Shortened to 45 characters for the message boxes; only statuses 4 and 5 use it.
            String shortPath = FileUtils.truncatePathname( absolutePath, 45 );
            switch( fileStatus ) {
                case 1:
                    fObserver.completed( status, result );
                    issuePending();
                    break;
                case 2:
                    showChangePathDialog( absolutePath, fileStatus );
                    break;
                case 4:
                {
                    String message = MessageFormat.format( BUNDLE.getString( "msg.ShadowerPcode" ), shortPath );
                    MJOptionPane.showMessageDialog( fFrame, message );
                    issuePending();
                    break;
                }
                case 0:
                    showChangePathDialog( absolutePath, fileStatus );
                    break;
                case 5:
                {
                    String message = MessageFormat.format( BUNDLE.getString( "msg.ShadowerMex" ), shortPath );
                    MJOptionPane.showMessageDialog( fFrame, message );
                    issuePending();
                    break;
                }
                case 3:
                    showChangePathDialog( absolutePath, fileStatus );
                    break;
                default:
                    assert false : "Unrecognized status: " + fileStatus;
                    issuePending();
                    break;
            }
        } else {
            issuePending();
        }
    }

    /**
     * Status 0 names the requested file and uses the not-on-path help topic; 2 and 3 name the path
     * MATLAB returned and use the shadowed topic. For example, prefix "run" with status 0 gives
     * the topic "run_notonpath". The dialog's reply goes straight to handleReply.
     */
    private void showChangePathDialog( String absolutePath, int fileStatus )
    {
        // Compute the names we are interested in.
        final String file;
        final String suffix;
        if( fileStatus == 0 ) {
            file = fAbsoluteFilename;
            suffix = HELP_SUFFIX_NOT_ON_PATH;
        } else {
            file = absolutePath;
            suffix = HELP_SUFFIX_SHADOWED;
        }

        PathUpdateDialog dialog
              = new PathUpdateDialog( fFrame, fTitle, file, fLabel, fHelpTopicPrefix + suffix, fileStatus );
        if( fCustomCancel != null ) {
            handleReply( dialog.showDialogCustomCancel( fCustomCancel ) );
        } else {
            handleReply( dialog.showDialog() );
        }
    }

    /**
     * The folder acted on comes from the parent of fFile, not from the path MATLAB returned. If no
     * valid path entry is found, or the reply is neither 1 nor 2, nothing changes and the queue is
     * released. The observer hears about a cancel only when a custom cancel label was set.
     */
    private void handleReply( int doAddWhat )
    {
        // 4 = cancelled, 1 = change current folder, 2 = add to path
        if( doAddWhat != 4 ) {
            String pathEntry = MatlabPath.getValidPathEntryParent( fFile.getParent() );
            if( pathEntry != null ) {
                if( doAddWhat == 1 ) {
                    MatlabPath.setCWD( pathEntry, new PathUpdateCallback( 1 ) );
                } else if( doAddWhat == 2 ) {
                    MatlabPath.prepend( pathEntry, new PathUpdateCallback( 2 ) );
                } else {
                    issuePending();
                }
            } else {
                issuePending();
            }
        } else {
            if( fCustomCancel != null ) {
                fObserver.completed( 4, DIALOG_CANCELED );
            }
            issuePending();
        }
    }

    /**
     * Completes a folder change (reason 1) or a path prepend (reason 2). On success it shows the
     * change-notification dialog if a warning was raised, then notifies the observer. On failure
     * the observer is skipped, but the queue is still released.
     */
    private class PathUpdateCallback implements CompletionObserver
    {
        private final int fReason;

        PathUpdateCallback( int reason )
        {
            fReason = reason;
        }

        public void completed( int status, Object result )
        {
            if( Matlab.getExecutionStatus( status ) == 0 ) {
                if( PathUtils.changeNotificationWarningThrown( result ) ) {
                    PathUtils.showChangeNotificationDialog( fFrame, fReason );
                }
                fObserver.completed( status, result );
            }
            issuePending();
        }
    }
}
