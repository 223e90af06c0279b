/*
 * Checks, when an instance is constructed, whether a file can be run from the MATLAB path, and
 * then either notifies the observer, shows a PathUpdateDialog offering to change folder, add to
 * path or install a package, or shows a message. The check runs asynchronously through feval of
 * mdbfileonpath, and its result is handled on the event dispatch thread by dispatchAction. The
 * static sPending flag and the sPendingCalls queue let only one check be in flight at a time;
 * later instances wait in the queue. Each outcome ends by calling issuePending, directly or from
 * PathUpdateCallback, which starts the next queued instance.
 */
package com.mathworks.mlwidgets.dialog;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.path_api.PathUtils;
import com.mathworks.util.FileUtils;

import java.awt.Frame;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

/**
 * Display a dialog if the specified file is not on the path.  If the specified
 * file is on the path, the observer is notified.
 */
public class PathChange {
    /**
     * Supplies the message texts shown by dispatchAction; keys such as msg.ShadowerMex are looked
     * up in it.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.dialog.resources.RES_dialog");
    
    /**
     * Passed as the result, with status 4, to the observer when a dialog that has a custom cancel
     * label is cancelled.
     */
    public static final String DIALOG_CANCELED = "DialogCancel";
  
    private static final String HELP_SUFFIX_NOT_ON_PATH = "_notonpath";
    private static final String HELP_SUFFIX_SHADOWED = "_shadowed";
    
    /**
     * Maximum length handed to FileUtils.truncatePathname when a shadowing file's path is put into
     * a message.
     */
    private static final int TRUNCATE_PATHNAME_LENGTH = 45;
    
    /**
     * Values for labelTypeIndex, which is stored and passed unchanged to the PathUpdateDialog
     * constructor.
     */
    public static final int MSG_TO_RUN = 0;
    public static final int MSG_TO_PUBLISH = 1;
    public static final int MSG_TO_SHOW_REPORT = 2;
    public static final int MSG_TO_VIEW_HELP = 3;
    
    private static final Matlab sMatlab = new Matlab();
    /**
     * Instances constructed while a check was in flight, in arrival order; issuePending takes them
     * from index 0. Access is guarded by synchronizing on this list, which also guards sPending.
     */
    private static final List<PathChange> sPendingCalls = Collections.synchronizedList(new ArrayList<PathChange>());

    // Changes are only allowed if not pending
    private static boolean sPending = false;
        
    private final Frame fFrame;
    private final String fTitle;
    private final int fLabelTypeIndex;
    private final String fAbsoluteFilename;
    private final File fFile;
    private final CompletionObserver fObserver;
    private final String fHelpTopicPrefix;
    private final String fCustomCancel;
    private final boolean fResolveSymbolicLinks;
    /**
     * Third output of mdbfileonpath; used only when the dialog reply is CHOICE_INSTALLPACKAGE, and
     * an empty or null value means no install call is made.
     */
    private String installPackageCommand;
    
    public PathChange(final Frame frame,
                      final String title,
                      final int labelTypeIndex,
                      final String filename,
                      final File file,
                      final CompletionObserver observer,
                      final String helpTopicPrefix )
    {
        // Delegates with a null custom cancel label, which in turn sets resolveSymbolicLinks to
        // false.
        this(frame, title, labelTypeIndex, filename, file, null, observer, helpTopicPrefix);
    }
    
    public PathChange(final Frame frame,
            final String title,
            final int labelTypeIndex,
            final String filename,
            final File file,
            final CompletionObserver observer,
            final String helpTopicPrefix,
            final boolean resolveSymbolicLinks)
    {
    	// Same as the seven-argument form, but lets the caller choose whether symbolic links are
    	// resolved during the path check.
    	this(frame, title, labelTypeIndex, filename, file, null, observer, helpTopicPrefix, resolveSymbolicLinks);
    }
    
    public PathChange(final Frame frame,
                      final String title,
                      final int labelTypeIndex,
                      final String filename,
                      final File file,
                      final String customCancelString,
                      final CompletionObserver observer,
                      final String helpTopicPrefix )
    {
        this(frame, title, labelTypeIndex, filename, file, customCancelString, observer, helpTopicPrefix, false);
    }
    
