// Stand-in for the platform's com.mathworks.helpsearch.releasenotes.json class GroupedReleaseNotesJsonEntity, written from its callers.
package com.mathworks.helpsearch.releasenotes.json;

public class GroupedReleaseNotesJsonEntity {
    public void addFilterObject(java.lang.Object filterParams) {}
}
