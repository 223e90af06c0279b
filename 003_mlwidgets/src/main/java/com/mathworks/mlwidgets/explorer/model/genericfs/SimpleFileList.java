/*
 * Subclasses supply a single streaming read of their entries, and the other methods build a
 * folder-only read and yes/no queries on top of it by wrapping the caller's receiver. Each query
 * passes a keep-reading callback that answers false and a receiver that stops at the first
 * relevant entry. The receiver stores the answer in a shared holder, which is read once the call
 * returns.
 */
package com.mathworks.mlwidgets.explorer.model.genericfs;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Holder;
import com.mathworks.util.ReturnRunnable;

import java.io.IOException;

/**
 * Designed to be a drop-in FileList for read-only file system support, for use
 * within the GenericFileList class that handles caching and so on.
 */
public abstract class SimpleFileList
{
    public abstract void readFilesAndFolders(ReturnRunnable<Boolean> keepReading, AsyncReceiver<FileSystemEntry> receiver) throws IOException;

    public void readFolders(final ReturnRunnable<Boolean> keepReading, final AsyncReceiver<FileSystemEntry> receiver) throws IOException
    {
        readFilesAndFolders(keepReading, new AsyncReceiver<FileSystemEntry>() 
        {
            public boolean receive(FileSystemEntry entry) 
            {
                // Non-folders return true so the read continues without forwarding them, while
                // each folder is forwarded and the outer receiver's answer decides whether reading
                // goes on.
                return !entry.isFolder() || receiver.receive(entry);
            }

            public void finished() 
            {
                receiver.finished();
            }
        });
    }
        
    public boolean hasFolders() throws IOException
    {
        final Holder result = new Holder();
        // Starts false so that a listing with no folders, or with no entries at all, reports no
        // folders.
        result.set(false);
        
        SimpleFileList.this.readFolders(new ReturnRunnable<Boolean>()
        {
            public Boolean run() 
            {
                return false;
            }
        },
        new AsyncReceiver<FileSystemEntry>()
        {
            public boolean receive(FileSystemEntry entry) 
            {
                if (entry.isFolder()) {
                    result.set(true);
                    // Returning false stops the read as soon as the first folder is seen.
                    return false;
                }
                return true;
            }
        });
        return (Boolean) result.get();
    }
    
    public boolean isEmpty() throws IOException
    {
        final Holder result = new Holder();
        // Starts true, and the first entry of any kind sets it to false and stops the read; for
        // example, a folder holding just one file gives false.
        result.set(true);
        
        SimpleFileList.this.readFilesAndFolders(new ReturnRunnable<Boolean>()
        {
            public Boolean run() 
            {
                return false;
            }
        },
        new AsyncReceiver<FileSystemEntry>()
        {
            public boolean receive(FileSystemEntry entry) 
            {
                result.set(false);
                return false;
            }
        });
        return (Boolean) result.get();
    }
}
