// Stand-in for the platform's com.mathworks.help.helpui.search class DocSearchRequest, written from its callers.
package com.mathworks.help.helpui.search;

public interface DocSearchRequest {
    default com.mathworks.helpsearch.DocumentationQuery getDocumentationQuery() { return null; }
    default int getStartPosition() { return 0; }
    default boolean isAlreadySpellChecked() { return false; }
    default java.util.Collection<java.io.File> getIndexDirs() { return new java.util.ArrayList<>(); }
    default java.io.File getPrimarySynonymDirectory() { return null; }
}
