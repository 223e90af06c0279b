/*
 * One-method callback contract: implementations receive an ExplorerTreeMenuContext and return
 * nothing.
 */
package com.mathworks.mlwidgets.explorertree;

public interface ContextMenuContributor {
    void contribute(ExplorerTreeMenuContext context);
}
