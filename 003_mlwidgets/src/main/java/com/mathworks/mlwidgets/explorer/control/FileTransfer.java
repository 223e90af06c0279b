/*
 * Copies, moves, deletes or recycles a list of files in a file-explorer view, and tells a receiver
 * about each file it handles. The constructor removes duplicates and nested entries, then works
 * out a destination for each file and whether it needs user confirmation, all before any file is
 * touched. run() goes through the files in order. A ConfirmationContext tracks how many
 * confirmations remain, whether "yes to all" was chosen and whether the user cancelled. Each step
 * is confirmed, carried out by doOperation() and reported by sendNotification(), whose result can
 * stop the remaining steps.
 */
package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.util.MatlabUtils;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.LatchedReceiver;
import com.mathworks.util.Log;
import com.mathworks.util.NativeJava;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

/**
 * Utilities for moving, copying and deleting files.
 */
public final class FileTransfer {

    /**
     * Cached once per process, the first time a non-Mac, non-Windows recycle is built; every later
     * instance reuses it.
     */
    private static String sUnixTmpDir;

    private final Component fParent;
    /**
     * These three lists are read by index in run(). fDestinationFiles and fConfirmRequired may be
     * left empty for delete and recycle transfers, which run() allows for.
     */
    private final List<File> fSourceFiles;
    private final List<File> fDestinationFiles;
    private final List<Boolean> fConfirmRequired;

    private final FileTransferType fTransferType;
    /**
     * Number of true entries in fConfirmRequired; it seeds ConfirmationContext so it knows whether
     * later steps will ask again.
     */
    private int fConfirmRequiredCount;

    public FileTransfer(Component parent, FileTransferType transferType, File targetDestination, List<File> files) {
        this(parent, transferType, targetDestination, null, files);
    }

    public FileTransfer(Component parent, FileTransferType transferType, File targetDestination, File sourceRoot, List<File> files) {
        // Filtering comes first, so a folder and a file inside it are not both transferred.
        files = filterDescendents(files);
        fParent = parent;
        fTransferType = transferType;

        fSourceFiles = new Vector<File>(files);
        fDestinationFiles = new Vector<File>(fSourceFiles.size());
        fConfirmRequired = new Vector<Boolean>(fSourceFiles.size());

        // On Unix, recycling is done by moving the files into the temp directory, so that
        // directory becomes the target.
        if (!PlatformInfo.isMacintosh() && !PlatformInfo.isWindows() && fTransferType == FileTransferType.RECYCLE_OR_TRASH) {
            //If we're on neither Mac nor PC,
            //then we're doing a delete and will move files to the user's OS-specific temporary directory
            if (sUnixTmpDir == null) {
                // Locks only after the null check. Concurrent first calls may each assign the
                // value, but they assign the same result.
                synchronized (FileTransfer.class) {
                    try {
                        // Asks the MatlabUtils evaluator for tempdir and waits for it. Any failure
                        // falls back to "/tmp/".
                        sUnixTmpDir = (String) MatlabUtils.evalAndWait("tempdir", 1);
                    } catch (Exception e) {
                        //If we somehow can't find out tempdir, go with the default
                        sUnixTmpDir = "/tmp/";
                    }
                }
            }
            targetDestination = new File(sUnixTmpDir);
        }

        for (Iterator<File> i = fSourceFiles.iterator(); i.hasNext(); ) {
            File sourceFile = i.next();

            File destinationFile = null;
            if (targetDestination != null) {
                destinationFile = new File(targetDestination, sourceFile.getName());
                // Keeps the path relative to sourceRoot. For example, sourceRoot /a, source
                // /a/b/c.m and target /t give remainder "/b/c.m", trimmed to "b/c.m", so the
                // destination is /t/b/c.m.
                if ((sourceRoot != null) && DocumentUtils.isEqualOrChildOf(sourceFile, sourceRoot)) {
                    String remainder = sourceFile.getAbsolutePath().substring(sourceRoot.getAbsolutePath().length());
                    if (remainder.startsWith(File.separator)) {
                        remainder = remainder.substring(1);
                    }
                    destinationFile = new File(targetDestination, remainder);
                    final File parentDir = destinationFile.getParentFile();
                    // Creates the intermediate folders, such as /t/b, so the later copy has a
                    // parent to write into.
                    parentDir.mkdirs();
                }
            }

            assert (!fTransferType.isCopy() && fTransferType != FileTransferType.MOVE) || targetDestination != null;

            if (fTransferType == FileTransferType.MOVE && sourceFile.equals(destinationFile)) {
                //Skip the file if it's being moved accidentially onto itself.
                i.remove();
            } else if (fTransferType == FileTransferType.DELETE || fTransferType == FileTransferType.RECYCLE_OR_TRASH) {
                if (destinationFile != null) {
                    fDestinationFiles.add(destinationFile);
                }
                // Trash on the Mac gets no upfront confirmation. doMacTrash asks only if trashing
                // fails, so neither list gets an entry in that case.
                if (!PlatformInfo.isMacintosh() || (fTransferType != FileTransferType.RECYCLE_OR_TRASH)) {
                    fConfirmRequired.add(true);
                    ++fConfirmRequiredCount;
                }
            } else if (fTransferType.isCopy() && destinationFile != null && destinationFile.exists() && sourceFile.getParentFile().equals(targetDestination)) {
                final File copyDestination = determineCopyDestination(sourceFile, targetDestination);
                fDestinationFiles.add(copyDestination);
                fConfirmRequired.add(false);
            } else if (destinationFile == null || !destinationFile.exists()) {
                fDestinationFiles.add(destinationFile);
                fConfirmRequired.add(false);
            } else {
                fDestinationFiles.add(destinationFile);
                fConfirmRequired.add(true);
                ++fConfirmRequiredCount;
            }
        }
    }

