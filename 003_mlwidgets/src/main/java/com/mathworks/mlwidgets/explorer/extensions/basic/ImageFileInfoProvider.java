/*
 * Marks non-folder files whose extension is jpeg, jpg, bmp, gif or png as image files and gives
 * them an image detail panel. For each such entry, configureDecorations registers a
 * background-thread retriever that wraps the entry in an ImageFileDetailPanelData. It then points
 * the core detail-panel decoration at ImageFileDetailPanel, passing the data decoration key, the
 * simple-mode flag and the opacity fixed at construction.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorationThreadingMode;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.DeferrableRetriever;
import com.mathworks.util.ParameterRunnable;

import java.io.IOException;

/**
 * Performs image file pattern matching and provides a detail panel to display
 * the image, information about the size, etc.
 *
 */
public final class ImageFileInfoProvider implements FileInfoProvider {

    /**
     * Key under which the background retriever publishes the panel data; the same key is passed to
     * the panel as its first argument so the panel can look that data up.
     */
    static final FileDecoration<ImageFileDetailPanelData> DETAIL_PANEL_DATA = new FileDecoration("image-detail-panel-data");
    private final boolean fSimpleMode;
    private double fOpacity;

    @Override
    public boolean isApplicable(final FileSystemEntry file) {
        return !file.isFolder() && file.getLocation().checkExtension(new String[]{"jpeg", "jpg", "bmp", "gif", "png"});
    }

    public ImageFileInfoProvider() {
        // Default: full panel rather than simple mode, with opacity 1.
        this(false, 1);
    }

    public ImageFileInfoProvider(final boolean simpleMode, double opacity) {
        fSimpleMode = simpleMode;
        fOpacity = opacity;
    }

    @Override
    public void configureDecorations(final FileSystemEntry file, final FileDecorators decorators, FileDecorations decorations) {
        decorators.set(DETAIL_PANEL_DATA, FileDecorationThreadingMode.BACKGROUND_THREAD, new DeferrableRetriever<ImageFileDetailPanelData>() {
            @Override
            public void run(ParameterRunnable<ImageFileDetailPanelData> out, Runnable defer) {
                try {
                    // The data object only wraps the entry; image reading happens later when the
                    // panel asks for dimensions or a sampled image.
                    out.run(new ImageFileDetailPanelData(file));
                } catch (IOException iox) {
                    // On IOException the decoration is still delivered, as null, so the panel
                    // receives a value rather than waiting.
                    out.run(null);
                }
            }
        });

        decorators.set(CoreFileDecoration.DETAIL_PANEL, ImageFileDetailPanel.class,
                new Object[]{DETAIL_PANEL_DATA, fSimpleMode, fOpacity});
    }

}
