/*
 * Carries out writes on a VirtualFileSystem by resolving each virtual location to its underlying
 * system and running the operation in one transaction per underlying system. Those transactions
 * are created on first use, cached by system, and closed together by close, after which any
 * further operation fails with IllegalStateException. Deletes, moves and copies act on the backing
 * file of a mount point rather than its contents, and deletes also drop the mount. Moves and
 * copies between different systems go through FileSystemUtils instead of a single transaction.
 */
package com.mathworks.mlwidgets.explorer.model.vfs;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class VirtualTransaction implements FileSystemTransaction
{
    private final VirtualFileSystem fSystem;
    private final Object fTransactionLock;
    /**
     * Keyed by underlying system; guarded by fTransactionLock together with fClosed.
     */
    private final Map<FileSystem, FileSystemTransaction> fTransactions;
    private boolean fClosed;
    
    VirtualTransaction(VirtualFileSystem system)
    {
        fSystem = system;
        fTransactionLock = new Object();
        fTransactions = new HashMap<FileSystem, FileSystemTransaction>();
    }
    
    public FileSystem getSystem()
    {
        return fSystem;
    }
    
    /**
     * The parent is resolved and the name appended, so a file that does not exist yet is created
     * inside whichever system holds its parent directory.
     */
    public OutputStream getOutputStream(FileLocation location) throws IOException
    {
        VirtualTransactionTarget target = getTarget(location.getParent());
        return target.getTransaction().getOutputStream(new FileLocation(target.getLocation(), location.getName()));
    }
    
    public void setPermissions(FileLocation location, long permissions) throws IOException
    {
        VirtualTransactionTarget target = getTarget(location);
        target.getTransaction().setPermissions(target.getLocation(), permissions);
    }

    public void createDirectory(FileLocation location) throws IOException
    {
        VirtualTransactionTarget target = getTarget(location);
        target.getTransaction().createDirectory(target.getLocation());
    }
    
    /**
     * Going through getUnderlyingTarget deletes the backing file when the location is a mount
     * point; the mount is removed afterwards so later lookups do not reach a system whose file is
     * gone.
     */
    public void delete(FileLocation location, boolean recursive) throws IOException
    {
        VirtualTransactionTarget target = getTarget(fSystem.getUnderlyingTarget(location));
        target.getTransaction().delete(target.getLocation(), recursive);
        
        fSystem.unmount(location);
    }
    
    public void delete(Component parent, List<FileLocation> locations, boolean recursive, Predicate<FileSystemEntry> progress, final AsyncReceiver<FileLocation> output) throws IOException
    {
        // Maps each underlying location back to the virtual location it came from, so progress is
        // reported and mounts are dropped in virtual terms.
        final Map<FileLocation, FileLocation> targetToVirtual = new HashMap<FileLocation, FileLocation>();
        FileSystemUtils.delete(parent, groupByUnderlyingTarget(locations, targetToVirtual), recursive, progress, new AsyncReceiver<FileLocation>()
        {
            @Override
            public boolean receive(FileLocation location)
            {
                // A location with no recorded virtual counterpart is not forwarded, and the
                // receiver returns true.
                FileLocation virtualLocation = targetToVirtual.get(location);
                if (virtualLocation != null)
                {
                    fSystem.unmount(virtualLocation);
                    return output.receive(virtualLocation);
                }
                else
                {
                    return true;
                }
            }

            @Override
            public void finished()
            {
                output.finished();
            }
        });
    }

    /**
     * Both ends are resolved to backing files; when both lie in the same system its one
     * transaction performs the move, otherwise FileSystemUtils transfers from the source system
     * into the destination's transaction.
     */
    public void move(FileLocation location, FileLocation destination) throws IOException
    {
        VirtualTarget source = fSystem.getUnderlyingTarget(location);
        VirtualTransactionTarget target = getTarget(fSystem.getUnderlyingTarget(destination));
        if (source.getSystem().equals(target.getSystem()))
        {
            target.getTransaction().move(source.getLocation(), target.getLocation());
        }
        else
        {
            FileSystemUtils.move(source.getSystem(), source.getLocation(), target.getTransaction(), target.getLocation());
        }
    }

    /**
     * Routed the same way as move.
     */
    public void copy(FileLocation location, FileLocation destination) throws IOException
    {
        VirtualTarget source = fSystem.getUnderlyingTarget(location);
        VirtualTransactionTarget target = getTarget(fSystem.getUnderlyingTarget(destination));
        if (source.getSystem().equals(target.getSystem()))
        {
            target.getTransaction().copy(source.getLocation(), target.getLocation());
        }
        else
        {
            final VirtualTarget underlyingDestinationTarget = fSystem.getUnderlyingTarget(destination); 
            FileSystemUtils.copy(source.getSystem(), source.getLocation(), target.getTransaction(), target.getLocation(), new Predicate<FileLocation>()
            {
                @Override
                public boolean accept(FileLocation location)
                {
                    // Skip the destination's mount point
                    return !location.equals(underlyingDestinationTarget.getMountPoint());
                }
            });
        }
    }
    
    /**
     * Marks the transaction closed before closing each per-system transaction, so any getTarget
     * that takes the lock afterwards fails instead of opening a new one.
     */
    public void close() throws IOException
    {
        synchronized (fTransactionLock)
        {
            fClosed = true;

            for (FileSystemTransaction transaction : fTransactions.values())
            {
                transaction.close();
            }
        }
    }
    
    private VirtualTransactionTarget getTarget(FileLocation location) throws IOException
    {
        return getTarget(fSystem.getTarget(location));
    }
    
    /**
     * Reuses the cached transaction for the target's system or creates and caches one, then
     * returns it alongside the target's system, location and mount point.
     */
    private VirtualTransactionTarget getTarget(VirtualTarget target) throws IOException
    {
        synchronized (fTransactionLock)
        {
            if (fClosed)
            {
                throw new IllegalStateException();
            }
            else
            {
                FileSystemTransaction transaction = fTransactions.get(target.getSystem());
                if (transaction == null)
                {
                    transaction = target.getSystem().createTransaction();
                    fTransactions.put(target.getSystem(), transaction);
                }
                
                return new VirtualTransactionTarget(target.getSystem(), target.getLocation(), target.getMountPoint(), transaction);
            }
        }
    }
    
    /**
     * Groups underlying locations by the transaction that will delete them, and records each
     * underlying location against its virtual location in the supplied map.
     */
    private Map<FileSystemTransaction, List<FileLocation>> groupByUnderlyingTarget(Collection<FileLocation> locations, Map<FileLocation, FileLocation> virtualToLocations) throws IOException
    {
        Map<FileSystemTransaction, List<FileLocation>> grouping = new HashMap<FileSystemTransaction, List<FileLocation>>();
        for (FileLocation location : locations)
        {
            VirtualTransactionTarget target = getTarget(fSystem.getUnderlyingTarget(location));
            
            List<FileLocation> targets = grouping.get(target.getTransaction());
            if (targets == null)
            {
                targets = new ArrayList<FileLocation>();
                grouping.put(target.getTransaction(), targets);
            }
            
            targets.add(target.getLocation());
            virtualToLocations.put(target.getLocation(), location);
        }
        return grouping;
    }
}
