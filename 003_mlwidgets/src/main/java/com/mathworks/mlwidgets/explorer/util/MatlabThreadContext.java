package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;

import java.util.concurrent.CountDownLatch;

/**
 * Runs MATLAB commands from threads other than the MATLAB thread. Each command is queued on MATLAB
 * and the calling thread blocks until the command has completed.
 */
public final class MatlabThreadContext {
  /* The type of command to be executed */
  private enum OperationType {
    EVAL, FEVAL, EVAL_CONSOLE_OUTPUT, FEVAL_CONSOLE_OUTPUT
  }

  /* An operation is a command that will be used to produce a queued call on MATLAB. */
  private static final class Operation {
    private final OperationType fType;
    private final String fCommand;
    private final Object[] fArgs;

    /* Metadata for the response */
    private final int fReturnValueCount;
    private final CountDownLatch fLatch;

    /* Return value support */
    private Object fResult;
    private Exception fException;

    Operation(OperationType type, String command, Object[] args, int returnValueCount) {
      fType = type;
      fCommand = command;
      // Arguments are cloned so later changes to the caller's array cannot affect the queued call.
      fArgs = args.clone();
      fReturnValueCount = returnValueCount;
      fLatch = new CountDownLatch(1);
    }

    /**
     * Blocks until finish() runs; an interruption is rethrown as IllegalStateException.
     */
    Object getResultOrThrowException() throws Exception {
      try {
        fLatch.await();
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }

      // Any stored exception is rethrown in place of a result. Nothing in this class ever stores
      // one, so the value from the completion observer is returned.
      if (fException != null)
        throw fException;

      return fResult;
    }

    OperationType getType() {
      return fType;
    }

    String getCommand() {
      return fCommand;
    }

    Object[] getArgs() {
      return fArgs.clone();
    }

    int getReturnValueCount() {
      return fReturnValueCount;
    }

    void setResult(Object result) {
      this.fResult = result;
    }

    void setException(Exception e) {
      this.fException = e;
    }

    void finish() {
      fLatch.countDown();
    }
  }

  private final Matlab fMatlab;

  public MatlabThreadContext() {
    fMatlab = new Matlab();
  }

  public Object fevalAndWait(String command, Object[] args, int returnCount) throws Exception {
    Operation operation = new Operation(OperationType.FEVAL, command, args, returnCount);
    return waitFor(operation);
  }

  private Object waitFor(Operation operation) throws Exception {
    runFromNonMatlabThread(operation);
    return operation.getResultOrThrowException();
  }

  /**
   * Queues the operation on MATLAB and blocks until it has completed. Must not be called on the
   * MATLAB thread.
   */
  private void runFromNonMatlabThread(final Operation operation) {
    // Waiting on the MATLAB thread for a command queued on that same thread would never finish.
    if (NativeMatlab.nativeIsMatlabThread())
      throw new IllegalStateException(
          "runOnMatlabThread cannot be called on the MATLAB thread");

    // The finally block releases any thread waiting on the operation even if queuing throws, so
    // getResultOrThrowException cannot block forever after a failure here.
    try {
      final Object[] result = new Object[1];
      final CountDownLatch latch = new CountDownLatch(1);

      CompletionObserver observer = new CompletionObserver() {
        @Override
        public void completed(int id, Object value) {
          // The one-element array lets the anonymous observer hand its value back; the latch makes
          // that write visible after await returns.
          result[0] = value;
          latch.countDown();
        }
      };

      if (operation.getType() == OperationType.EVAL) {
        fMatlab.eval(operation.getCommand(), observer);
      } else if (operation.getType() == OperationType.FEVAL) {
        fMatlab.feval(operation.getCommand(), operation.getArgs(), operation.getReturnValueCount(),
            observer);
      } else if (operation.getType() == OperationType.EVAL_CONSOLE_OUTPUT) {
        fMatlab.evalConsoleOutput(operation.getCommand(), observer);
      } else if (operation.getType() == OperationType.FEVAL_CONSOLE_OUTPUT) {
        fMatlab.fevalConsoleOutput(operation.getCommand(), operation.getArgs(),
            operation.getReturnValueCount(), observer);
      } else {
        // Reached only if a new OperationType is added without a branch here.
        throw new IllegalStateException("runOnNonMatlabThread does not handle "
            + operation.getType());
      }

      // Wait for the command to complete, using the completion observer to know
      // when this has happened
      try {
        latch.await();
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }

      operation.setResult(result[0]);
    } finally {
      operation.finish();
    }
  }

}
