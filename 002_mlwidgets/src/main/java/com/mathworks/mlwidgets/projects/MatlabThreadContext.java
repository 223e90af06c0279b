package com.mathworks.mlwidgets.projects;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.util.TriggerRunnable;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * Lets code on a background thread run MATLAB evaluations synchronously.
 * <p>
 * <code>runWithDirectMatlabAccess</code> is called on the MATLAB thread. It
 * hands the runnable to an invoker and, until the runnable has completed,
 * runs on the MATLAB thread every operation queued by
 * <code>evalAndWait</code> or <code>fevalAndWait</code>. Those methods block
 * the calling thread until the operation has finished. Outside of
 * <code>runWithDirectMatlabAccess</code>, operations are sent to MATLAB
 * asynchronously and the caller waits for their completion.
 */
class MatlabThreadContext {
	private static enum OperationType { EVAL, FEVAL };
	private final Queue<Operation> fQueue;
	private final Matlab fMatlab;
	private boolean fOwnsMatlabThread;

	public MatlabThreadContext() {
		fQueue = new LinkedList<Operation>();
		fMatlab = new Matlab();
	}

	public static interface Invoker {
		void invoke(Runnable runnable);
	}

	/**
	 * @return An invoker that runs each runnable on a new thread.
	 */
	public static Invoker getDedicatedInvoker() {
		return new Invoker() {
			public void invoke(Runnable runnable) {
				new Thread(runnable).start();
			}
		};
	}

	/**
	 * @return An invoker that runs each runnable on the AWT event thread via
	 *         the SwingUtilities invokeLater method.
	 */
	public static Invoker getAwtEventThreadInvoker() {
		return new Invoker() {
			public void invoke(Runnable runnable) {
				SwingUtilities.invokeLater(runnable);
			}
		};
	}

