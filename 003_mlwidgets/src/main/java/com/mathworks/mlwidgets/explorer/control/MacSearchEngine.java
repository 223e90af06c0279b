/*
 * Searches a folder by running a native Spotlight query, turning each match into a Document with
 * an icon and passing it to the results receiver. A flag records whether any match arrived. If
 * none did, the whole search is repeated with DefaultSearchEngine, which takes over both
 * receivers. Otherwise both receivers are finished here, and the locations receiver gets no items
 * on the Spotlight path.
 */
package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlwidgets.explorer.model.SearchCriteria;
import com.mathworks.mlwidgets.util.MatlabFileIconUtils;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Holder;
import com.mathworks.util.NativeJava;

import java.io.File;

/**
 * A SearchEngine class utilizing the Spotlight search services of the Mac OS X platform.
 */
final class MacSearchEngine implements SearchEngine {
    
    @Override
    public void search(File baseDir, SearchCriteria criteria, final AsyncReceiver<DocumentLocation> locations, final AsyncReceiver<Document> results) {
        // A Holder is used so the anonymous callback below can change the flag.
        final Holder<Boolean> foundAnything = new Holder<Boolean>();
        foundAnything.set(false);
        
        NativeJava.spotlightSearch(baseDir.getAbsolutePath(),
                                   criteria.getSimplePattern(),
                                   new AsyncReceiver<NativeJava.StatEntry>() {
                                       @Override
                                       public boolean receive(NativeJava.StatEntry statEntry) {
                                           foundAnything.set(true);
                                           
                                           final File file = new File(statEntry.getName());
                                           final DocumentImpl document = new DocumentImpl(file, new StatWrapper(statEntry));
                                           // Calls getIcon() first and then checks isIconLoaded().
                                           // If no icon is loaded after that call, a generic icon
                                           // is set from the file type and whether it is a folder.
                                           document.getIcon();
                                           if(!document.isIconLoaded()) {
                                               document.setIcon(MatlabFileIconUtils.getFileIcon(file, document.isDirectory()));
                                           }
                                           
                                           // Passes back the results receiver's answer, so a false
                                           // return can stop the native search early.
                                           return results.receive(document);
                                       }
                                   }
        );
        
        //If we were unable to return any results via Spotlight, then do the search manually
        if(!foundAnything.get()) {
            // This also runs when Spotlight works but finds no matches, so an empty result costs a
            // second, manual search.
            new DefaultSearchEngine().search(baseDir, criteria, locations, results);
        } else {
            locations.finished();
            results.finished();
        }
    }
}
