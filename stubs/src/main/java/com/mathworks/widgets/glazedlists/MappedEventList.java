// Stand-in for the platform's glazedlists classes (com.mathworks.widgets.glazedlists), written from their callers.
package com.mathworks.widgets.glazedlists;

public class MappedEventList<T0, T1> {
    public MappedEventList() { }
    public MappedEventList(ca.odell.glazedlists.ObservableElementList a0, com.mathworks.util.Converter a1) { }
    public com.mathworks.widgets.glazedlists.DisposableList get(java.io.File a0) { return null; }
}
