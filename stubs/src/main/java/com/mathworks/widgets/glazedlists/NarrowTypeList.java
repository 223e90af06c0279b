// Stand-in for the platform's Glazed Lists helpers (com.mathworks.widgets.glazedlists): a list that shows its source's elements as a narrower type.
package com.mathworks.widgets.glazedlists;

public class NarrowTypeList<T> extends ca.odell.glazedlists.TransformedList<Object, T> {
    public NarrowTypeList() { this(new ca.odell.glazedlists.BasicEventList<Object>()); }

    @SuppressWarnings("unchecked")
    public NarrowTypeList(ca.odell.glazedlists.EventList source) {
        super(source);
        source.addListEventListener(this);
    }

    protected boolean isWritable() { return false; }

    @SuppressWarnings("unchecked")
    public void listChanged(ca.odell.glazedlists.event.ListEvent<Object> event) { updates.forwardEvent((ca.odell.glazedlists.event.ListEvent) event); }
}
