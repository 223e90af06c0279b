/*
 * Presents a base file system with other file systems mounted at virtual locations, either
 * explicitly or by auto-mounters that are asked to open each location as it is resolved. Every
 * lookup goes through resolveLocation, which resolves the parent first, lets auto-mounters claim
 * the location, and otherwise maps it to the nearest enclosing mount or to the base, yielding a
 * VirtualTarget. Reads run on the target's system and results are wrapped back into virtual
 * locations, while writes go through VirtualTransaction. The mount map and its lock are shared
 * with temporary copies that are blocked at one location.
 */
package com.mathworks.mlwidgets.explorer.model.vfs;

import com.mathworks.matlab.api.explorer.AutoMounter;
import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemEntryFactory;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.MountLevel;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.util.Predicate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class VirtualFileSystem implements FileSystem
{
    /**
     * Handles every location no mount covers; name encoding and decoding are always delegated to
     * it.
     */
    private final FileSystem fBase;
    /**
     * Guards fMounts; the copies built for auto-mounting share this same lock object, so mounts
     * made through them also happen under it.
     */
    private final Object fMountLock;
    /**
     * Mounted systems keyed by their virtual location.
     */
    private final LocationMap<MountPoint> fMounts;
    private final List<AutoMounter> fAutoMounters;
    /**
     * Null for public instances; when set, locations with this prefix are never auto-mounted, and
     * it is also passed to getNearestEntry when looking up the enclosing mount.
     */
    private final FileLocation fMountBlockedLocation;

    public VirtualFileSystem()
    {
        this(RealFileSystem.getInstance());
    }
    
    public VirtualFileSystem(FileSystem base)
    {
        this(base, new Object(), new LocationMap<MountPoint>(), new ArrayList<AutoMounter>(), null);
    }
    
    private VirtualFileSystem(FileSystem base, Object mountLock, LocationMap<MountPoint> mounts, List<AutoMounter> autoMounters, FileLocation mountBlockedLocation)
    {
        fBase = base;
        fMountLock = mountLock;
        fMounts = mounts;
        fAutoMounters = autoMounters;
        fMountBlockedLocation = mountBlockedLocation;
    }
    
    /**
     * Returns, for an entry that is a mount point, the entry of the file backing the mount rather
     * than the mounted root; any other entry, or a lookup that fails with IOException, yields the
     * entry itself.
     */
    public static FileSystemEntry getUnderlyingEntryIfMountPoint(FileSystemEntry entry)
    {
        if (entry.getSystem() instanceof VirtualFileSystem)
        {
            VirtualFileSystem vfs = (VirtualFileSystem)entry.getSystem();
            if (vfs.isMountPoint(entry.getLocation()))
            {
                // The parent's target tells which system holds the backing file; if that is the
                // base, the name is simply appended to the parent's location there.
                VirtualTarget target = vfs.getTarget(entry.getLocation().getParent());
                if (target.getSystem().equals(vfs.getBase()))
                {
                    try
                    {
                        FileLocation location = new FileLocation(target.getLocation(), entry.getLocation().getName());
                        return target.getSystem().getEntry(location);
                    }
                    catch (IOException e)
                    {
                        // Ignore
                    }
                }
                else
                {
                    try
                    {
                        // The parent lies inside another mount, so a throwaway system is built
                        // from the current mounts minus this one and blocked at this location;
                        // resolving the location there reaches the enclosing system's file instead
                        // of the mounted contents.
                        LocationMap<MountPoint> mounts = new LocationMap<MountPoint>(vfs.getMounts());
                        mounts.remove(entry.getLocation());
    
                        return new VirtualFileSystem(vfs.getBase(), new Object(), mounts, vfs.getAutoMounters(), entry.getLocation()).getEntry(entry.getLocation());
                    }
                    catch (IOException e)
                    {
                        // Ignore
                    }
                }
            }
        }
        
        return entry;
    }
    
    private FileSystem getBase()
    {
        return fBase;
    }
    
    public void addAutoMounter(AutoMounter autoMounter)
    {
        fAutoMounters.add(autoMounter);
    }

    private void mount(FileLocation location, AutoMounter mounter, MountLevel level, FileSystem system)
    {
        synchronized (fMountLock)
        {
            fMounts.put(location, new MountPoint(mounter, level, system));
        }
    }
    
    /**
     * Explicit mounts are recorded at LOCK_FREE with no auto-mounter, so unmounting or
     * garbage-collecting them never closes the system.
     */
    public void mount(FileLocation location, FileSystem system)
    {
        mount(location, null, MountLevel.LOCK_FREE, system);
    }
    
    /**
     * A location with no mount found reports LOCK_FREE.
     */
    public MountLevel getMountLevel(FileLocation location)
    {
        synchronized (fMountLock)
        {
            MountPoint mountPoint = fMounts.get(location, true);
            return mountPoint != null ? mountPoint.getLevel() : MountLevel.LOCK_FREE;
        }
    }
    
    /**
     * Reopens the location at a new level: the current mount is disposed, then each auto-mounter
     * is asked in order and the first non-null system is mounted; if none accepts, the location
     * stays unmounted. Asking for the current level does nothing.
     */
    public void changeMountLevel(FileLocation location, MountLevel level)
    {
        synchronized (fMountLock)
        {
            if (getMountLevel(location).equals(level))
            {
                return;
            }

            unmount(location);

            // The copy shares lock, mounts and auto-mounters but is blocked at the location, so
            // lookups the auto-mounter makes through it do not start another auto-mount there.
            VirtualFileSystem vfs = new VirtualFileSystem(fBase, fMountLock, fMounts, fAutoMounters, location);
            for (AutoMounter autoMounter : fAutoMounters)
            {
                FileSystem system = autoMounter.open(vfs, location, level);
                if (system != null)
                {
                    mount(location, autoMounter, level, system);
                    break;
                }
            }
        }
    }
    
    /**
     * Disposing closes the system through its auto-mounter; a location with no mount is left as
     * is.
     */
    public void unmount(FileLocation location)
    {
        synchronized (fMountLock)
        {
            MountPoint mountPoint = fMounts.remove(location);
            if (mountPoint != null)
            {
                mountPoint.dispose();
            }
        }
    }

    public FileSystemEntry getEntry(FileLocation location) throws IOException
    {
        VirtualTarget target = getTarget(location);
        return FileSystemEntryFactory.createVirtualWrappedFileSystemEntry(target.getSystem().getEntry(target.getLocation()), location, this);
    }
    
    public InputStream getInputStream(FileLocation location) throws IOException
    {
        VirtualTarget target = getTarget(location);
        return target.getSystem().getInputStream(target.getLocation());
    }
    
    /**
     * Checks the backing file rather than the mounted root, and drops any mount at the location
     * when that file is gone.
     */
    public boolean exists(FileLocation location)
    {
        VirtualTarget target = getUnderlyingTarget(location);

        boolean exists = target.getSystem().exists(target.getLocation());
        if (!exists)
        {
            unmount(location);
        }
        
        return exists;
    }
    
    /**
     * Rewraps the entry against its underlying system so that system does the following.
     */
    public FileSystemEntry followShortcutOrLink(FileSystemEntry entry) throws IOException
    {
        entry = toInternalEntry(entry);
        return entry.getSystem().followShortcutOrLink(entry);
    }

    public FileList getList(FileLocation location) throws IOException
    {
        VirtualTarget target = getTarget(location);
        return new VirtualFileList(this, target, location, target.getSystem().getList(target.getLocation()));
    }
    
    public FileList search(FileLocation location, SearchCriteria search, Predicate<FileSystemEntry> canceller) throws IOException
    {
        VirtualTarget target = getTarget(location);
        return new VirtualFileList(this, target, location, target.getSystem().search(target.getLocation(), search, canceller));
    }
    
    public boolean isReadOnly(FileLocation location)
    {
        VirtualTarget target = getTarget(location);
        return target.getSystem().isReadOnly(target.getLocation());
    }
    
    public FileSystemTransaction createTransaction() throws IOException
    {
        return new VirtualTransaction(this);
    }
    
    public String encodeName(String name)
    {
        return fBase.encodeName(name);
    }
    
    public String decodeName(String name)
    {
        return fBase.decodeName(name);
    }
    
    /**
     * True only when the location is not blocked, resolves outside the base, and has a mount
     * recorded; resolving it may itself auto-mount the location first.
     */
    public boolean isMountPoint(FileLocation location)
    {
        synchronized (fMountLock)
        {
            return !isMountBlocked(location) && !getTarget(location).getSystem().equals(fBase) && fMounts.get(location, true) != null;
        }
    }
    
    /**
     * Removes and disposes every mount whose location the predicate accepts, explicit mounts
     * included, though those are not closed.
     */
    public void garbageCollectAutoMounts(Predicate<FileLocation> predicate)
    {
        synchronized (fMountLock)
        {
            for (FileLocation location : fMounts.getKeys())
            {
                if (predicate.accept(location))
                {
                    fMounts.remove(location).dispose();
                }
            }
        }
    }
    
    private boolean isMountBlocked(FileLocation location)
    {
        return fMountBlockedLocation != null && location.hasPrefix(fMountBlockedLocation); 
    }
    
    /**
     * Like getTarget, except that a mount point resolves to its backing file in the parent's
     * system: a mount at /a/x.zip gives the parent's system with x.zip appended to the parent's
     * inner location. Root is never treated as a mount point here.
     */
    VirtualTarget getUnderlyingTarget(FileLocation location)
    {
        synchronized (fMountLock)
        {
            if (location.equals(FileLocation.ROOT) || !isMountPoint(location))
            {
                return getTarget(location);
            }
    
            VirtualTarget target = getTarget(location.getParent());
            return new VirtualTarget(target.getSystem(), new FileLocation(target.getLocation(), location.getName()), target.getMountPoint());
        }
    }
    
    /**
     * Wraps IOException in an unchecked IllegalStateException so callers without a throws clause
     * can resolve locations.
     */
    VirtualTarget getTarget(FileLocation location)
    {
        try
        {
            return resolveLocation(location);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }
    
    private VirtualTarget resolveLocation(FileLocation location) throws IOException
    {
        // The lock is reentrant, so the recursive parent resolution and any mount below run inside
        // this same critical section.
        synchronized (fMountLock)
        {
            // Resolving the parent first lets auto-mounters mount the enclosing locations
            if (!location.equals(FileLocation.ROOT))
            {
                getTarget(location.getParent());
            }

            Map.Entry<FileLocation, MountPoint> entry = fMounts.getNearestEntry(location, fMountBlockedLocation);
            // Auto-mounters are consulted only when the location is not blocked and no mount sits
            // exactly on it; the first to return a system wins, and the location then maps to that
            // system's root.
            if (!isMountBlocked(location) && (entry == null || !entry.getKey().equals(location)))
            {
                VirtualFileSystem vfs = new VirtualFileSystem(fBase, fMountLock, fMounts, fAutoMounters, location);
                for (AutoMounter autoMounter : fAutoMounters)
                {
                    FileSystem system = autoMounter.open(vfs, location, MountLevel.LOCK_FREE);
                    if (system != null)
                    {
                        mount(location, autoMounter, MountLevel.LOCK_FREE, system);
                        
                        return new VirtualTarget(system, FileLocation.ROOT, location);
                    }
                }
               
            }
           
            // Otherwise the nearest enclosing mount handles it: with a mount at /a/b.zip,
            // /a/b.zip/c maps to that mount's system at what is left after stripping /a/b.zip,
            // with /a/b.zip as mount point; with no mount found, the base takes the location
            // unchanged with ROOT as mount point.
            return entry == null ? new VirtualTarget(fBase, location, FileLocation.ROOT) : new VirtualTarget(entry.getValue().getSystem(), location.stripPrefix(entry.getKey()), entry.getKey());
        }
    }
    
    /**
     * Rebuilds the virtual location by joining the target's mount point with the inner entry's
     * location.
     */
    FileSystemEntry toExternalEntry(VirtualTarget target, FileSystemEntry entry)
    {
        FileLocation location = new FileLocation(target.getMountPoint(), entry.getLocation().toString());
        return toExternalEntry(location, entry);
    }
    
    /**
     * Mount points are presented as expandable zip entries, everything else as plain virtual
     * wrappers, both bound to this system.
     */
    FileSystemEntry toExternalEntry(FileLocation location, FileSystemEntry entry)
    {
       return isMountPoint(location) ? FileSystemEntryFactory.createExpandableZipFileSystemEntry(entry, location, this) : FileSystemEntryFactory.createVirtualWrappedFileSystemEntry(entry, location, this);
    }
    
    /**
     * The reverse of toExternalEntry: binds the entry to its underlying system and inner location.
     */
    FileSystemEntry toInternalEntry(FileSystemEntry entry)
    {
        VirtualTarget target = getTarget(entry.getLocation());
        return FileSystemEntryFactory.createVirtualWrappedFileSystemEntry(entry, target.getLocation(), target.getSystem());
    }
    
    private LocationMap<MountPoint> getMounts()
    {
        return fMounts;
    }
    
    private List<AutoMounter> getAutoMounters()
    {
        return fAutoMounters;
    }
    
    /**
     * A mounted system with the level it was opened at and the auto-mounter, if any, that opened
     * it.
     */
    private class MountPoint
    {
        private final AutoMounter iMounter;
        private final MountLevel fLevel;
        private final FileSystem iSystem;

        MountPoint(AutoMounter autoMounter, MountLevel level, FileSystem system)
        {
            iMounter = autoMounter;
            fLevel = level;
            iSystem = system;
        }
        
        public FileSystem getSystem()
        {
            return iSystem;
        }
        
        public MountLevel getLevel()
        {
            return fLevel;
        }
        
        /**
         * Only auto-mounted systems are closed, and by the mounter that opened them.
         */
        public void dispose()
        {
            if (iMounter != null)
            {
                iMounter.close(iSystem);
            }
        }
    }
}
