/*
 * Pairs a source location with a list of documents. The list is copied on construction and on each
 * getDocuments call, so neither the caller's list nor a returned list can change the stored
 * documents.
 */
package com.mathworks.mlwidgets.explorer;

import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;

import java.util.List;
import java.util.Vector;

public class TransferDocumentGroup {
  final private DocumentLocation fSourceLocation;
  final private List<Document> fDocuments;

  public TransferDocumentGroup(DocumentLocation sourceDocumentLocation, List<Document> documents) {
    fSourceLocation = sourceDocumentLocation;
    fDocuments = new Vector<Document>(documents);
  }

  public List<Document> getDocuments() {
    return new Vector<Document>(fDocuments);
  }

  public DocumentLocation getSourceList() {
    return fSourceLocation;
  }
}
