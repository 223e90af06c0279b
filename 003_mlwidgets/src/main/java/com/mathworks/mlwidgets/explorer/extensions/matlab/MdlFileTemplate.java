/*
 * Creates a new model file by having MATLAB run new_system, then save and close the model, and
 * blocks the caller until that chain ends. One latch is shared by two observer stages and is
 * counted down once, either after a successful save or on the first failure. A failure is recorded
 * on the first-stage observer, which writeDefaultContent checks after the wait to raise an
 * IOException.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.MatlabUtils;
import com.mathworks.util.StringUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.CountDownLatch;

public class MdlFileTemplate implements NewFileTemplate {

    public String getName() {
        return ExplorerResources.getString("template.model");
    }

    public String getDefaultFileName(FileSystem system, FileLocation parent) {
        // Picks the next untitled name with the .mdl extension under the parent and returns just
        // that name.
        return FileSystemUtils.getNextUntitledFile(system, parent, ".mdl").getName();
    }

    public void writeDefaultContent(FileSystemTransaction txn, FileLocation location) throws IOException {
        CountDownLatch latch = new CountDownLatch(1);
        NewModelObserver observer = new NewModelObserver(location.getNameBeforeDot(), true, latch);
        // The name without its extension goes through quoteSingleQuotes before being placed inside
        // the single-quoted MATLAB string.
        MatlabUtils.getMatlab().eval("new_system('" + StringUtils.quoteSingleQuotes(location.getNameBeforeDot()) + "')", observer);

        // Wait until MATLAB has finished creating the model
        try {
            // Waits with no timeout; an interrupt is rethrown as IllegalStateException, not
            // IOException.
            latch.await();
        }
        catch(InterruptedException ex) {
            throw new IllegalStateException(ex);
        }

        if (observer.fError) {
            throw new IOException("Error creating model");
        }
    }

    public void writeDefaultContent(Writer writer, FileLocation location) {
        throw new UnsupportedOperationException();
    }

    private class NewModelObserver implements CompletionObserver {
        private String fFileName;
        private boolean fNewsystem;
        private CountDownLatch fLatch;
        private boolean fError;
        private NewModelObserver fParent;

        NewModelObserver(String fileName, boolean newsystem, CountDownLatch latch) {
            fFileName = fileName;
            fNewsystem = newsystem;
            fLatch = latch;
        }

        /**
         * A zero execution status counts as success. On the first stage, success starts the save
         * stage instead of releasing the latch, so the wait covers both evaluations.
         */
        public void completed(int code, Object o) {
            if (Matlab.getExecutionStatus(code)==0) {
                if (fNewsystem) {
                    NewModelObserver saveObserver = new NewModelObserver(fFileName, false, fLatch);
                    saveObserver.fParent = this;
                    MatlabUtils.getMatlab().eval("close_system(save_system())" ,saveObserver);
                } else {
                    fLatch.countDown();
                }
            }
            else {
                // fError is set on the observer for the stage that failed; a failure in the save
                // stage also sets the outer instance's flag.
                if (fNewsystem) {
                    fError = true;
                } else {
                    fError = true;
                    if (fParent != null) {
                        fParent.fError = true;
                    }
                    // Uses the stored name, which already lacks its extension, before closing the
                    // system without saving.
                    String sysName = fFileName;
                    // The close is sent without an observer and the latch is released straight
                    // after, so the caller does not wait for the close to finish.
                    MatlabUtils.getMatlab().eval("close_system('" + StringUtils.quoteSingleQuotes(sysName) + "',0)", (CompletionObserver) null);
                }
                fLatch.countDown();
            }
        }
    }
}
