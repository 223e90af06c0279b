// Stand-in for the platform's NativeUtil (com.mathworks.util), written from its callers.
package com.mathworks.util;

public class NativeUtil {

    /** The character encoding of the program (the JVM's default). */
    public static String getMatlabCharEncoding() {
        return java.nio.charset.Charset.defaultCharset().name();
    }

    public static int getNumberOfProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The most computational threads allowed: the number of processors. */
    public static int getMaximumComputationalThreadCount() {
        return getNumberOfProcessors();
    }

    private static int sThreads = -1;

    /** The computational thread count set for this session (the number of processors until set). */
    public static synchronized int getComputationalThreadCount() {
        return sThreads > 0 ? sThreads : getNumberOfProcessors();
    }

    public static synchronized void setComputationalThreadCount(int n) {
        sThreads = Math.max(1, Math.min(n, getMaximumComputationalThreadCount()));
    }
}
