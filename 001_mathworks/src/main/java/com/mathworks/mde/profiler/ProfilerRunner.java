/*
 * Listens on a message-service channel for command strings, runs each one in MATLAB, and publishes
 * replies on two other channels. Each request moves to the Swing event thread and goes to
 * MLExecuteServices. A ";" eval then runs on the JMI thread, and its completion is the signal that
 * the request is done. The class is a lazily created singleton. Creating it subscribes to
 * requests, and a global "shutdown" event unsubscribes it through dispose.
 */
package com.mathworks.mde.profiler;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.cmdwin.CmdWinExecuteServices;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MatlabExecutionErrorHandler;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.util.Disposable;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.io.StringWriter;

import javax.swing.SwingUtilities;

/**
 * Evaluates code from the profiler in-scope in a synchronized manner.
 */
public class ProfilerRunner implements Disposable {

  private final MessageService fMessageService = MessageServiceFactory.getMessageService();
  private final Matlab fMatlab = new Matlab();
  private final CmdWinExecuteServices fCmdWinExecuteServices = new CmdWinExecuteServices();
  
  /**
   * Channel names shared with the other side: requests arrive on the first, and replies are
   * published on the other two.
   */
  private static final String PROFILER_EVAL_REQUEST = "/profiler/eval/request";
  private static final String PROFILER_EVAL_RESPONSE = "/profiler/eval/response";
  private static final String PROFILER_ERROR_RESPONSE = "/profiler/eval/error";

  private Subscriber fSubscriber = new Subscriber() {
    @Override
    public void handle(final Message message) {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          // The message payload must be a String command, because it is cast without a check.
          MLExecuteServices.executeCommand((String) message.getData(), new MatlabExecutionErrorHandler() {
            @Override 
            public void handleError(final MvmException e) {
              // When the command fails, MATLAB prints the last exception's report into sw, and
              // that text is published only after this eval finishes. The surrounding try/end
              // stops a failure of the report itself from raising.
              final StringWriter sw = new StringWriter();
              MvmFactory.getCurrentMVM()
                        .eval("try, disp(MException.last.getReport());, end",
                                sw, null)
                        .runWhenDone(new Runnable() {
                          @Override
                          public void run() {
                            fMessageService.publish(PROFILER_ERROR_RESPONSE, sw.toString());
                          }
                        });
            }
          });

  
          // execute a ";" command 'synchronously' on the JMI thread, which will continue to complete
          // once jobs submitted to that thread prior to MLExecuteServices receiving the request has completed.
          fMatlab.eval(";", new CompletionObserver() {
            @Override
            public void completed(int i, Object o) {
              // Sent whether or not the command failed, so a listener may get both an error report
              // and "evalComplete".
              fMessageService.publish(PROFILER_EVAL_RESPONSE, "evalComplete");
            }
          });
        }
      });
    }
  };

  static {
    // If the singleton was never created, handling the shutdown event creates it just to dispose
    // it.
    GlobalEventManager.addListener ("shutdown", new GlobalEventListener() {
      public void actionPerformed(final String name) {
        ProfilerRunner.getInstance().dispose();
      }
    });
  }

  /**
   * Use the static instance factory method to obtain the singleton.
   */
  private ProfilerRunner() {
    // Subscribing in the constructor makes the listener live as soon as the singleton exists.
    fMessageService.subscribe(PROFILER_EVAL_REQUEST, fSubscriber);
  }

  @Override
  public void dispose(){
    fMessageService.unsubscribe(PROFILER_EVAL_REQUEST, fSubscriber);
    // The constructor runs only once, so this instance is never subscribed again after dispose.
    fSubscriber = null;
  }

  /**
   * Returns a singleton instance of the ProfilerRunner.
   */
  public static ProfilerRunner getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * Triggers instance creation, if it has not already been created.
   */
  public static void initInstance(){
    getInstance();
  }

  /**
   * The holder class builds INSTANCE on the first getInstance call. JVM class initialization
   * guarantees a single construction even across threads.
   */
  private static class SingletonHolder {
    private static final ProfilerRunner INSTANCE = new ProfilerRunner();
  }
}