    private PathChange(final Frame frame,
                       final String title,
                       final int labelTypeIndex,
                       final String filename,
                       final File file,
                       final String customCancelString,
                       final CompletionObserver observer,
                       final String helpTopicPrefix,
                       final boolean resolveSymbolicLinks)
    {
        // Frame and title are required because every dialog and message is shown with them; the
        // other arguments are not checked here.
        if (frame == null) {
            throw new IllegalArgumentException("'frame' cannot be null");
        }
        if (title == null) {
            throw new IllegalArgumentException("'title' cannot be null");
        }
        fFrame = frame;
        fTitle = title;
        fLabelTypeIndex = labelTypeIndex;
        // The check uses this absolute form of filename, while fFile is used only in handleReply
        // to find the folder to change to or add.
        fAbsoluteFilename = FileUtils.absolutePathname(filename);
        fFile = file;
        fCustomCancel = customCancelString;
        fObserver = observer;
        fHelpTopicPrefix = helpTopicPrefix;
        fResolveSymbolicLinks = resolveSymbolicLinks;
        // Testing sPending and enqueueing under the same lock that issuePending takes ensures an
        // instance is either started now or queued, never lost between the two.
        synchronized( sPendingCalls ) {
            if( sPending ) {
                sPendingCalls.add( this );
            } else {
                checkIfFileOnPath();
            }
        }
    }
    
    private void checkIfFileOnPath()
    { 
        // Set before feval so that instances constructed meanwhile queue themselves instead of
        // starting a second check.
        sPending = true;
        // Asks for three outputs: the path of the file that would run, a numeric status array, and
        // an install command. The completion arrives off the event thread, so it is reposted with
        // invokeLater before any dialog is shown.
        sMatlab.feval( "mdbfileonpath", new Object[] {fAbsoluteFilename, fResolveSymbolicLinks}, 3,
            new CompletionObserver() {
                @Override
                public void completed( final int status, final Object result ) {
                    SwingUtilities.invokeLater( new Runnable() {
                        @Override
                        public void run() {
                            dispatchAction( status, result );
                        }
                    });
                }
        });
    }
                 
    private static void issuePending()
    {
        // Clearing the flag and starting the next instance happen under one lock; the started
        // instance sets the flag again. Example: with A in flight and B then C constructed, the
        // queue is [B, C]; when A finishes, B starts and the queue becomes [C].
        MJUtilities.runOnEventDispatchThread( new Runnable() {
            @Override
            public void run() {
                synchronized( sPendingCalls ) {
                    sPending = false;
                    if( !sPendingCalls.isEmpty() ) {
                        sPendingCalls.remove( 0 ).checkIfFileOnPath();
                    }
                }
            }
        } );
    }
    
