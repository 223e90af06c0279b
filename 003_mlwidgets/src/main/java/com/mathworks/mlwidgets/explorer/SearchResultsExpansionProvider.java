/*
 * Opens an expansion context for search-result documents. The rows come from the listing of the
 * document context supplied at construction, not from the document itself.
 */
package com.mathworks.mlwidgets.explorer;

import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.mlwidgets.explorer.model.DocumentContext;
import com.mathworks.mlwidgets.explorer.model.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.SearchResults;
import com.mathworks.widgets.grouptable.ExpansionContext;
import com.mathworks.widgets.grouptable.ExpansionProvider;

/**
 * Expander for {@link SearchResults}.  Always uses the {@link DocumentContext} given at
 * construction.
 */
public class SearchResultsExpansionProvider implements ExpansionProvider<Document> {
  
  private final DocumentContext fDocumentContext;
  
  public SearchResultsExpansionProvider(DocumentContext context) {
    fDocumentContext = context;
  }

  @Override
  public ExpansionContext<Document> openContext(Document doc) {
    // Any other document type, or a listing that throws InvalidLocationException, yields null,
    // meaning no expansion.
    try {
      if (!(doc instanceof SearchResults)) {
        return null;
      }
      return new DocumentListingExpansionContext(doc, fDocumentContext.getListing());
    } catch (InvalidLocationException e) {
      return null;
    }
  }

}
