/*
 * Supplies date and size decorations for entries that have unsaved edits in the editor. It applies
 * only when the editor file system reports the location as dirty. Both values are then read from
 * the file as it exists on disk through the real file system, not from the editor buffer. Each
 * value is fetched by a deferred retriever that reports either through the callback or through
 * onFailure.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.editorfs.EditorFileSystem;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.services.SystemServices;
import com.mathworks.util.DeferrableRetriever;
import com.mathworks.util.ParameterRunnable;

import java.io.IOException;

public class EditorFileInfoProvider implements FileInfoProvider {

    @Override
    public boolean isApplicable(final FileSystemEntry file) {
        // Applicability depends on current editor state, so the same entry can switch between
        // applicable and not applicable as edits are made or saved.
        return EditorFileSystem.getInstance().isDirty(file.getLocation());
    }

    @Override
    public void configureDecorations(final FileSystemEntry file, final FileDecorators decorators, final FileDecorations decorations) {
        // The retriever runs only when the decoration is requested. Any IOException from looking
        // up the disk entry is reported through onFailure instead of returning a value.
        decorators.set(CoreFileDecoration.DISPLAY_DATE, new DeferrableRetriever<String>() {
            @Override
            public void run(final ParameterRunnable<String> callback, final Runnable onFailure) {
                // date modified of the file on disk
                try {
                    callback.run(SystemServices.formatDateTime(RealFileSystem.getInstance().getEntry(file.getLocation()).getDateModified()));
                } catch (final IOException e) {
                    onFailure.run();
                }
            }
        });
        // Same pattern as the date decoration, passing the on-disk byte size to the callback.
        decorators.set(CoreFileDecoration.DISPLAY_SIZE, new DeferrableRetriever<Long>() {
            @Override
            public void run(final ParameterRunnable<Long> callback, final Runnable onFailure) {
                // size of the file on disk
                try {
                    callback.run(RealFileSystem.getInstance().getEntry(file.getLocation()).getSize());
                } catch (final IOException e) {
                    onFailure.run();
                }
            }
        });
    }
}
