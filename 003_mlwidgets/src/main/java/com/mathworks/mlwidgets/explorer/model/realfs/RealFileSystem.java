/*
 * Maps explorer locations onto the disk through native stat and listing calls, served by one
 * shared instance. Entries are built from a native stat, with special handling on Windows for the
 * virtual root, drive roots and network servers. Existence is simply whether that lookup succeeds.
 * Lists are a Windows root list, a plain folder list or a recursive search list, and changes go
 * through RealFileSystemTransaction. Static helpers resolve entries to canonical paths and map
 * files in the Windows recycle bin back to the location they were deleted from.
 */
package com.mathworks.mlwidgets.explorer.model.realfs;

import com.mathworks.cfbutils.NativeCfb;
import com.mathworks.cfbutils.StatEntry;
import com.mathworks.fileutils.MLFileUtils;
import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemEntryFactory;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.DefaultNonRecursiveSearchList;
import com.mathworks.mlwidgets.explorer.model.DefaultRecursiveSearchList;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.util.ThrowableClosure;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import sun.awt.shell.ShellFolder;

public final class RealFileSystem implements FileSystem {

    private static final RealFileSystem sInstance = new RealFileSystem();
    
    public static FileSystem getInstance() {
        return sInstance;
    }
    
    private RealFileSystem() {
        // Hidden constructor
    }
    
    @Override
    public FileSystemEntry getEntry(FileLocation location) throws FileNotFoundException {
        // On Windows ROOT has no disk path and becomes a synthetic folder with zero size, date and
        // mode; elsewhere it maps to "/".
        if (location.equals(FileLocation.ROOT)) {
            if (PlatformInfo.isWindows()) {
                return FileSystemEntryFactory.createBasicFileSystemEntry(
                        this,
                        location,
                        false,
                        true,
                        0L,
                        0L,
                        0L,
                        false);
            } else {
                location = new FileLocation("/");
            }
        }
        String path = location.toString();
        if (PlatformInfo.isWindows()) {
            // Drive roots get a trailing separator.
            if (path.length() == 2) {
                path += File.separator;
            } else if (path.startsWith("\\\\") && (location.getParent().equals(FileLocation.ROOT))) {
                // UNC path to network server
                path += File.separator;
            }
        }
        StatEntry stat = NativeCfb.getStat(path);
        // A null stat is the only sign that the path is missing. It becomes a
        // FileNotFoundException, which exists relies on.
        if (stat == null) {
            throw new FileNotFoundException("Could not find entry: " + location.toString());
        }
        return FileSystemEntryFactory.createFileSystemEntryUsingNativeOutput(this, location, stat, true);
    }

    @Override
    public InputStream getInputStream(FileLocation location) throws FileNotFoundException {
        return MLFileUtils.getNonLockingInputStream(location.toFile());
    }
    
    @Override
    public boolean exists(FileLocation location) {
        // Existence is answered by a full entry lookup, including the native stat.
        try {
            getEntry(location);
            return true;
        } catch (FileNotFoundException x) {
            return false;
        }
    }
    
    @Override
    public FileSystemEntry followShortcutOrLink(FileSystemEntry file) throws FileNotFoundException {
        // Only Windows .lnk files and Mac aliases are followed. A shortcut without a target, or a
        // target that cannot be found, returns the entry unchanged.
        if (PlatformInfo.isWindows() && file.getLocation().checkExtension(new String[] {"lnk"})) {
            try {
                File realFile = file.getLocation().toFile();
                ShellFolder linkLocation = ShellFolder.getShellFolder(realFile).getLinkLocation();
                if (linkLocation == null){
                    return file;
                }
                return getEntry(new FileLocation(linkLocation));
            } catch (FileNotFoundException ignore) {
                return file;
            }
        } else if (PlatformInfo.isMacintosh()) {
            String aliasTarget = NativeCfb.followIfMacAlias(file.getLocation().toString());
            if (aliasTarget != null) {
                try {
                    return getEntry(new FileLocation(aliasTarget));
                } catch (FileNotFoundException ignore) {
                    return file;
                }
            }
        }
        return file;
    }

    @Override
    public FileList getList(FileLocation location) throws IOException {
        // getEntry already throws for a missing location, so both a missing path and a plain file
        // are rejected before any list is built.
        FileSystemEntry entry = getEntry(location);
        if (!entry.isFolder()) {
            throw new IOException("The location " + location + " exists but is not a folder.");
        }
	    // The Windows ROOT is the synthetic folder built by getEntry, so a separate list class
	    // handles it.
	    if ((PlatformInfo.isWindows()) && (location.equals(FileLocation.ROOT))) {
	        return new WindowsRootList(this, location);
	    } else {
	        return new RealFileList(this, location);
	    }
    }

    @Override
    public FileList search(final FileLocation root, SearchCriteria criteria, final Predicate<FileSystemEntry> recursionPredicate) throws IOException {
        // A match-all pattern returns the plain folder list and skips recursion and the recursion
        // predicate entirely.
        if (criteria.getSimplePattern().equals("*") || criteria.getSimplePattern().equals("*.*")) {
            return getList(root);
        } else {
            // The recursive list opens a non-recursive search for each folder it visits through
            // this override, which uses a Windows-specific list on Windows.
            return new DefaultRecursiveSearchList(this, root, criteria, recursionPredicate) {
                @Override
                protected FileList openNonRecursiveSearchList(FileLocation location, SearchCriteria criteria) throws IOException {
                    if (PlatformInfo.isWindows()) {
                        return new WindowsNonRecursiveSearchList(RealFileSystem.this, location, criteria);   
                    } else {
                        return new DefaultNonRecursiveSearchList(RealFileSystem.this, location, criteria);   
                    }
                }
            };
        }
    }

