// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import com.mathworks.cfbutils.StatEntry;

import java.util.Date;

/** Makes the FileSystemEntry values that the file systems hand out. */
public final class FileSystemEntryFactory {
    private FileSystemEntryFactory() {
    }

    public static FileSystemEntry createBasicFileSystemEntry(FileSystem system, FileLocation location, boolean isReal,
                                                             boolean isFolder, long size, long dateModified, long mode,
                                                             boolean isOSDirectory) {
        return new BasicEntry(system, location, isReal, isFolder, size, dateModified, mode, isOSDirectory, false);
    }

    public static FileSystemEntry createFileSystemEntryUsingNativeOutput(FileSystem system, FileLocation location,
                                                                         StatEntry stat, boolean isReal) {
        return new BasicEntry(system, location, isReal, stat.s_isdir, stat.st_size, stat.st_mtime, stat.st_mode,
                stat.s_isdir, false);
    }

    public static FileSystemEntry createFileInsideZipFileSystemEntry(FileSystem system, FileLocation location,
                                                                     boolean isReal, boolean isFolder, long size,
                                                                     long dateModified, long mode) {
        return new BasicEntry(system, location, isReal, isFolder, size, dateModified, mode, false, false);
    }

    public static FileSystemEntry createFileInsideZipFileSystemEntry(FileSystem system, FileLocation location,
                                                                     boolean isReal, boolean isFolder, long size,
                                                                     Long dateModified, long mode) {
        return createFileInsideZipFileSystemEntry(system, location, isReal, isFolder, size,
                dateModified == null ? 0L : dateModified.longValue(), mode);
    }

    /** The entry seen through another file system (a mount or overlay) at the given location. */
    public static FileSystemEntry createVirtualWrappedFileSystemEntry(FileSystemEntry entry, FileLocation location,
                                                                      FileSystem system) {
        return new BasicEntry(system, location, entry.isReal(), entry.isFolder(), entry.getSize(),
                entry.getDateModified().getTime(), entry.getMode(), entry.isOSDirectory(), entry.isZipOrJar());
    }

    /** An archive that is mounted in the virtual file system, so it can be expanded like a folder. */
    public static FileSystemEntry createExpandableZipFileSystemEntry(FileSystemEntry entry, FileLocation location,
                                                                     FileSystem system) {
        return new BasicEntry(system, location, entry.isReal(), false, entry.getSize(),
                entry.getDateModified().getTime(), entry.getMode(), false, true);
    }

    private static final class BasicEntry implements FileSystemEntry {
        private final FileSystem fSystem;
        private final FileLocation fLocation;
        private final boolean fReal;
        private final boolean fFolder;
        private final long fSize;
        private final long fDate;
        private final long fMode;
        private final boolean fOSDirectory;
        private final boolean fZipOrJar;

        BasicEntry(FileSystem system, FileLocation location, boolean isReal, boolean isFolder, long size, long date,
                   long mode, boolean isOSDirectory, boolean zipOrJar) {
            fSystem = system;
            fLocation = location;
            fReal = isReal;
            fFolder = isFolder;
            fSize = size;
            fDate = date;
            fMode = mode;
            fOSDirectory = isOSDirectory;
            fZipOrJar = zipOrJar || (!isFolder && location.checkExtension("zip", "jar"));
        }

        public FileSystem getSystem() {
            return fSystem;
        }

        public FileLocation getLocation() {
            return fLocation;
        }

        public String getName() {
            return fLocation.getName();
        }

        public boolean isFolder() {
            return fFolder;
        }

        public boolean isOSDirectory() {
            return fOSDirectory;
        }

        public boolean isReal() {
            return fReal;
        }

        public boolean isZipOrJar() {
            return fZipOrJar;
        }

        public long getSize() {
            return fSize;
        }

        public Date getDateModified() {
            return new Date(fDate);
        }

        public long getMode() {
            return fMode;
        }

        public boolean matches(FileSystemEntry other) {
            return other != null && fLocation.equals(other.getLocation()) && fFolder == other.isFolder()
                    && fSize == other.getSize() && fDate == other.getDateModified().getTime() && fMode == other.getMode();
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof FileSystemEntry && fLocation.equals(((FileSystemEntry) obj).getLocation())
                    && fSystem == ((FileSystemEntry) obj).getSystem();
        }

        @Override
        public int hashCode() {
            return fLocation.hashCode();
        }

        @Override
        public String toString() {
            return fLocation.toString();
        }
    }
}