	/**
	 * This method does not return until the given TriggerRunnable is complete.
	 * 
	 * @param invoker The mechanism used to start the runnable.
	 * @param runnable The runnable to run.
	 */
	public void runWithDirectMatlabAccess(Invoker invoker, TriggerRunnable runnable) {
		if (!NativeMatlab.nativeIsMatlabThread()) {
			throw new IllegalStateException("This method must be called from the MATLAB thread.");
		}
		// While this flag is set, evalAndWait and fevalAndWait queue work for this loop instead of
		// sending it to MATLAB asynchronously.
		fOwnsMatlabThread = true;
		invoker.invoke(runnable);
		try {
			// Polls every 50 ms. Between polls the queue is emptied on the MATLAB thread, so a
			// background caller blocked on an operation is released within about one poll.
			while (!runnable.await(50, TimeUnit.MILLISECONDS)) {
				Operation task;
				while ((task = dequeue()) != null) {
					runOnMatlabThread(task);
				}
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		} finally {
			// Operations queued after the runnable finishes are never drained here, because the
			// loop exits once await succeeds.
			fOwnsMatlabThread = false;
		}
	}

	public void evalAndWait(String command) throws Exception {
		waitFor(new Operation(OperationType.EVAL, command, 0));
	}

	public Object evalAndWait(String command, int returnValueCount) throws Exception {
		return waitFor(new Operation(OperationType.EVAL, command, returnValueCount));
	}

	public Object fevalAndWait(String functionName, Object[] args, int returnValueCount) throws Exception {
		return waitFor(new Operation(OperationType.FEVAL, functionName, args, returnValueCount));
	}

	private Object waitFor(Operation operation) throws Exception {
		if (fOwnsMatlabThread) {
			// Queued work runs only on the MATLAB thread inside the loop, so waiting for it from
			// the MATLAB or event thread would deadlock.
			if (NativeMatlab.nativeIsMatlabThread() || SwingUtilities.isEventDispatchThread()) {
				throw new IllegalStateException("This method is intended to be called on a background thread, so as not to lock up MATLAB or the UI.");
			}
			enqueue(operation);
		} else {
			runFromNonMatlabThread(operation);
		}
		// Blocks until finish is called, and rethrows any exception stored by the MATLAB-thread
		// run.
		return operation.getResultOrThrowException();
	}

	private void enqueue(Operation task) {
		synchronized (fQueue) {
			fQueue.offer(task);
		}
	}

	private Operation dequeue() {
		synchronized (fQueue) {
			if (!fQueue.isEmpty()) {
				return fQueue.poll();
			}
		}
		return null;
	}

	/**
	 * Assumes that we should only be here if we already have control of the
	 * MATLAB Main thread.
	 * 
	 * @param task The operation to run on the MATLAB thread (queued from a background thread).
	 */
	private void runOnMatlabThread(Operation task) {
		if (!NativeMatlab.nativeIsMatlabThread()) {
			throw new IllegalStateException("runOnMatlabThread was called on " + Thread.currentThread() + " rather than the MATLAB thread");
		}
		try {
			if (task.getType() == OperationType.EVAL) {
				task.setResult(Matlab.mtEval(task.getCommand(), task.getReturnValueCount()));
			} else if (task.getType() == OperationType.FEVAL) {
				task.setResult(Matlab.mtFeval(task.getCommand(), task.getArgs(), task.getReturnValueCount()));
			} else {
				throw new IllegalStateException("runOnMatlabThread does not handle " + task.getType());
			}
		} catch (Exception e) {
			task.setException(e);
		} finally {
			// finish always runs, even after a failure, so a waiting caller is never left blocked.
			task.finish();
		}
	}

	private void runFromNonMatlabThread(Operation task) {
		if (NativeMatlab.nativeIsMatlabThread()) {
			throw new IllegalStateException("runOnMatlabThread cannot be called on the MATLAB thread");
		}
		try {
			final Object[] result = new Object[1];
	
			// We'll need a way to wait for the eval to complete
			final CountDownLatch latch = new CountDownLatch(1);
			// The error code passed to completed is ignored; only the return value is stored.
			CompletionObserver observer = new CompletionObserver() {
				public void completed(int error, Object returnValue) {
					result[0] = returnValue;
					latch.countDown();
				}
			};
	
			if (task.getType() == OperationType.EVAL) {
				fMatlab.eval(task.getCommand(), observer);
			} else if (task.getType() == OperationType.FEVAL) {
				fMatlab.feval(task.getCommand(), task.getArgs(), task.getReturnValueCount(),  observer);
			} else {
				throw new IllegalStateException("runOnNonMatlabThread does not handle " + task.getType());
			}
	
			// Wait until the observer reports completion.
			try {
				// Blocks the calling thread until MATLAB reports completion; this must not be the
				// MATLAB thread, or the eval could never run.
				latch.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
	
			// At this point, the eval has definitely run.
			task.setResult(result[0]);
		} finally {
			task.finish();
		}
	}

	private static final class Operation {
		private final OperationType fType;
		private final String fCommand;
		private final Object[] fArgs;
		private final int fReturnValueCount;
		private final CountDownLatch fLatch;
		private Object fResult;
		private Exception fException;

		Operation(OperationType type, String command, int returnValueCount) {
			this(type, command, null, returnValueCount);
		}

		Operation(OperationType type, String command, Object[] args, int returnValueCount) {
			fType = type;
			fCommand = command;
			fArgs = args;
			fReturnValueCount = returnValueCount;
			fLatch = new CountDownLatch(1);
		}

		/**
		 * Waits on the operation's own latch, which is counted down exactly once by finish.
		 */
		Object getResultOrThrowException() throws Exception {
			try {
				fLatch.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			if (fException != null) {
				throw fException;
			}
			return fResult;
		}

		OperationType getType() {
			return fType;
		}

		String getCommand() {
			return fCommand;
		}

		Object[] getArgs() {
			return fArgs;
		}

		int getReturnValueCount() {
			return fReturnValueCount;
		}

		void setResult(Object result) {
			fResult = result;
		}

		void setException(Exception e) {
			fException = e;
		}

		void finish() {
			fLatch.countDown();
		}
	}

	public interface Task {
		void run(MatlabThreadContext context);
	}
}
