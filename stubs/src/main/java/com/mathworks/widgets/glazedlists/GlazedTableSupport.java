// Stand-in for the platform's glazedlists classes (com.mathworks.widgets.glazedlists), written from their callers.
package com.mathworks.widgets.glazedlists;

public class GlazedTableSupport {
    public static com.mathworks.widgets.glazedlists.GlazedTableSupport install(java.lang.Object a0, ca.odell.glazedlists.TreeList a1, java.lang.Object a2) { return null; }
    public void uninstall() {  }
}