    //Removes files in the list if they're descendents of any of the other files in the list
    //Also removes duplicates
    private static List<File> filterDescendents(List<File> files) {
        // The set removes duplicate entries. The order of the returned list therefore follows
        // HashSet iteration, not the input.
        final Set<File> fileSet = new HashSet<File>(files);

        Iterator<File> iter1 = fileSet.iterator();
        while (iter1.hasNext()) {
            final File file = iter1.next();
            // Walks up every ancestor, not just the direct parent. With /a and /a/b/c in the list,
            // /a/b/c is dropped.
            for (File child = file; child != null; child = child.getParentFile()) {
                if (child.getParentFile() != null && fileSet.contains(child.getParentFile())) {
                    fileSet.remove(file);

                    //Ensure the iterator remains valid
                    iter1 = fileSet.iterator();
                    break;
                }
            }
        }

        return new ArrayList<File>(fileSet);
    }

    public void run(AsyncReceiver<File> fileHoldingReceiver) {
        // When the native Windows recycle can show its own dialog, all files go to it in one call,
        // and the loop below is skipped.
        if (fTransferType == FileTransferType.RECYCLE_OR_TRASH && WindowsNativeRecycle.supportsNativeConfirmationDialog()) {
            WindowsNativeRecycle.windowsNativeDelete(fParent, fSourceFiles.toArray(new File[fSourceFiles.size()]), fileHoldingReceiver);
            return;
        }
        
        //We're doing a delete operation on the Mac or Unix, or a move, copy or delete operation on Windows or any OS
        final ConfirmationContext confirmationContext = new ConfirmationContext(fSourceFiles.size(), fConfirmRequiredCount);

        for (int i = 0; i < fSourceFiles.size(); ++i) {
            final File sourceFile = fSourceFiles.get(i);
            // Destination and confirmation lists may be empty for delete and recycle, so both are
            // guarded before indexing.
            final File destFile = fDestinationFiles.isEmpty() ? null : fDestinationFiles.get(i);

            // DELETE always asks per step, whatever fConfirmRequired holds.
            confirmationContext.nextStep(sourceFile, destFile, (!fConfirmRequired.isEmpty() && fConfirmRequired.get(i)) ||
                                                               fTransferType == FileTransferType.DELETE);
            
            // A declined step ("no") skips just this file. Only a cancel ends the loop.
            if (confirmationContext.confirmIfNecessary()) {
                doOperation(sourceFile, destFile, confirmationContext);
                if (!sendNotification(sourceFile, destFile, fileHoldingReceiver)) {
                    //If sendNotification() returns false, stop any subsequent file tansfer operations.
                    break;
                }
            } else if (confirmationContext.isCancelRequested()) {
                break;
            }
        }

        // Called after the loop, whether it ended normally, on cancel, or because the receiver
        // declined more files.
        fileHoldingReceiver.finished();
    }

