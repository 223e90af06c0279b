package com.mathworks.mlwidgets.explorer.extensions.basic;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Path;

/**
 * Opens a file or folder with the desktop's default application on Linux: through the AWT
 * desktop when it can open files, else through xdg-open.
 */
final class LinuxOpenHelper {
    private LinuxOpenHelper() {
    }

    static void open(final Path path) throws IOException {
        // Desktop.getDesktop throws when no desktop is supported, so support for OPEN is checked
        // first.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            Desktop.getDesktop().open(path.toFile());
        } else {
            // start does not wait for xdg-open or look at its exit status. Only a failure to
            // launch throws IOException.
            new ProcessBuilder("xdg-open", path.toAbsolutePath().toString()).inheritIO().start();
        }
    }
}
