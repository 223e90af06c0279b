package com.mathworks.mlwidgets.prefs;

/**
 * Constants used by the Java memory preferences.
 */
abstract class MemoryConstants {
    /** The minimum size of Java heap size allowed = 128(MB) */
    static int HEAP_MIN = 128;

    /** Zero until it is set from the system's physical memory size (in MB).
     */
    static int HEAP_MAX = 0;

    /** The amount that Heap size should be incremented/decremented in Memory Spinner panel*/
    static int INCR = 16;
}
