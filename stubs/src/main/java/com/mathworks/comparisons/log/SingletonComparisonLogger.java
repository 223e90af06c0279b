// Stand-in for the comparison framework's comparison log (com.mathworks.comparisons.log), written from its callers.
package com.mathworks.comparisons.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Logs the comparison's errors through java.util.logging. */
public class SingletonComparisonLogger {
    private static final SingletonComparisonLogger INSTANCE = new SingletonComparisonLogger();
    private final Logger logger = Logger.getLogger("com.mathworks.comparisons");

    public static SingletonComparisonLogger getInstance() { return INSTANCE; }

    public void log(Level level, Throwable throwable) {
        logger.log(level, String.valueOf(throwable.getMessage()), throwable);
    }
}
