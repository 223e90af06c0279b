package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.NewFileTemplate;

import java.io.IOException;

/**
 * Helper utility that assists to add default starting content to files that were recently
 * created.
 *
 */
public class DefaultContentHandler {
    
    /**
     * Holds one pending template shared by all callers; it is not thread-safe, and a later set
     * replaces an earlier one.
     */
    private static NewFileTemplate templateOfNewFile = null;
    
    /**
     * Sets the NewFileTemplate of a new file.<br>
     * <p>
     * Note:  Set to <code>null</code> after file and its type have been handled.
     * </p>
     * 
     * @param template The template used to write the default content of the new file
     */
    public static void setFileToUpdate(NewFileTemplate template) {
        templateOfNewFile = template;
    }
    
    /**
     * Update the default starting content of the new file with the configured default content.
     * 
     * @param newFileEntry The entry of the new file
     */
    public static void updateDefaultContents(FileSystemEntry newFileEntry) {
        try {
            // Folders and zip or jar entries never get default content, but the pending template
            // is still cleared.
            if (!newFileEntry.isFolder() && !newFileEntry.isZipOrJar()) {
                FileSystemTransaction transaction = newFileEntry.getSystem().createTransaction();
                if (templateOfNewFile != null) {
                    templateOfNewFile.writeDefaultContent(transaction, newFileEntry.getLocation());
                    transaction.close();
                }
            }
        } catch (IOException e) {
            //Do nothing
        } finally {
            // The template is cleared even on failure or a skipped entry, so a stale template
            // never leaks into the next created file.
            resetFileToUpdate();
        }
    }
    
    /**
     * Reset references to the new file and its Type.
     */
    public static void resetFileToUpdate() {
        templateOfNewFile = null;
    }

}
