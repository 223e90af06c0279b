package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Helper class for transferring one of more files with
 * optional UI prompts.
 */
public final class UiFileTransfer implements Runnable
{
    /* UI component */
    private final Component fParent;

    /* Where the output file(s) will be sent */
    private final AsyncReceiver<FileLocation> fReceiver;

    /* Files to be transferred */
    private final List<FileSystemEntry> fSourceFiles;

    /** Destination file system for move and copy */
    private final FileSystem fDestinationSystem;
    
    /** Destination location for move and copy */
    private final FileLocation fDestinationParent;

    /**
     * Recommended destination of each source file. Only provided for move and copy, not for
     * delete or recycle.
     */
    private final List<FileLocation> fDestinationFiles;

    /** Element i will be true if fSourceFiles[i] should prompt for confirmation */
    private final List<Boolean> fConfirmRequired;

    /** Copy, move or delete? */
    private final UiFileTransferType fTransferType;

    /** number of 'true' entries in fConfirmRequired */
    private int fConfirmRequiredCount;

    public static final SettingPath matlabNode = new SettingPath("matlab");
    Setting<Boolean> deleteSetting = createBooleanSetting(matlabNode, "DeleteFilesPermanently");

    /**
     * Constructs a UiFileTransfer for deleting files.
     *
     * @param parent Component parent
     * @param files  Set of files to delete.
     * @param receiver receiver for the output file (newly at the moved location).
     */
    public UiFileTransfer(Component parent, UiFileTransferType transferType, List<FileSystemEntry> files, AsyncReceiver<FileLocation> receiver)
    {
        this(parent, transferType, null, null, files, receiver);
    }

    /**
     * Constructs a UiFileTransfer for moving or copying files.
     *
     * @param parent Component parent
     * @param transferType Move or copy
     * @param destSystem  Location to copy/move the files.
     * @param destParent Location to copy/move the files.
     * @param files  Files to be moved/copied.
     * @param receiver receiver for the output file (newly at the moved location).
     */
    public UiFileTransfer(Component parent, UiFileTransferType transferType, FileSystem destSystem, FileLocation destParent, List<FileSystemEntry> files, AsyncReceiver<FileLocation> receiver)
    {
        this(parent, transferType, destSystem, destParent, null, files, receiver);
    }

