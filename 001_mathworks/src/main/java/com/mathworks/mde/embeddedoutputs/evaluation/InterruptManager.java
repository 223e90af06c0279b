package com.mathworks.mde.embeddedoutputs.evaluation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

/**
 * Keeps track of the futures that may be interrupted and of the request ids
 * that have been interrupted.
 *
 * The futures are held in a ConcurrentHashMap<String, List<Future<Object>>>
 * so that the keys are thread-safe across reads and writes.
 * The value is a standard list of future objects that may later be cancelled.
 *
 * InterruptedRequestIds:
 *     This represents all of the request ids that have been "interrupted".
 *     It is a CopyOnWriteArrayList so that it is thread-safe and reads
 *     don't lock.
 */
public class InterruptManager {
    /**
     * Guards removal and cancellation so that two interrupts of the same document do not race over
     * one list.
     */
    private static final Object sInterruptLock = new Object();

    public static Object getInterruptLock() {
        return sInterruptLock;
    }



    private static final Map<String, List<Future<Object>>> FUTURE_RESULT_CONCURRENT_HASH_MAP = new ConcurrentHashMap<>();
    private static final List<String> INTERRUPTED_REQUEST_IDS = new CopyOnWriteArrayList<>();

    private InterruptManager() {

    }

    public static void addInterruptibleFuture(String requestId, Future<Object> future) {
        // This check-then-put is not atomic, and the ArrayList values are not synchronized.
        // Concurrent adds for one id can lose a list or an entry.
        if(!FUTURE_RESULT_CONCURRENT_HASH_MAP.containsKey(requestId)) {
            FUTURE_RESULT_CONCURRENT_HASH_MAP.put(requestId, new ArrayList<>());
        }
        FUTURE_RESULT_CONCURRENT_HASH_MAP.get(requestId).add(future);
    }

    public static void removeInterruptibleFuture(String requestId, Future<Object> future) {
        if(!FUTURE_RESULT_CONCURRENT_HASH_MAP.containsKey(requestId)) {
            return;
        }

        if(FUTURE_RESULT_CONCURRENT_HASH_MAP.get(requestId).contains(future)) {
            FUTURE_RESULT_CONCURRENT_HASH_MAP.get(requestId).remove(future);
        }
    }

    /**
     * Marks the request id as interrupted and then cancels the futures
     * stored for the document.
     */
    public static void interrupt(String documentId, String requestId) {
        // The check keeps the id from being listed twice. Remove deletes only one occurrence, so a
        // duplicate would leave the id still marked.
        if(!isRequestInterrupted(requestId)) { // Prevents against this being added twice.
            addInterruptedRequestId(requestId);
        }
        interrupt(documentId);
    }

    /**
     * Removes and cancels the futures stored for the document. Cancelling a
     * future doesn't guarantee that the underlying process has stopped.
     */
    public static void interrupt(String documentId) {
        synchronized (getInterruptLock()) {
            // The futures are keyed by the id passed to addInterruptibleFuture. Here they are
            // looked up by document id, so callers must register them under that same id.
            if (FUTURE_RESULT_CONCURRENT_HASH_MAP.containsKey(documentId)) {
                // Remove the futures from the HashMap, we don't need them anymore
                final List<Future<Object>> futureList = FUTURE_RESULT_CONCURRENT_HASH_MAP.remove(documentId);
                for (Future<Object> future : futureList) {
                    // Passing true also interrupts a running task; a future that has already
                    // finished is left unchanged.
                    future.cancel(true); // Cancel the future
                }
            }
        }
    }

    public static void addInterruptedRequestId(String requestId) {
        INTERRUPTED_REQUEST_IDS.add(requestId);
    }

    public static void removeInterruptedRequestId(String requestId) {
        if(isRequestInterrupted(requestId)) {
            INTERRUPTED_REQUEST_IDS.remove(requestId);
        }
    }

    public static boolean isRequestInterrupted(String requestId) {
        return INTERRUPTED_REQUEST_IDS.contains(requestId);
    }

}
