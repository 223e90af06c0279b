/*
 * Decides which document rows can be expanded: directories that are not SearchResults get a
 * DocumentListingExpansionContext built from the document, while other documents get null.
 */
package com.mathworks.mlwidgets.explorer;

import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.mlwidgets.explorer.model.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.SearchResults;
import com.mathworks.widgets.grouptable.ExpansionContext;
import com.mathworks.widgets.grouptable.ExpansionProvider;

public class DirectoryExpansionProvider implements ExpansionProvider<Document> {
    public DirectoryExpansionProvider() {}

    public ExpansionContext<Document> openContext(Document document) {
        try {
            return !(document instanceof SearchResults) && document.isDirectory()?new DocumentListingExpansionContext(document):null;
        } catch (InvalidLocationException e) {
            return null;
        }
    }
}