    @Override
    public boolean isReadOnly(FileLocation root) {
        return false;
    }

    @Override
    public FileSystemTransaction createTransaction() {
        return new RealFileSystemTransaction();
    }

    @Override
    public String encodeName(String displayName) {
        return displayName;
    }

    @Override
    public String decodeName(String encodedName) {
        return encodedName;
    }
    
    /**
     * Resolve the given file system object to a path which is reduced to canonical form, resolving all
     * symbolic links etc.
     * 
     * @param file
     * @return the equivalent resolved real file system entry.
     * @throws IOException
     */
    public static FileSystemEntry resolve(FileSystemEntry file) throws IOException {
        // Entries that are not real have no disk path to resolve and are returned as given.
        if (!file.isReal()) {
            return file;
        }
        File result = new File(file.getLocation().toString());
        // On Windows, make sure we resolve mapped drives.
        if (PlatformInfo.isWindows() && (!result.getAbsolutePath().startsWith("\\\\"))) {
            result = NativeCfb.resolveMappedDriveToUnc(NativeCfb.getNormalizedWindowsPath(result));
        }
        // If canonicalisation fails, the uncanonicalised file is used for the lookup.
        try {
            result = result.getCanonicalFile();
        } catch (IOException iox) {
        }
        // Throws FileNotFoundException if the resolved path does not exist.
        return getInstance().getEntry(new FileLocation(result));
    }
    
    public static void stopPassiveMonitoring() {
        // TODO: Currently not implemented.
    }
    
    public static boolean isInRecycleBin(FileLocation location) {
        // A location counts as recycled only on Windows, and only when the token at index 1
        // matches either recycle folder name.
        return PlatformInfo.isWindows() && (location.hasToken(1, "recycler") || location.hasToken(1, "$recycle.bin"));
    }
    
    public static FileLocation getOriginalLocationOfRecycledFile(FileLocation location) {
        try {
            if (location.hasToken(1, "recycler")) {
                // Records are read one after another until a skip comes up short. Each record is
                // matched by rebuilding its stored file name and comparing it with the location.
                return FileSystemUtils.withInputStream(getInstance().getEntry(new FileLocation(location.getParent(), "INFO2")), new ThrowableClosure<FileLocation, InputStream, IOException>() {
                    @Override
                    public FileLocation run(InputStream x) throws IOException {
                        for (DataInputStream input = new DataInputStream(x); input.skipBytes(20) == 20;) {
                            int nameOffset = 0;
                            StringBuilder name = new StringBuilder();
                            // Name bytes are read one at a time until a byte of zero or less
                            // arrives after at least one character, or until 260 bytes have been
                            // read.
                            while (nameOffset < 260) {
                                int c = input.read();
                                if (c <= 0 && nameOffset > 0) {
                                    break;
                                } else {
                                    name.append((char) c);
                                    nameOffset++;
                                }
                            }
                            // Skips the rest of the fixed-width name field; the byte that ended
                            // the loop has already been consumed.
                            input.skipBytes(260 - nameOffset - 1);
                            // Two bytes, least significant first: bytes 0x05 then 0x01 give 5 |
                            // 256 = 261.
                            int index = (input.readByte() & 0xFF) | ((input.readByte() & 0xFF) << 8);
                            input.skipBytes(518);
                            FileLocation originalLocation = new FileLocation(name.toString());
                            // For example, a stored name C:\dir\a.txt with index 7 yields DC7.txt,
                            // which is looked up in the same folder as the location.
                            String recycledName = "D" + name.charAt(0) + index;
                            if (originalLocation.getExtension() != null) {
                                recycledName += "." + originalLocation.getExtension();
                            }
                            FileLocation dataLocation = new FileLocation(location.getParent(), recycledName);
                            if (dataLocation.equals(location)) {
                                return originalLocation;
                            }
                        }
                        return null;
                    } 
                });
            } else {
                // The index file name replaces the first two characters of the recycled name with
                // $I, so $Rabc.txt maps to $Iabc.txt.
                FileLocation indexFile = new FileLocation(location.getParent(), "$I" + location.getName().substring(2));
                return FileSystemUtils.withInputStream(getInstance().getEntry(indexFile), new ThrowableClosure<FileLocation, InputStream, IOException>() {
                    @Override
                    public FileLocation run(InputStream input) throws IOException {
                    	// After the first 24 bytes, each character takes two bytes: the first is
                    	// kept and the second discarded. A first byte of zero or less ends the
                    	// name, and a short skip returns null.
                    	if (input.skip(24) == 24) {
                            StringBuilder name = new StringBuilder();
                            for (int i = 0; i < 260;) {
                                int c = input.read();
                                if (c <= 0) { 
                                    break;
                                } else {
                                    name.append((char) c);
                                    input.read();
                                    i++;
                                }
                            }
                            return new FileLocation(name.toString());
                        } else {
                        	return null;
                        }
                    }
                });
            }
        } catch (Exception x) {
            return location;
        }
    }
    
}
