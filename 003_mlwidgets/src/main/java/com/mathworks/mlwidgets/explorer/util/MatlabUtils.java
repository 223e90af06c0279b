package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.jmi.Matlab;

public final class MatlabUtils {
  /* All command requests are sent to the same thread context. */
  private static MatlabThreadContext sThreadContext = new MatlabThreadContext();

  /* Shared handle for direct access to MATLAB. */
  private static Matlab sMatlab = new Matlab();

  private MatlabUtils() {
    // This is a static-only class which cannot be instantiated.
  }

  /**
   * This is a blocking call and must not be made from the MATLAB thread.
   *
   * @throws IllegalStateException wrapping any exception raised while evaluating, or if called on
   *                               the MATLAB thread.
   */
  public static Object fevalAndWait(String command, int returnValueCount, Object... args) {
    // Checked exceptions and the MATLAB-thread check both come out as IllegalStateException.
    try {
      return sThreadContext.fevalAndWait(command, args, returnValueCount);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The same Matlab instance is shared by all callers.
   */
  public static Matlab getMatlab() {
    return sMatlab;
  }
}
