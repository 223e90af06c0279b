// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

/** Wrappers that filter or convert what an AsyncReceiver receives. */
public final class AsyncReceiverUtils {
    private AsyncReceiverUtils() {
    }

    /** Passes on only the items that the predicate accepts. */
    public static <T> AsyncReceiver<T> filter(final AsyncReceiver<T> receiver, final Predicate<T> predicate) {
        return new AsyncReceiver<T>() {
            public boolean receive(T item) {
                return !predicate.accept(item) || receiver.receive(item);
            }

            public void finished() {
                receiver.finished();
            }
        };
    }

    /** Passes on each item converted. */
    public static <S, T> AsyncReceiver<S> convert(final AsyncReceiver<T> receiver, final Converter<S, T> converter) {
        return new AsyncReceiver<S>() {
            public boolean receive(S item) {
                return receiver.receive(converter.convert(item));
            }

            public void finished() {
                receiver.finished();
            }
        };
    }
}
