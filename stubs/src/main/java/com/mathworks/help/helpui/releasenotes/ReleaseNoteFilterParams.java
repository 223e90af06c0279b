// Stand-in for the platform's com.mathworks.help.helpui.releasenotes class ReleaseNoteFilterParams, written from its callers.
package com.mathworks.help.helpui.releasenotes;

public class ReleaseNoteFilterParams {
    public ReleaseNoteFilterParams() {}
    public ReleaseNoteFilterParams(com.mathworks.helpsearch.product.DocumentationSet a0) {}
    public com.mathworks.help.helpui.releasenotes.ReleaseNoteFilter getFilter(com.mathworks.help.helpui.DocConfig<com.mathworks.html.WebUrl> a0) { return new com.mathworks.help.helpui.releasenotes.ReleaseNoteFilter(); }
    public java.lang.String getTextFilter() { return null; }
    public com.mathworks.helpsearch.releasenotes.json.GroupedReleaseNotesJsonEntity createJsonEntity(com.mathworks.helpsearch.releasenotes.ReleaseNoteResults a0, java.lang.Object a1) { return new com.mathworks.helpsearch.releasenotes.json.GroupedReleaseNotesJsonEntity(); }
}
