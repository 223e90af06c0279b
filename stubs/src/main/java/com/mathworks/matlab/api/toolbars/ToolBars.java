// Stand-in for the platform's tool bar API (com.mathworks.matlab.api.toolbars): the tool bars of a tool, each built by a builder.
package com.mathworks.matlab.api.toolbars;

public class ToolBars<T> {
    private final java.util.Map<ToolBarID, ToolBarBuilder<T>> fBuilders = new java.util.LinkedHashMap<ToolBarID, ToolBarBuilder<T>>();
    public java.util.Collection<ToolBarID> getToolBarIDs() { return fBuilders.keySet(); }
    public ToolBarBuilder<T> getBuilder(ToolBarID id) { return fBuilders.get(id); }
    public void addNewToolBar(ToolBarID id, ToolBarBuilder<T> builder) { fBuilders.put(id, builder); }
}