    private void dispatchAction( final int status, final Object result )
    {
        // If the call failed or returned no array, no dialog is shown and the observer is not
        // notified; the queue is simply released.
        if( Matlab.getExecutionStatus(status) == 0 &&
            result instanceof Object[] ) {
            final Object[] values = (Object[])result;
            final String onPathFilename = (String)values[0];
            
            // The status arrives as a double array; only its first element is used, truncated to
            // int.
            final double[] statusArr = (double[])values[1];
            final int ret = (int)statusArr[0];
            installPackageCommand = (String)values[2];

            String truncatedFilename = "";
            String filenameOnly = "";
            
            // For statuses 17 and 18, or an empty path, both strings stay empty; statuses 17 and
            // 19 put the untruncated path into their messages instead.
            if( ret != 18 && ret != 17 && !onPathFilename.equals( "" ) ) {
                truncatedFilename = FileUtils.truncatePathname( onPathFilename, TRUNCATE_PATHNAME_LENGTH );
                filenameOnly = (new File(onPathFilename)).getName();
           }
            
            // Status 1 is the only case that notifies the observer here; 0, 2, 3 and 18 open the
            // update dialog, whose reply releases the queue later; the rest show a message and
            // release the queue at once.
            switch( ret ) {
                case 0 :
                    showChangePathDialog( onPathFilename, ret );
                    break;
                case 1 :
                    fObserver.completed( status, result );
                    issuePending();
                    break;
                case 2 :
                    showChangePathDialog( onPathFilename, ret );
                    break;
                case 3:
                    showChangePathDialog( onPathFilename, ret );
                    break;
                case 4 : {
                    final String msg = MessageFormat.format(BUNDLE.getString("msg.ShadowerPcode"), truncatedFilename);
                    MJOptionPane.showMessageDialog(fFrame, msg);
                    issuePending();
                    break;
                    }
                case 5 : {
                    final String msg = MessageFormat.format(BUNDLE.getString("msg.ShadowerMex"), truncatedFilename);
                    MJOptionPane.showMessageDialog(fFrame, msg);
                    issuePending();
                    break;
                    }
                case 6 : {
                    final String msg = MessageFormat.format(BUNDLE.getString("msg.ShadowerMlx"), truncatedFilename, filenameOnly);
                    MJOptionPane.showMessageDialog(fFrame, msg);
                    issuePending();
                    break;
                    }
                case 7 : {
                    final String msg = MessageFormat.format(BUNDLE.getString("msg.ShadowerMlapp"), truncatedFilename, filenameOnly);
                    MJOptionPane.showMessageDialog(fFrame, msg);
                    issuePending();
                    break;
                    }
                case 8 : {
                    final String msg = BUNDLE.getString("msg.INVALID_FILENAME_FOR_EXECUTION");
                    MJOptionPane.showMessageDialog(fFrame, msg);
                    issuePending();
                    break;
                    }
                case 9 : {
                    final String msg = BUNDLE.getString("msg.IN_FOLDER_NAMED_PRIVATE");
                    MJOptionPane.showMessageDialog(fFrame, msg);
                    issuePending();
                    break;
                    }
                case 10 : {
                    final String msg = BUNDLE.getString("msg.INVALID_PKG_DEF");
                    MJOptionPane.showMessageDialog(fFrame, msg);
                    issuePending();
                    break;
                    }
                case 11 : {
                    final String msg = BUNDLE.getString("msg.IN_PKG_REPOSITORY");
                    MJOptionPane.showMessageDialog(fFrame, msg);
                    issuePending();
                    break;
                    }
                case 12 : {
                    final String msg = BUNDLE.getString("msg.OUT_OF_DATE_PKG");
                    MJOptionPane.showMessageDialog(fFrame, msg);
                    issuePending();
                    break;
                    }
                case 13 : {
                    final String msg = BUNDLE.getString("msg.PKG_PRIVATE_FILE");
                    MJOptionPane.showMessageDialog(fFrame, msg);
                    issuePending();
                    break;
                    }
                case 14 :
                case 16 : {
                    final String msg = BUNDLE.getString("msg.INCOMPATIBLE_PKG");
                    MJOptionPane.showMessageDialog(fFrame, msg);
                    issuePending();
                    break;
                    }
                case 15 : {
                    final String msg = BUNDLE.getString("msg.NOT_EXECUTABLE_PKG");
                    MJOptionPane.showMessageDialog(fFrame, msg);
                    issuePending();
                    break;
                    }
                case 17 : {
                    final String msg = MessageFormat.format(BUNDLE.getString("msg.SHADOWED_BY_VAR"), onPathFilename);
                    MJOptionPane.showMessageDialog(fFrame, msg);
                    issuePending();
                    break;
                    }
                case 18 :
                    showChangePathDialog( onPathFilename, ret );
                    break;
                case 19 : {
                    final String msg = MessageFormat.format(BUNDLE.getString("msg.NOT_INSTALLED_PKG_SHADOWED_BY_PWD"), onPathFilename);
                    MJOptionPane.showMessageDialog(fFrame, msg);
                    issuePending();
                    break;
                    }
                default:
                    // The assertion fires only when assertions are enabled; either way the queue
                    // is released so later checks are not blocked.
                    assert( false) : "Unrecognized status: " + ret;
                    issuePending();
                    break;
            }
        } else {
            issuePending();
        }
    }
    