    /**
     * Holds the confirmation state for one run() call. nextStep() must be called before each
     * confirmIfNecessary() so the counters and current files are up to date.
     */
    private class ConfirmationContext {
        private int fRemainingSteps;
        private int fRemainingStepsRequiringConfirmation;
        private boolean fConfirmationRequiredForCurrentStep;
        private boolean fAllStepsConfirmed;
        private boolean fCancelRequested;
        private File fSourceFile;
        private File fDestinationFile;

        ConfirmationContext(int remainingSteps, int remainingStepsRequiringConfirmation) {
            fRemainingSteps = remainingSteps;
            fRemainingStepsRequiringConfirmation = remainingStepsRequiringConfirmation;
        }

        public void nextStep(File sourceFile,
                             File destinationFile,
                             boolean isCurrentStepConfirmationRequired) {
            fSourceFile = sourceFile;
            fDestinationFile = destinationFile;
            --fRemainingSteps;
            if (isCurrentStepConfirmationRequired) {
                --fRemainingStepsRequiringConfirmation;
            }

            // Once "yes to all" is chosen, later steps need no confirmation even if they were
            // flagged.
            fConfirmationRequiredForCurrentStep = !fAllStepsConfirmed && isCurrentStepConfirmationRequired;
        }

        public void requestCancel() {
            fCancelRequested = true;
        }

        public void confirmAll() {
            fAllStepsConfirmed = true;
        }

        public boolean isCancelRequested() {
            return fCancelRequested;
        }

        public boolean isConfirmationRequiredForCurrentStep() {
            return fConfirmationRequiredForCurrentStep;
        }

        public boolean hasFutureStepsRequiringConfirmation() {
            // Trash on the Mac counts every remaining step, because any later trash may fail and
            // then ask. Otherwise only flagged steps count.
            return !fAllStepsConfirmed && ((PlatformInfo.isMacintosh() && fTransferType == FileTransferType.RECYCLE_OR_TRASH && fRemainingSteps > 0) || fRemainingStepsRequiringConfirmation > 0);
        }

        /**
         * Ask for confirmation if necessary.  If the transfer can proceed, return true
         */
        public boolean confirmIfNecessary() {
            return !isConfirmationRequiredForCurrentStep() || confirm();
        }

        /**
         * Ask for confirmation for the current step.  If the transfer can proceed, return true
         */
        public boolean confirm() {
            if (fAllStepsConfirmed) {
                return true;
            }

            // YES_TO_ALL falls through to YES, so it both records the choice and lets this step
            // proceed.
            switch (doConfirmation(fSourceFile, fDestinationFile, hasFutureStepsRequiringConfirmation())) {
                case YES_TO_ALL:
                    confirmAll();
                case YES:
                    return true;
                case NO:
                    break;
                case CANCEL:
                    requestCancel();
                    break;
                default:
                    throw new IllegalStateException("No known option chosen");
            }
            return false;
        }
    }

