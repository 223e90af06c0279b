// Stand-in for the platform's file-system access layer for the Current Folder (com.mathworks.cfbutils), written from its callers.
package com.mathworks.cfbutils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

/** Stat calls, folder listings and shell operations on the local disk, done through java.nio. */
public final class NativeCfb {
    private static final PosixFilePermission[] BITS = {
        PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
        PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
        PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ};

    private NativeCfb() {
    }

    private static StatEntry stat(Path path) {
        try {
            BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
            long mode = 0;
            try {
                PosixFileAttributes posix = Files.readAttributes(path, PosixFileAttributes.class);
                for (int i = 0; i < BITS.length; i++) {
                    if (posix.permissions().contains(BITS[i])) {
                        mode |= 1L << i;
                    }
                }
            } catch (UnsupportedOperationException | IOException noPosix) {
                mode = 0;
            }
            Path name = path.getFileName();
            boolean hidden;
            try {
                hidden = Files.isHidden(path);
            } catch (IOException e) {
                hidden = false;
            }
            return new StatEntry(name == null ? path.toString() : name.toString(), attributes.isDirectory(),
                    attributes.isDirectory() ? 0 : attributes.size(), attributes.lastModifiedTime().toMillis(), mode,
                    hidden);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The stat of the file at path, or null when there is none. */
    public static StatEntry getStat(String path) {
        return stat(Paths.get(path));
    }

    /** Sends each entry of the folder to the receiver until it returns false; false if unreadable. */
    public static boolean listFiles(String folder, StatEntryReceiver receiver) {
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(folder))) {
            for (Path child : stream) {
                StatEntry entry = stat(child);
                if (entry != null && !receiver.receive(entry)) {
                    break;
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Sets the Unix mode bits (rwxrwxrwx) of a file. */
    public static void setPermissions(String path, long mode) {
        Set<PosixFilePermission> permissions = new HashSet<PosixFilePermission>();
        for (int i = 0; i < BITS.length; i++) {
            if ((mode & (1L << i)) != 0) {
                permissions.add(BITS[i]);
            }
        }
        try {
            Files.setPosixFilePermissions(Paths.get(path), permissions);
        } catch (IOException | UnsupportedOperationException e) {
            // The file system keeps no Unix modes.
        }
    }

    /** Moves a file to the user's trash; true when it went. */
    public static boolean trashFile(String path) {
        File file = new File(path);
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MOVE_TO_TRASH)) {
            return Desktop.getDesktop().moveToTrash(file);
        }
        File trash = new File(System.getProperty("user.home"), ".local/share/Trash/files");
        if (!trash.isDirectory() && !trash.mkdirs()) {
            return false;
        }
        File target = new File(trash, file.getName());
        for (int i = 2; target.exists(); i++) {
            target = new File(trash, file.getName() + "." + i);
        }
        try {
            Files.move(file.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Moves files (a list separated by NUL characters) to the recycle bin; 0 on success. */
    public static int recycleFile(long windowHandle, String nullSeparatedFiles) {
        int error = 0;
        for (String path : nullSeparatedFiles.split("\0")) {
            if (!path.isEmpty() && !trashFile(path)) {
                error = 1;
            }
        }
        return error;
    }

    /** Shows the folder in the system file manager. */
    public static void shellExecuteExplore(String path) {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            try {
                Desktop.getDesktop().open(new File(path));
            } catch (IOException e) {
                // Nothing can show it.
            }
        }
    }

    /** Finds the files under folder whose names match the glob pattern. */
    public static void findFilesWindows(String folder, String pattern, boolean recursive, StatEntryReceiver receiver) {
        find(Paths.get(folder), pattern.toLowerCase(), recursive, receiver);
    }

    private static boolean find(Path folder, String pattern, boolean recursive, StatEntryReceiver receiver) {
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder)) {
            for (Path child : stream) {
                StatEntry entry = stat(child);
                if (entry == null) {
                    continue;
                }
                if (globMatches(pattern, entry.getName().toLowerCase()) && !receiver.receive(entry)) {
                    return false;
                }
                if (recursive && entry.s_isdir && !Files.isSymbolicLink(child)
                        && !find(child, pattern, true, receiver)) {
                    return false;
                }
            }
        } catch (IOException | RuntimeException e) {
            // An unreadable folder is skipped.
        }
        return true;
    }

    private static boolean globMatches(String pattern, String name) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '*' ? ".*" : c == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return name.matches(regex.toString());
    }

    /** A plain description of the file's type: "Folder" or the extension followed by "File". */
    public static String getFileTypeDescription(String path, boolean isFolder) {
        if (isFolder) {
            return "Folder";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1).toUpperCase() + " File" : "File";
    }

    /** The absolute form of the file's path. */
    public static String getNormalizedWindowsPath(File file) {
        return file.getAbsolutePath();
    }

    /** The file at path: a path that names a mapped network drive stays as it is here. */
    public static File resolveMappedDriveToUnc(String path) {
        return new File(path);
    }

    /** Whether the system is set to show hidden files: files starting with '.' stay hidden here. */
    public static boolean checkWindowsHiddenFilePreference() {
        return false;
    }

    /** The target of a symbolic link at path, or null when it is none. */
    public static String followIfMacAlias(String path) {
        Path link = Paths.get(path);
        if (!Files.isSymbolicLink(link)) {
            return null;
        }
        try {
            return link.toRealPath().toString();
        } catch (IOException e) {
            return null;
        }
    }

}