    private void showChangePathDialog( final String currentFile, final int status )
    {
        final String noPathMessageKey;
        final String helpLocationKey;
        
        // Status 0 names the requested file and uses the not-on-path help topic, status 18 names
        // the found file with no help topic, and other statuses name the found file with the
        // shadowed topic; e.g. a prefix of run gives run_notonpath.
        if( status == 0 ) {
            noPathMessageKey = fAbsoluteFilename;
            helpLocationKey = fHelpTopicPrefix + HELP_SUFFIX_NOT_ON_PATH;
        } else if ( status == 18 ) {
            noPathMessageKey = currentFile;
            helpLocationKey = null;
        } else {
            noPathMessageKey = currentFile;
            helpLocationKey = fHelpTopicPrefix + HELP_SUFFIX_SHADOWED;
        }
        
        PathUpdateDialog dlg = new PathUpdateDialog( fFrame, fTitle, noPathMessageKey, 
                                                     fLabelTypeIndex, helpLocationKey, status);
        // A custom cancel label selects showDialogCustomCancel; the reply is handled the same way
        // in both cases.
        if (fCustomCancel != null) {
        	handleReply(dlg.showDialogCustomCancel(fCustomCancel));
        } else {
        	handleReply(dlg.showDialog());    
        }
    }
    
    private void handleReply( final int reply )
    {
        // 4: cancel, 8: install package, 1: change folder, 2: add to path
        if( reply != PathUpdateDialog.CHOICE_CANCEL ) {
            if (reply == PathUpdateDialog.CHOICE_INSTALLPACKAGE)  {
                // With no install command no call is made, so the queue is released here directly.
                if (installPackageCommand != null && !installPackageCommand.isEmpty()) {
                    // The no-argument callback has reason 0, so after the install command runs the
                    // observer is not notified; only the queue is released.
                    sMatlab.eval(installPackageCommand, new PathUpdateCallback());
                } else {
                    issuePending();
                }
            }
            else {
                // Replies other than 1 or 2, or no valid parent, start no call either, so the
                // queue is released directly.
                final String parentPath = MatlabPath.getValidPathEntryParent( fFile.getParent() );
                // The folder offered is derived from fFile's parent and must be accepted by
                // getValidPathEntryParent; otherwise nothing is changed.
                if( parentPath != null ) {
                    if( reply == PathUpdateDialog.CHOICE_CHANGEPATH ) {
                        // Reasons 1 and 2 tell PathUpdateCallback which change was made, and are
                        // passed on to the change-notification dialog.
                        MatlabPath.setCWD( parentPath,  new PathUpdateCallback( 1 ) );
                    } else if( reply == PathUpdateDialog.CHOICE_ADDPATHTOP ) {
                        MatlabPath.prepend( parentPath,  new PathUpdateCallback( 2 ) );
                    } else {
                        issuePending();
                    }
                } else {
                    issuePending();
                }
                
            }
            
        } else {
            // The observer hears of a cancel only when a custom cancel label was given; otherwise
            // cancelling is silent.
            if (fCustomCancel != null) {
                fObserver.completed(4, PathChange.DIALOG_CANCELED);
            }
            issuePending();
        }
    }
    
    /**
     * Completion handler for the MATLAB calls started from handleReply; it notifies the observer
     * on a successful folder change or path addition, and in every case releases the queue.
     */
    private class PathUpdateCallback implements CompletionObserver
    {
        private final int fReason;
        
        PathUpdateCallback() { 
            fReason = 0;
        }
        
        PathUpdateCallback( final int reason ) {
            fReason = reason;
        }

        @Override
        public void completed( final int status, final Object result )
        {
            // Reason 0, the install command, skips the observer; a failed setCWD or prepend also
            // skips it, so the observer hears only of successful path changes.
            if( fReason != 0 &&
                Matlab.getExecutionStatus( status ) == 0 ) {
                
                if( PathUtils.changeNotificationWarningThrown( result ) ) {
                    // The help map file name is supplied through a Callable, so it is looked up
                    // only when the dialog asks for it.
                    PathUtils.showChangeNotificationDialog( fFrame, fReason, new Callable<String>() {
                        @Override
                        public String call() throws Exception {
                            return HelpUtils.getMapfileName( "matlab", "env_csh");
                        }
                    } );
                }
                
                fObserver.completed( status, result );
            }
            
            // Runs whether or not the call succeeded, so a failed path change cannot leave later
            // checks waiting.
            issuePending();
        }
    }
}
