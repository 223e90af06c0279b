/*
 * Subscribes to two message channels that each carry a code string, and evaluates that code in
 * MATLAB by a different route for each. Execution requests go to EditorMatlab.evalConsoleOutput,
 * and authoring requests go to CmdWinExecuteServices.executeCommand. The constructor makes both
 * subscriptions, and dispose removes them using the same subscriber instances.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.mde.cmdwin.CmdWinExecuteServices;
import com.mathworks.mde.editor.EditorMatlab;
import com.mathworks.mde.editor.RealMatlab;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.Disposable;

public class MatlabExecutionService implements Disposable {
    private final MessageService fMessageService;
    
    private static final String EXECUTION_EVAL = "/editor/executionservice/executionEval";
    private static final String AUTHORING_EVAL = "/editor/executionservice/authoringEval";

    private final EditorMatlab fMatlab;
    private final CmdWinExecuteServices fCmdWinExecuteServices;
    /**
     * Field initializers run before the constructor body, so both subscribers already exist by the
     * time they are subscribed.
     */
    private final Subscriber fExecutionEvalSubscriber = createExecutionEvalSubscriber();
    private final Subscriber fAuthoringEvalSubscriber = createAuthoringEvalSubscriber();
    
    /**
     * The message service and the MATLAB interface are passed in, so either can be replaced. The
     * no-argument constructor uses the factory's service and a RealMatlab.
     */
    public MatlabExecutionService(MessageService messageService, EditorMatlab matlab)
    {
        fMessageService = messageService;
        fMatlab = matlab;
        fCmdWinExecuteServices = new CmdWinExecuteServices();
        fMessageService.subscribe(AUTHORING_EVAL, fAuthoringEvalSubscriber);
        fMessageService.subscribe(EXECUTION_EVAL, fExecutionEvalSubscriber);
    }

    public MatlabExecutionService()
    {
        this(MessageServiceFactory.getMessageService(), new RealMatlab());
    }

    private Subscriber createExecutionEvalSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                executionEval(getCodeFromMessage(message));
            }
        };
    }

    private static String getCodeFromMessage(Message message)
    {
        // The payload is cast without a check, so a payload that is not a string throws a
        // ClassCastException inside the subscriber.
        return (String)message.getData();
    }
    
    private Subscriber createAuthoringEvalSubscriber() 
    {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                authoringEval(getCodeFromMessage(message));
            }
        };
    }
    
    private void executionEval(String code)
    {
        fMatlab.evalConsoleOutput(code);
    }
    
    private void authoringEval(String code)
    {
        fCmdWinExecuteServices.executeCommand(code);
    }

    @Override
    public void dispose() {
        fMessageService.unsubscribe(EXECUTION_EVAL, fExecutionEvalSubscriber);
        fMessageService.unsubscribe(AUTHORING_EVAL, fAuthoringEvalSubscriber);
    }
}
