// Stand-in for the platform's glazedlists classes (com.mathworks.widgets.glazedlists), written from their callers.
package com.mathworks.widgets.glazedlists;

/** A source list looked up by key: each element's key is what the converter makes of it (T0 key, T1 element). */
public class MappedEventList<T0, T1> {
    private final ca.odell.glazedlists.EventList<T1> fSource;
    private final com.mathworks.util.Converter<T1, T0> fConverter;

    public MappedEventList() { this(new ca.odell.glazedlists.BasicEventList<T1>(), null); }

    @SuppressWarnings("unchecked")
    public MappedEventList(ca.odell.glazedlists.ObservableElementList source, com.mathworks.util.Converter converter) {
        this((ca.odell.glazedlists.EventList<T1>) source, (com.mathworks.util.Converter<T1, T0>) converter);
    }

    private MappedEventList(ca.odell.glazedlists.EventList<T1> source, com.mathworks.util.Converter<T1, T0> converter) {
        fSource = source;
        fConverter = converter;
    }

    /** A live view of the elements whose key equals file; the caller disposes it. */
    public com.mathworks.widgets.glazedlists.DisposableList get(java.io.File file) {
        final Object key = file;
        ca.odell.glazedlists.FilterList<T1> view = new ca.odell.glazedlists.FilterList<T1>(fSource, new ca.odell.glazedlists.matchers.Matcher<T1>() {
            public boolean matches(T1 item) {
                Object k = fConverter == null ? item : fConverter.convert(item);
                return k == null ? key == null : k.equals(key);
            }
        });
        return new com.mathworks.widgets.glazedlists.DisposableList<T1>(view, view);
    }
}
