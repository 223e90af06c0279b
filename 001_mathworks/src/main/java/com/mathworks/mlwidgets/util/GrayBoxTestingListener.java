/*
 * Logs event payloads, each an array of objects, and lets a caller check later whether a matching
 * payload was logged. record sends the data to utrecord on the MATLAB thread, either at once or
 * deferred with whenMatlabIdle. utrecord unwraps one-element MATLAB arrays into boxed scalars and
 * appends the result to the list. isRecorded scans that list element by element, using arrayEquals
 * for array values. reset, isRecorded and utrecord are synchronized on the listener, which guards
 * the shared list.
 */
package com.mathworks.mlwidgets.util;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.jmi.types.MLArrayRef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.List;

/**
 * This class is a dedicated listener used for GrayBoxTesting. It records every
 * event it is notified of in a list. The isRecorded method allows you to test if 
 * a specific event has been received by searching through the list of received
 * events for the event you are trying to find.
 */
class GrayBoxTestingListener implements EventListener {
    private volatile List<Object[]> fLoggedEvents = new ArrayList<Object[]>();

    /**
     * Resets the internal data structure of recorded events.
     */
    public synchronized void reset() {
        fLoggedEvents.clear();
    }

    // Equality checking for arrays of data. Basically assume numbers and strings as
    // arrays for now.
    public synchronized boolean isRecorded(Object[] eventData) {
        if (fLoggedEvents == null) return false;
        for (Object[] recordedEvent : fLoggedEvents) {
            // Only logged events of the same length as the query can match. A null on either side
            // counts as a mismatch, so a query {null} does not match even a logged {null}.
            if (recordedEvent.length == eventData.length) {
                boolean allMatch = true;
                for (int i=0; i<recordedEvent.length; i++) {
                    if (recordedEvent[i] == null || eventData[i] == null) {
                        allMatch = false;
                        break;
                    } else if (recordedEvent[i].getClass().isArray() && eventData[i].getClass().isArray()) {
                        if (!arrayEquals(recordedEvent[i], eventData[i])) {
                            allMatch = false;
                            break;
                        }
                    } else if (!recordedEvent[i].equals(eventData[i])) {
                        allMatch = false;
                        break;
                    }
                }
                if (allMatch) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both values must be arrays of the same primitive type, or both Object arrays, which are
     * compared deeply. A mixed pair such as double[] and int[] returns false.
     */
    private static boolean arrayEquals(Object obj1, Object obj2) {
        if (obj1 instanceof double[] && obj2 instanceof double[]) {
            return Arrays.equals((double[])obj1, (double[]) obj2);
        } else if (obj1 instanceof int[] && obj2 instanceof int[]) {
            return Arrays.equals((int[])obj1, (int[]) obj2);
        } else if (obj1 instanceof byte[] && obj2 instanceof byte[]) {
            return Arrays.equals((byte[])obj1, (byte[]) obj2);
        } else if (obj1 instanceof float[] && obj2 instanceof float[]) {
            return Arrays.equals((float[])obj1, (float[]) obj2);
        } else if (obj1 instanceof char[] && obj2 instanceof char[]) {
            return Arrays.equals((char[])obj1, (char[]) obj2);
        } else if (obj1 instanceof short[] && obj2 instanceof short[]) {
            return Arrays.equals((short[])obj1, (short[]) obj2);
        } else if (obj1 instanceof long[] && obj2 instanceof long[]) {
            return Arrays.equals((long[])obj1, (long[]) obj2);
        } else if (obj1 instanceof Object[] && obj2 instanceof Object[]) {
            return Arrays.deepEquals((Object[])obj1, (Object[]) obj2);
        }
        return false;
    }

    public void record(final Object[] eventData) {        
        // Off the MATLAB thread the event is stored only when MATLAB is idle, so an isRecorded
        // call made right after record may not see it yet.
        if (MatlabEventQueue.isMatlabThread()) {
            utrecord(eventData);
        } else {
            // record later on the MATLAB thread instead of the calling thread
            Matlab.whenMatlabIdle(new Runnable() {
                public void run() {
                    utrecord(eventData);
                }
            });
        }
    }

    private synchronized void utrecord(Object[] eventData) {
        // A separate array holds the converted values, so the caller's array is left unchanged.
        Object[] converted = new Object[eventData.length];
        for (int i=0; i<eventData.length; i++) {
            // A one-element array becomes its boxed scalar: double[]{2.5} becomes Double 2.5, so a
            // query can pass a plain 2.5. Longer arrays are stored as they are and are matched
            // later through arrayEquals.
            if (eventData[i] instanceof MLArrayRef) {
                // If getData throws, the element is stored as its toString text instead.
                try {
                    Object mlObj = ((MLArrayRef)eventData[i]).getData();
                    if (mlObj instanceof double[] && ((double[])mlObj).length==1) {
                        converted[i] = ((double[])mlObj)[0];
                    } else if (mlObj instanceof byte[] && ((byte[])mlObj).length==1) {
                        converted[i] = ((byte[])mlObj)[0];
                    } else if (mlObj instanceof int[] && ((int[])mlObj).length==1) {
                        converted[i] = ((int[])mlObj)[0];
                    } else if (mlObj instanceof char[] && ((char[])mlObj).length==1) {
                        converted[i] = ((char[])mlObj)[0];
                    } else if (mlObj instanceof float[] && ((float[])mlObj).length==1) {
                        converted[i] = ((float[])mlObj)[0];
                    } else if (mlObj instanceof short[] && ((short[])mlObj).length==1) {
                        converted[i] = ((short[])mlObj)[0];
                    } else if (mlObj instanceof long[] && ((long[])mlObj).length==1) {
                        converted[i] = ((long[])mlObj)[0];
                    } else {
                        converted[i] = mlObj;
                    }
                } catch (Exception e) {
                    // last resort, just treat it as a string.
                    converted[i] = eventData[i].toString();
                }
            } else {
                // Non-MLArrayRef values are stored by reference, so a passed array that is changed
                // later also changes what this log holds.
                converted[i] = eventData[i];
            }
        }

        // Events are appended in arrival order, and duplicates are kept.
        fLoggedEvents.add(converted);
    }
}