    /**
     * Blocks the calling thread until the dialog reports a choice through the callback. An
     * interrupted wait becomes an IllegalStateException.
     */
    private FileReplaceOrDeleteDialog.Result doConfirmation(final File sourceFile, final File destFile, final boolean hasFutureSteps) {
        final Holder<FileReplaceOrDeleteDialog.Result> result = new Holder<FileReplaceOrDeleteDialog.Result>();
        final CountDownLatch latch = new CountDownLatch(1);
        FileReplaceOrDeleteDialog.showDialog(fParent, sourceFile, destFile, hasFutureSteps, fTransferType,
                                             new ParameterRunnable<FileReplaceOrDeleteDialog.Result>() {
                                                 public void run(FileReplaceOrDeleteDialog.Result choice) {
                                                     result.set(choice);
                                                     latch.countDown();
                                                 }
                                             }
        );
        try {
            latch.await();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result.get();
    }

    /**
     * Builds a free name in destinationDir. "data.m" becomes "Copy_of_data.m", then
     * "Copy_2_of_data.m" if that exists. "Copy_of_data.m" starts at 2 with base "data.m".
     * "Copy_3_of_x.m" parses 3 and gives "Copy_4_of_x.m".
     */
    private static File determineCopyDestination(File sourceFile, File destinationDir) {
        //Determine the real file name and starting Copy index
        int counter = 1;
        String name = sourceFile.getName();
        String copyPrefix = "Copy_of_";
        if (name.startsWith(copyPrefix)) {
            counter = 2;
            name = name.substring(copyPrefix.length()).trim();
        } else {
            copyPrefix = "Copy_";
            if (name.startsWith(copyPrefix)) {
                final int separatorIndex = name.indexOf("_of_");
                if (separatorIndex > -1) {
                    final String counterText = name.substring(copyPrefix.length(), separatorIndex);
                    // If the text between "Copy_" and "_of_" is not a number, the counter stays at
                    // 1 and the whole name is kept as the base. "Copy_a_of_x.m" then gives
                    // "Copy_of_Copy_a_of_x.m".
                    try {
                        counter = Integer.parseInt(counterText) + 1;
                        name = name.substring(separatorIndex + 4);
                    } catch (Exception e) {
                    }
                }
            }
        }

        //Use that to generate a non-conflicting file name
        File copyDestination = new File(destinationDir, sourceFile.getName());
        // The first check uses the source's own name. Each existing candidate moves to the next
        // index until a name is free.
        for (int i = counter; i < Integer.MAX_VALUE && copyDestination.exists(); ++i) {
            final String newName = (i == 1 ? "Copy_of_" : ("Copy_" + i + "_of_")) + name;
            copyDestination = new File(destinationDir, newName);
        }
        return copyDestination;
    }

    /**
     * The branch order matters. Platform trash and recycle are tried first, and any
     * RECYCLE_OR_TRASH left over, which is Unix, falls into the move branch.
     */
    private void doOperation(final File sourceFile,
                             final File destFile,
                             ConfirmationContext confirmationContext) {
        if(fTransferType == FileTransferType.DELETE) {
            doDelete(sourceFile);
        } else if (fTransferType == FileTransferType.RECYCLE_OR_TRASH && PlatformInfo.isMacintosh()) {
            doMacTrash(sourceFile, confirmationContext);
        } else if (fTransferType == FileTransferType.RECYCLE_OR_TRASH && PlatformInfo.isWindows()) {
            doWindowsRecycle(sourceFile);
        } else if (fTransferType == FileTransferType.MOVE || fTransferType == FileTransferType.RECYCLE_OR_TRASH) {
            doMove(sourceFile, destFile);
        } else {
            doCopy(sourceFile, destFile);
        }
    }

    private void doDelete(File sourceFile) {
        try {
            FileUtils.forceDelete(sourceFile);
        } catch (Exception e) {
            MJOptionPane.showMessageDialog(fParent,
                    MessageFormat.format(ExplorerResources.getString("delete.error"), sourceFile.getName()),
                    ExplorerResources.getString("delete.error.title"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private void doMacTrash(final File sourceFile, final ConfirmationContext confirmationContext) {
        // A true result with the file still present is also treated as a failure. The context then
        // asks again, and on yes the file is deleted outright.
        if(!NativeJava.trashFile(sourceFile.getAbsolutePath()) || sourceFile.exists()) {
            //If trashing failed, confirm with user whether to proceed with the delete
            if (confirmationContext.confirm()) {
                doDelete(sourceFile);
            }
        }
    }

    private void doWindowsRecycle(final File sourceFile) {
        final LatchedReceiver<File> receiver = new LatchedReceiver<File>();
        // Sends a single file to the native recycle and waits for it to finish, so steps stay in
        // order.
        WindowsNativeRecycle.windowsNativeDelete(fParent, new File[]{sourceFile}, receiver);
        receiver.await();
    }

    private void doMove(final File sourceFile, final File destFile) {
        //Don't try to move the file onto itself
        if (!sourceFile.equals(destFile)) {
            // A move is a copy followed by a delete of the source. If the copy fails, the source
            // is left in place and the delete is not tried.
            try {
                if (sourceFile.isDirectory()) {
                    FileUtils.copyDirectory(sourceFile, destFile);
                } else {
                    FileUtils.copyFile(sourceFile, destFile);
                }
                try {
                    FileUtils.forceDelete(sourceFile);
                } catch (Exception e) {
                    MJOptionPane.showMessageDialog(fParent,
                            MessageFormat.format(ExplorerResources.getString("move.error"), sourceFile.getName()),
                            ExplorerResources.getString("move.error.title"),
                            JOptionPane.ERROR_MESSAGE);
                }
            } catch (IOException ex1) {
                // Only a copy failure is logged. A failure to delete the source only shows a
                // dialog.
                Log.logException(ex1);
                MJOptionPane.showMessageDialog(fParent,
                        MessageFormat.format(ExplorerResources.getString("move.error"), sourceFile.getName()),
                        ExplorerResources.getString("move.error.title"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void doCopy(final File sourceFile, final File destFile) {
        if (sourceFile.isDirectory()) {
            try {
                FileUtils.copyDirectory(sourceFile, destFile);
            } catch (IOException e1) {
                // The error dialog is handed to the event dispatch thread, since the copy may run
                // off it.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        MJOptionPane.showMessageDialog(fParent,
                                MessageFormat.format(ExplorerResources.getString("copydir.error"), sourceFile.getName()),
                                ExplorerResources.getString("copydir.error.title"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        } else {
            try {
                FileUtils.copyFile(sourceFile, destFile);
            } catch (IOException e2) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        MJOptionPane.showMessageDialog(fParent,
                                MessageFormat.format(ExplorerResources.getString("copyfile.error"), sourceFile.getName()),
                                ExplorerResources.getString("copyfile.error.title"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        }
    }

    /**
     * Reports the change to the file-system notifier only if its effect is visible on disk. It
     * then returns the receiver's verdict, where false stops run().
     */
    private boolean sendNotification(File sourceFile, File destFile, AsyncReceiver<File> fileHoldingReceiver) {
        //And now we'll send appropriate notifications
        switch(fTransferType) {
            case MOVE:
                if(destFile.exists()) {
                    FileSystemUtils.getFileSystemNotifier().moved(sourceFile, destFile);
                }
                break;
            case RECYCLE_OR_TRASH: //Note that this is shared by the PC's recycle and the Mac's trash commands
            case DELETE:
                if(!sourceFile.exists()) {
                    FileSystemUtils.getFileSystemNotifier().deleted(sourceFile);
                }
                break;
            case COPY:
            case UPDATE_ARCHIVE:
                if(destFile.exists()) {
                    FileSystemUtils.getFileSystemNotifier().created(destFile);
                }
                break;
        }

        // Delete transfers may have no destination, so the source file is reported instead.
        return fileHoldingReceiver.receive((destFile == null) ? sourceFile : destFile);
    }
}
