/*
 * Identifies a directory in the explorer tree; the no-argument form stands for the file system
 * root, with a null file, empty name and no parent. Equality and hash depend only on the file, so
 * two locations for one directory match whatever their names or parents, and two root locations
 * match each other. The folder icon is computed only when LazyIconLoader runs.
 */
package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mlwidgets.util.MatlabFileIconUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ReturnRunnable;

import java.io.File;

import javax.swing.Icon;

final class DirectoryLocation extends AbstractDocumentLocation {
    private final File fDirectory;

    DirectoryLocation() {
        super(CommonIcon.NEW.getIcon(), "", null);
        fDirectory = null;
    }

    DirectoryLocation(final DirectoryLocation parent, final File f, final String name) {
        super(new LazyIconLoader(f), name, parent);
        fDirectory = f;
    }

    public File getFile() {
        return fDirectory;
    }

    @Override
    public boolean equals(final Object other) {
        // Name and parent are ignored; a null file equals only another null file.
        return other instanceof DirectoryLocation &&
                (((DirectoryLocation)other).getFile() == null
                        ? getFile() == null
                        : ((DirectoryLocation)other).getFile().equals(getFile()));
    }

    @Override
    public int hashCode() {
        return getFile() == null ? 0 : getFile().hashCode();
    }

    public File getDirectory() {
        return fDirectory;
    }

    @Override
    public String toString() {
        return fDirectory == null ? "FS Root" : fDirectory.toString();
    }

    private static class LazyIconLoader implements ReturnRunnable<Icon> {
        private final File fDirectory;

        LazyIconLoader(final File f) {
            fDirectory = f;
        }

        /**
         * X Windows gets a helper-supplied folder icon; other platforms use MatlabFileIconUtils
         * with the directory flag set.
         */
        public Icon run() {
            return PlatformInfo.isXWindows()
                    ? DocumentUtils.getXWindowsFolderIcon(fDirectory)
                    : MatlabFileIconUtils.getFileIcon(fDirectory, true);
        }
    }
}
