/*
 * Gives non-folder M-files their explorer decorations. A deferred retriever parses the file into
 * an MFileType under a private decoration key, and the type name and icon are both derived from
 * that key through converters, so the file is parsed by the one retriever. The description comes
 * from H1Retriever, and the detail panel is given as a class plus its constructor arguments.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.Converter;
import com.mathworks.util.DeferrableRetriever;
import com.mathworks.util.ParameterRunnable;

import javax.swing.Icon;

public final class MFileInfoProvider implements FileInfoProvider {
    public MFileInfoProvider() {
    }

    @Override
    public boolean isApplicable(final FileSystemEntry file) {
        // Decides by the location string alone, without reading the file.
        return !file.isFolder() && MLFileUtils.isMFile(file.getLocation().toString());
    }

    @Override
    public void configureDecorations(final FileSystemEntry file, final FileDecorators decorators, final FileDecorations declarations) {
        // Created on each call; the same instance is passed to both converters below, which links
        // them to this retriever.
        final FileDecoration<MFileType> VALUE = new FileDecoration<MFileType>("m-file-type");
        decorators.set(VALUE, new DeferrableRetriever<MFileType>() {
            public void run(final ParameterRunnable<MFileType> handler, final Runnable handleDeferral) {
                // Finds the type right away and never calls handleDeferral.
                handler.run(MFileTypeFinder.findMFileType(file));
            }
        });
        decorators.set(CoreFileDecoration.TYPE_NAME, VALUE, new Converter<MFileType, String>() {
            public String convert(final MFileType type) {
                return type.getDescription();
            }
        });
        decorators.set(CoreFileDecoration.ICON, VALUE, new Converter<MFileType, Icon>() {
            public Icon convert(final MFileType type) {
                return type.getIcon();
            }
        });
        decorators.set(CoreFileDecoration.DESCRIPTION, new H1Retriever(file));
        // The panel receives the file and the declarations as its arguments.
        decorators.set(CoreFileDecoration.DETAIL_PANEL,
                       MatlabCodeFileDetailPanel.class,
                       new Object[]{file, declarations});
    }

}
