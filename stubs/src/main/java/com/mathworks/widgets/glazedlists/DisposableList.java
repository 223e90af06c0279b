// Stand-in for the platform's Glazed Lists helpers (com.mathworks.widgets.glazedlists): a list view over a source list that can be disposed with the lists it owns.
package com.mathworks.widgets.glazedlists;

public class DisposableList<T> extends ca.odell.glazedlists.TransformedList<T, T> {
    private final java.util.List<ca.odell.glazedlists.EventList<?>> fOwned = new java.util.ArrayList<>();

    public DisposableList() { this(new ca.odell.glazedlists.BasicEventList<T>()); }

    @SuppressWarnings("unchecked")
    public DisposableList(ca.odell.glazedlists.EventList source, Object... owned) {
        super(source);
        source.addListEventListener(this);
        for (Object o : owned) if (o instanceof ca.odell.glazedlists.EventList) fOwned.add((ca.odell.glazedlists.EventList<?>) o);
    }

    protected boolean isWritable() { return true; }

    public void listChanged(ca.odell.glazedlists.event.ListEvent<T> event) { updates.forwardEvent(event); }

    public void dispose() {
        super.dispose();
        for (ca.odell.glazedlists.EventList<?> l : fOwned) if (l instanceof ca.odell.glazedlists.TransformedList) ((ca.odell.glazedlists.TransformedList<?, ?>) l).dispose();
    }
}
