// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** The elements of a source that pass a predicate, tested only as the iteration reaches them. */
public class LazyFilter<T> implements ExtendedIterable<T> {
    private final Iterable<T> fSource;
    private final Predicate<T> fPredicate;

    public LazyFilter(Iterable<T> source, Predicate<T> predicate) {
        fSource = source;
        fPredicate = predicate;
    }

    public Iterator<T> iterator() {
        final Iterator<T> source = fSource.iterator();
        return new Iterator<T>() {
            private T fNext;
            private boolean fHasNext;

            public boolean hasNext() {
                while (!fHasNext && source.hasNext()) {
                    T candidate = source.next();
                    if (fPredicate.accept(candidate)) {
                        fNext = candidate;
                        fHasNext = true;
                    }
                }
                return fHasNext;
            }

            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                fHasNext = false;
                return fNext;
            }
        };
    }
}
