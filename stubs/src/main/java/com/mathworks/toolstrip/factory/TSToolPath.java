// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.factory;

/** The path of a tool: tab, section, then the tool and the tool set it comes from. */
public class TSToolPath {
    private final String fTabName, fSectionName, fToolName, fToolSetName;
    private final boolean fLabelVisible;

    public TSToolPath(String tabName, String sectionName) { this(tabName, sectionName, null, null, true); }

    private TSToolPath(String tab, String section, String tool, String toolSet, boolean labelVisible) {
        fTabName = tab; fSectionName = section; fToolName = tool; fToolSetName = toolSet; fLabelVisible = labelVisible;
    }

    public TSToolPath appendTool(String toolName, String toolSetName) { return appendTool(toolName, toolSetName, true); }
    public TSToolPath appendTool(String toolName, String toolSetName, boolean labelVisible) {
        return new TSToolPath(fTabName, fSectionName, toolName, toolSetName, labelVisible);
    }

    public String getTabName() { return fTabName; }
    public String getSectionName() { return fSectionName; }
    public String getToolName() { return fToolName; }
    public String getToolSetName() { return fToolSetName; }
    public boolean isLabelVisible() { return fLabelVisible; }

    public boolean equals(Object o) {
        if (!(o instanceof TSToolPath)) return false;
        TSToolPath p = (TSToolPath) o;
        return java.util.Objects.equals(fToolName, p.fToolName) && java.util.Objects.equals(fToolSetName, p.fToolSetName)
            && java.util.Objects.equals(fTabName, p.fTabName) && java.util.Objects.equals(fSectionName, p.fSectionName);
    }

    public int hashCode() { return java.util.Objects.hash(fTabName, fSectionName, fToolName, fToolSetName); }
    public String toString() { return fTabName + "/" + fSectionName + "/" + fToolSetName + ":" + fToolName; }
}
