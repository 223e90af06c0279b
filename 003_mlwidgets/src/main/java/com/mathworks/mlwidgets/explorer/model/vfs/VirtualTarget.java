/*
 * A resolved location: the file system that holds it, the location inside that system, and the
 * virtual location where that system is mounted, which is ROOT for the base system.
 */
package com.mathworks.mlwidgets.explorer.model.vfs;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;

class VirtualTarget
{
    private final FileSystem fSystem;
    private final FileLocation fLocation;
    private final FileLocation fMountPoint;
    
    VirtualTarget(FileSystem system, FileLocation location, FileLocation mountPoint)
    {
        fSystem = system;
        fLocation = location;
        fMountPoint = mountPoint;
    }
    
    public FileSystem getSystem()
    {
        return fSystem;
    }
    
    public FileLocation getLocation()
    {
        return fLocation;
    }
    
    public FileLocation getMountPoint()
    {
        return fMountPoint;
    }
}
