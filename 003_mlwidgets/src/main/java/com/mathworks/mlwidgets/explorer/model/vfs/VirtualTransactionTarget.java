/*
 * A VirtualTarget paired with the transaction open on its system, as handed out by
 * VirtualTransaction so each operation can act on the inner location directly.
 */
package com.mathworks.mlwidgets.explorer.model.vfs;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;

final class VirtualTransactionTarget extends VirtualTarget
{
    private final FileSystemTransaction fTransaction;
    
    VirtualTransactionTarget(FileSystem system, FileLocation location, FileLocation mountPoint, FileSystemTransaction transaction)
    {
        super(system, location, mountPoint);
        fTransaction = transaction;
    }
    
    public FileSystemTransaction getTransaction()
    {
        return fTransaction;
    }
}
