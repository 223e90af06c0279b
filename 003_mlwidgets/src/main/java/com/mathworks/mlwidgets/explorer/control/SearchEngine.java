/*
 * Declares one asynchronous folder search that takes a working folder and criteria, then delivers
 * matching documents and failing locations through separate receivers.
 */
package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlwidgets.explorer.model.SearchCriteria;
import com.mathworks.util.AsyncReceiver;

import java.io.File;

interface SearchEngine
{

    void search(File workingDirectory,
                SearchCriteria criteria,
                final AsyncReceiver<DocumentLocation> resultErrorReceiver,
                final AsyncReceiver<Document> searchResultReceiver);
}
