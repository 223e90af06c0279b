// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components.gallery.model;

import javax.swing.Icon;

/** A named group of gallery items. */
public class Category {
    private final String fName;
    private String fLabel;
    private Icon fIcon;
    private ActionsProvider fActionsProvider;

    public Category(String name, String label) { fName = name; fLabel = label; }
    public Category(String name, String label, Icon icon) { this(name, label); fIcon = icon; }

    public String getName() { return fName; }
    public String getLabel() { return fLabel != null ? fLabel : fName; }
    public void setLabel(String label) { fLabel = label; }
    public Icon getIcon() { return fIcon; }
    public void setIcon(Icon icon) { fIcon = icon; }
    public void setActionsProvider(ActionsProvider p) { fActionsProvider = p; }
    public ActionsProvider getActionsProvider() { return fActionsProvider; }
    public String toString() { return getLabel(); }

    private com.mathworks.toolstrip.factory.TSToolPath fToolPath;

    /** Where the category's tool is in the toolstrip. */
    public com.mathworks.toolstrip.factory.TSToolPath getToolPath() {
        return fToolPath;
    }

    public void setToolPath(com.mathworks.toolstrip.factory.TSToolPath path) {
        fToolPath = path;
    }
}