    /**
     * Constructs a UiFileTransfer for moving or copying files or folders.
     *
     * @param parent        Component parent
     * @param transferType  Move or copy
     * @param destParent    Location to copy/move the files.
     * @param basePath      the original top-level folder being moved/copied. If any items
     *                      to be moved/copied are in sub-folders of this, they are relocated
     *                      to maintain the same relative location.
     * @param files         Files to be moved/copied.
     * @param receiver      receiver for items written to the target filesystem.
     */
    public UiFileTransfer(Component parent, UiFileTransferType transferType,
            FileSystem destSystem, FileLocation destParent,
            FileLocation basePath, List<FileSystemEntry> files, AsyncReceiver<FileLocation> receiver)
    {
        // Folders and their contents can both be selected; dropping the descendants means a
        // folder's contents are transferred once, through the folder, rather than twice.
        final List<FileSystemEntry> filesToTransfer = filterDescendents(files);

        try {
            // On Linux (Unix but not Mac), the DeleteFilesPermanently setting turns a recycle into
            // a permanent delete. This must happen before the transfer type is stored, because it
            // also decides whether every item is confirmed.
            if (PlatformInfo.isUnix() && !PlatformInfo.isMacintosh()
                    && transferType.equals(UiFileTransferType.RECYCLE_OR_TRASH)
                    && deleteSetting.get()) {
                transferType = UiFileTransferType.DELETE;
            }
        } catch (SettingException exception) {
            throw new RuntimeException(exception);
        }

        fDestinationParent = destParent;
        fDestinationSystem = destSystem;
        fParent = parent;
        fReceiver = receiver;
        fTransferType = transferType;
        fSourceFiles = new ArrayList<FileSystemEntry>(filesToTransfer);
        fDestinationFiles = new Vector<FileLocation>(fSourceFiles.size());
        fConfirmRequired = new Vector<Boolean>(fSourceFiles.size());

        for (Iterator<FileSystemEntry> iterator = fSourceFiles.iterator();
             iterator.hasNext();) {
            final FileSystemEntry file = iterator.next();

            /* compute the destination location */
            FileLocation destination = null;
            if (destParent != null) {
                destination = new FileLocation(destParent, file.getName());
                if ((basePath != null) && file.getLocation().hasPrefix(basePath)) {
                    /* relocate this file to the destination location maintaining its relative location */
                    String relativePath = file.getLocation().stripPrefix(basePath).toString();
                    destination = new FileLocation(destParent, relativePath);
                }
            }

            // An item in the recycle bin is restored under its original name, not its recycled
            // name. destParent may be null here (delete or recycle), and the location is still
            // built with it.
            if(RealFileSystem.isInRecycleBin(file.getLocation())) {
                FileLocation originalLocation = RealFileSystem.getOriginalLocationOfRecycledFile(file.getLocation());
                destination = new FileLocation(destParent, originalLocation.getName());
            }

            assert(fTransferType.isDeleteOrRecycle() || fDestinationSystem != null);
            assert ((!fTransferType.isCopy() && (fTransferType!=UiFileTransferType.MOVE)) || destParent != null);

            // Moving an item onto itself is a no-op, so it is dropped from fSourceFiles as well.
            // This keeps fSourceFiles, fDestinationFiles and fConfirmRequired aligned by index.
            if(isMoveToCurrentLocation(file, destination)) {
                /* If moving a file and the parent dest folder remains the same, skip over this file. */
                iterator.remove();
                continue;
            }

            // For delete or recycle, fDestinationFiles only gets an entry when a destination was
            // computed. run() treats an empty list as "no destinations" instead of indexing it.
            if(fTransferType.isDeleteOrRecycle()) {
                if (null != destination) {fDestinationFiles.add(destination);}
                // On the Mac with Trash, fConfirmRequired stays empty, and every reader checks
                // isEmpty() first. Confirmation is then driven by the remaining-step count in
                // hasFutureStepsRequiringConfirmation.
                if(PlatformInfo.isMacintosh() && (fTransferType==UiFileTransferType.RECYCLE_OR_TRASH)) {
                    /* On the Mac, moving to the Trash needs no per-item confirmation entry */
                }
                else {
                    /* Do not bypass confirmation, even when deleting 1 item */
                    fConfirmRequired.add(Boolean.valueOf(true));
                    fConfirmRequiredCount += 1;
                }
            }
            else if(isCopyToCurrentLocation(file, destination)) {
                /* For copy, (not delete or move) under the parent __dest__ folder remains the same, this
                 * routine will choose a file name to avoid conflicts, such as 'Copy_2_of_...' */
                destination = determineCopyDestination(file);
                fDestinationFiles.add(destination);
                fConfirmRequired.add(Boolean.valueOf(false));
            }
            else if(isOverwrite(destination)) {
                fDestinationFiles.add(destination);
                fConfirmRequired.add(Boolean.valueOf(true));
                fConfirmRequiredCount+=1;
            }
            else {
                fDestinationFiles.add(destination);
                fConfirmRequired.add(Boolean.valueOf(false));
            }
        }
    }
    private static Setting<Boolean> createBooleanSetting(SettingPath parent, String nodeName) {
        try {
            return new Setting<Boolean>(parent, Boolean.class, nodeName);
        } catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Compares the whole location and the file system. A move to the same path on a different file
     * system is still a real move.
     */
    private boolean isMoveToCurrentLocation(FileSystemEntry file, FileLocation destinationFile) {
        return fTransferType==UiFileTransferType.MOVE &&
                file.getLocation().equals(destinationFile) && file.getSystem().equals(fDestinationSystem);
    }

    /**
     * Only applies when copying into the folder the source already lives in and the name is taken.
     * Copying into a different folder with a clash is an overwrite instead.
     */
    private boolean isCopyToCurrentLocation(FileSystemEntry file, FileLocation destinationFile) {
        return fTransferType.isCopy() &&
               destinationFile != null &&
               file.getLocation().getParent().equals(fDestinationParent) &&
               fDestinationSystem.exists(destinationFile);
    }

    private boolean isOverwrite(FileLocation destinationFile) {
        return !fTransferType.isDeleteOrRecycle() &&
               destinationFile != null && fDestinationSystem.exists(destinationFile);
    }

    /**
     * Runs the UiFileTransfer. The thread this is executed in will have all the necessary
     * prompts for the transfer and blocks while waiting for them.
     */
    public void run()
    {
        /* Delete and RecycleOrTrash */
        if (fTransferType.isDeleteOrRecycle()) {
            /* Confirmation and cancel implemented in GenericDeleteConfirmationPredicate */
            try {
                // Deletion goes through FileSystemUtils.delete, which asks the predicate once per
                // item in order. The predicate tracks the index of fConfirmRequired itself.
                FileSystemUtils.delete(fParent, fSourceFiles, (fTransferType == UiFileTransferType.RECYCLE_OR_TRASH), new GenericDeleteConfirmationPredicate(), fReceiver);
            }
           catch (IOException e) {
               // Only the first file is named in the error, whichever item actually failed.
               fTransferType.showError(fParent, fSourceFiles.get(0));
            }
        }
        /* Move and Copy */
        else {
            try {
                /* any outputs to be written after the transaction completes */
                final List<FileLocation> deferredOutputs = new ArrayList<FileLocation>();

                /* Do all of the move / copy operations in a single transaction. */
                FileSystemUtils.withTransaction(fDestinationSystem, new TransactionLogic() {
                    public void run(FileSystemTransaction tx) throws IOException {
                        /* Create the target directory. */
                        tx.createDirectory(fDestinationParent);
                        /* if we are not writing to the real file-system, defer any
                         * outputs to be written after the transaction completes */
                        boolean isRealFS = fDestinationSystem.getEntry(fDestinationParent).isReal();

                        /* Confirmation and cancel context object */
                        final ConfirmationContext confirmationContext = new ConfirmationContext(fSourceFiles.size(), fConfirmRequiredCount);

                        /* Transfer each file */
                        for (int i = 0; i < fSourceFiles.size(); ++i) {
                            FileSystemEntry file = fSourceFiles.get(i);
                            // fDestinationFiles is empty only when no destinations were recorded;
                            // otherwise it is indexed in step with fSourceFiles.
                            FileLocation destinationFile = fDestinationFiles.isEmpty() ? null : fDestinationFiles.get(i);
                            final boolean requiresConfirmation = (!fConfirmRequired.isEmpty() &&
                                                            fConfirmRequired.get(i).booleanValue()) ||
                                                            (fTransferType == UiFileTransferType.DELETE);

                            confirmationContext.nextStep(file, destinationFile, requiresConfirmation);
                            // Declining one item (NO) skips just that item. The loop stops only on
                            // cancel or when the receiver refuses more output.
                            if (confirmationContext.confirmIfNecessary()) {
                                /* Create the destination sub-folder */
                                tx.createDirectory(destinationFile.getParent());

                                if (fTransferType.isCopy()) {
                                    doCopy(file, tx, destinationFile);
                                } else {
                                    doMove(file, tx, destinationFile);
                                }
                                FileLocation output = destinationFile == null ? file.getLocation() : destinationFile;
                                if (isRealFS) {
                                    /* if the output file is a real file, pass the output
                                     * to the fReceiver before continuing. */
                                    if (!fReceiver.receive(output)) {
                                        // A false from the receiver ends the transaction body
                                        // early, but finished() is still called in the finally
                                        // block.
                                        return;
                                    }
                                } else {
                                    /* write any pending outputs after the transaction completes */
                                    deferredOutputs.add(output);
                                }
                            } else if (confirmationContext.isCancelRequested()) {
                                return;
                            }
                        }
                    }
                });

                /* Send any pending outputs now the transaction has completed. */
                for (FileLocation loc : deferredOutputs) {
                    if (!fReceiver.receive(loc)) {
                        return;
                    }
                }
            }
            catch (IOException e) {
                fTransferType.showError(fParent, fSourceFiles.get(0));
            }
            finally {
                // finished() runs on the move and copy path even after an error or early stop. The
                // delete path does not call it here.
                fReceiver.finished();
            }
        }
    }

    /** Prompt for confirmation of deletion */
    private class GenericDeleteConfirmationPredicate implements Predicate<FileSystemEntry> {

        /* index of the next entry to be checked */
        private int iIndex;

        /* confirmation and cancel context */
        private ConfirmationContext iContext = new ConfirmationContext(fSourceFiles.size(), fConfirmRequiredCount);

        /**
         * The confirmation state lives in this predicate, so a separate instance must be used for
         * each delete run.
         */
        public boolean accept(FileSystemEntry aArg) {
            /* if not overwriting __and__ not deleting then no confirmation required */
            boolean requiresConfirmation = (!fConfirmRequired.isEmpty() && fConfirmRequired.get(iIndex)) ||
                                            fTransferType==UiFileTransferType.DELETE;
            iContext.nextStep(aArg, null, requiresConfirmation);
            boolean retVal = iContext.confirmIfNecessary();
            iIndex++;
            return retVal;
        }
    }

    /** context for options related to generic confirmation */
    private class ConfirmationContext {

        /* number of files remaining to be confirmed, including the current one */
        private int fRemainingStepsRequiringConfirmation;
        /* number of steps remaining */
        private int fRemainingSteps;
        /* confirmation required for the current step? At least one of fAllStepsConfirmed and
         * fConfirmationRequiredForCurrentStep will ALWAYS be false. */
        private boolean fConfirmationRequiredForCurrentStep;
        /* has the user indicated that confirmation is not required for future calls (with subsequent
         * values of aFile. */
        private boolean fAllStepsConfirmed;
        /* Has the user indicated there is a request to cancel further confirmations? */
        private boolean fCancelRequested;
        /* current step to be confirmed */
        private FileSystemEntry fSourceFile;
        /* the destination that the source file will be replaced with, if this is a confirmation for
         * file replacement, otherwise null. */
        private FileLocation fDestinationFile;

        /**
         * Counts start at the totals and are decremented in nextStep before each prompt. Once
         * nextStep has been called, they count only the steps after the current one.
         */
        ConfirmationContext(int aRemainingSteps, int aRemainingStepsRequiringConfirmation) {
            fRemainingSteps  = aRemainingSteps;
            fRemainingStepsRequiringConfirmation = aRemainingStepsRequiringConfirmation;
        }

        /** Indicate that we will step to the next item which may require confirmation */
        public void nextStep(FileSystemEntry aSourceFile, FileLocation aDestinationFile, boolean aConfirmationRequired) {

            /* store the current step */
            fSourceFile = aSourceFile;
            fDestinationFile = aDestinationFile;

            /* one less step */
            fRemainingSteps--;

            /* if confirmation is required for this file then there is one less step that will
             * require confirmation. */
            if (aConfirmationRequired) {
                fRemainingStepsRequiringConfirmation--;
            }

            /* confirmation is required for this step if it needs one and the user has
             * not already confirmed all steps.
             */
            fConfirmationRequiredForCurrentStep = !fAllStepsConfirmed && aConfirmationRequired;
        }

        /** indicate that no more steps will be carried out. */
        public void requestCancel() {
            fCancelRequested = true;
        }

        /** indicate that all steps will be confirmed */
        public void confirmAll() {
            fAllStepsConfirmed = true;
        }

        public boolean isCancelRequested() {
            return fCancelRequested;
        }

        /** Does the current step require the user to be prompted? */
        public boolean isConfirmationRequiredForCurrentStep() {
            return fConfirmationRequiredForCurrentStep;
        }

        /** Are there any later steps that will require confirmation? This does not include
         * the current step.  */
        public boolean hasFutureStepsRequiringConfirmation() {
            // Once "Yes to all" is chosen, no further steps prompt. The Mac Trash path has no
            // per-item flags, so it falls back to the raw count of remaining steps.
            return !fAllStepsConfirmed && (
              /* The Mac, when sending to the trash, counts every remaining step */
              (PlatformInfo.isMacintosh()
                                && fTransferType == UiFileTransferType.RECYCLE_OR_TRASH
                                && fRemainingSteps > 0          ) ||
              /* for other types, users can differentiate between 'Yes' and 'Yes to all' */
              fRemainingStepsRequiringConfirmation > 0         );
        }


        /** confirm using the last set of options if possible, otherwise confirm by sending the user a prompt */
        public boolean confirmIfNecessary() {
            return (!isConfirmationRequiredForCurrentStep()) || confirm();
        }

        /** Prompt the user for confirmation.
         *  @return true if the current step should be carried out, false otherwise.
         */
        public boolean confirm() {
            if (fAllStepsConfirmed) {
                return true;
            }

            FileReplaceOrDeleteDialog.Result result = doConfirmation(fSourceFile, fDestinationFile, hasFutureStepsRequiringConfirmation());
            switch (result) {
                case CANCEL :
                    requestCancel();
                    return false;
                case NO:
                    /* skip the current step. */
                    return false;
                case YES_TO_ALL:
                    confirmAll();
                    return true;
                case YES:
                    return true;
            }
            // Reached only if the dialog returns a result outside the four handled cases.
            throw new IllegalStateException("No known option chosen");
        }
    }

    /** prompts the user on the event thread for confirmation of an overwrite or delete and blocks until it is provided. */
    private FileReplaceOrDeleteDialog.Result doConfirmation(FileSystemEntry aSourceFile, FileLocation aDestinationFileLocation, boolean hasFutureFiles) {

        // The dialog runs asynchronously on the event thread, and the latch turns it into a
        // blocking call. This must never be called on the event thread itself, or it deadlocks.
        final Holder result = new Holder();
        final CountDownLatch latch = new CountDownLatch(1);

        try {
            /* display the dialog, store the user's choice and count down the latch */
            FileReplaceOrDeleteDialog.showDialog(
                fParent,
                ExplorerExtensionRegistry.getInstance(),
                aSourceFile,
                fDestinationSystem == null ? aSourceFile : fDestinationSystem.getEntry(aDestinationFileLocation),
                hasFutureFiles,
                fTransferType,
                new ParameterRunnable<FileReplaceOrDeleteDialog.Result>() {
                    public void run(FileReplaceOrDeleteDialog.Result aParameter) {
                        result.set(aParameter);
                        latch.countDown();
                    }
               }
            );

            /* block this thread until the latch has been counted down */
            latch.await();
        }
        catch (Exception e) {
            // Interruption or dialog failures become unchecked, so the transfer aborts rather than
            // guessing an answer.
            throw new IllegalStateException(e);
        }

        return (FileReplaceOrDeleteDialog.Result)result.get();
    }

    /**
     * Develop an appropriate target for a copy/paste operation.
     * @param source Source file
     * @return Destination file name
     */
    private FileLocation determineCopyDestination(FileSystemEntry source)
    {
        int sequence = 1;
        String baseName = source.getName();
        // Re-copying an existing copy reuses its base name instead of nesting prefixes. For
        // example, copying "Copy_3_of_a.m" tries "Copy_4_of_a.m" first.
        if (baseName.startsWith("Copy_of_")) {
            sequence=2; // start at 2 to avoid an immediate conflict with the existing "Copy_of_" name
            baseName = baseName.substring("Copy_of_".length()).trim();
        } else if (baseName.startsWith("Copy_")) {
            int indexOfOf = baseName.indexOf("_of_");
            if (indexOfOf > -1) {
                String number = baseName.substring("Copy_".length(), indexOfOf);
                try {
                    // If the text between "Copy_" and "_of_" is not a number, the name is kept
                    // whole as the base name and the sequence stays at 1.
                    sequence = Integer.parseInt(number) + 1; //start at initial+1 to avoid an immediate conflict with e.g. "Copy_1_of_test1.m"
                    baseName = baseName.substring(indexOfOf + "_of_".length());
                } catch (Exception ignored) {
                }
            }
        }

        // The first candidate is the unchanged name; prefixed names are only tried after it is
        // found to exist.
        FileLocation candidateLocation = new FileLocation(fDestinationParent, source.getName());
        while (sequence < Integer.MAX_VALUE) {
            if (!fDestinationSystem.exists(candidateLocation)) {
                return candidateLocation;
            }
            String newName = (sequence == 1) ? "Copy_of_" + baseName :
                    "Copy_" + sequence + "_of_" + baseName;
            candidateLocation = new FileLocation(fDestinationParent, newName);
            sequence++;
        }
        // Reached only if every sequence number up to Integer.MAX_VALUE is taken; it returns the
        // last candidate, which may already exist.
        return candidateLocation;
    }

    /** move a source file to the destination. Error messages are shown to the user as required. */
    private void doMove(FileSystemEntry file, FileSystemTransaction transaction, FileLocation destinationFile) {
        // A failure on one item is reported and swallowed, so the rest of the transaction
        // continues.
        try {
            FileSystemUtils.move(file, transaction, destinationFile);
        } catch (IOException e) {
            fTransferType.showError(fParent, file);
        }
    }

    /** makes a copy of a source file to the destination. Error messages are shown to the user as required. */
    private void doCopy(FileSystemEntry file, FileSystemTransaction transaction, FileLocation destinationFile) {
        try {
            FileSystemUtils.copy(file, transaction, destinationFile);
        } catch (IOException e) {
            fTransferType.showError(fParent, file);
        }
    }

    private static List<FileSystemEntry> filterDescendents(List<FileSystemEntry> filesToMove)
    {
        // remove any files which are parented by folders in the list of files to move.
        Map<FileLocation, FileSystemEntry> filesByLoc = FileSystemUtils.mapByLocation(filesToMove);
        for(Iterator<Map.Entry<FileLocation,FileSystemEntry>> it=filesByLoc.entrySet().iterator();it.hasNext();) {
          FileLocation loc = it.next().getKey();
          for(FileLocation ancestor=loc; ancestor!=null; ancestor=ancestor.getParent()) {
            // Checks every ancestor, not just the immediate parent, so deeply nested selections
            // are removed too.
            if (ancestor.getParent() != null && filesByLoc.containsKey(ancestor.getParent())) {
               // found a match so remove the current entry, and restart the loop
               filesByLoc.remove(loc);
               // The map was changed while being iterated, so a fresh iterator is needed to avoid
               // ConcurrentModificationException. Rescanning from the start is quadratic but
               // correct.
               it=filesByLoc.entrySet().iterator();
               break;
            }
          }
       }
       return new ArrayList<FileSystemEntry>(filesByLoc.values());
    }


}
