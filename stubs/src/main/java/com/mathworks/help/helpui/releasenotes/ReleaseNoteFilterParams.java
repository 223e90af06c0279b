// Stand-in for the platform's com.mathworks.help.helpui.releasenotes class ReleaseNoteFilterParams, written from its callers.
package com.mathworks.help.helpui.releasenotes;

public class ReleaseNoteFilterParams {
    public ReleaseNoteFilterParams() {}
    public ReleaseNoteFilterParams(com.mathworks.helpsearch.product.DocumentationSet docSet) {}
    public com.mathworks.help.helpui.releasenotes.ReleaseNoteFilter getFilter(com.mathworks.help.helpui.DocConfig<com.mathworks.html.WebUrl> docConfig) { return new com.mathworks.help.helpui.releasenotes.ReleaseNoteFilter(); }
    public java.lang.String getTextFilter() { return null; }
    public com.mathworks.helpsearch.releasenotes.json.GroupedReleaseNotesJsonEntity createJsonEntity(com.mathworks.helpsearch.releasenotes.ReleaseNoteResults results, java.lang.Object highlightExpandList) { return new com.mathworks.helpsearch.releasenotes.json.GroupedReleaseNotesJsonEntity(); }
}
