package com.mathworks.mlwidgets.help;

/**
 * Visits the items of a help tree.
 */
public interface HelpTreeItemVisitor {

    /**
     * Demo items are the only type this visitor has a method for.
     */
    public void visit(DemoTreeItem inItem);
}
