/*
 * Filters another list's entries through search criteria and passes only accepted entries to the
 * caller's receiver, while the reading itself is left to the wrapped list.
 */
package com.mathworks.mlwidgets.explorer.model.genericfs;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.ReturnRunnable;

import java.io.IOException;

public class DefaultSearchList extends SimpleFileList {

    private final SimpleFileList fList;
    private final SearchCriteria fCriteria;

    ///////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////////

    public DefaultSearchList(SearchCriteria criteria, SimpleFileList list) {
        fList = list;
        fCriteria = criteria;
    }


    public void readFilesAndFolders(ReturnRunnable<Boolean> terminator, AsyncReceiver<FileSystemEntry> receiver) throws IOException {
        fList.readFilesAndFolders(terminator, new AsyncReceiver<FileSystemEntry>() {
            public boolean receive(FileSystemEntry entry) {
                // A rejected entry gives true without reaching the receiver, and an accepted entry
                // gives the receiver's own result. Once the terminator returns true, every entry
                // gives false.
                return !terminator.run() && (!fCriteria.accept(entry) || receiver.receive(entry));
            }

            public void finished() {
                receiver.finished();
            }
        });
    }
}
