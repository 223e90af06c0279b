package com.mathworks.mde.liveeditor;

import com.mathworks.mde.liveeditor.widget.rtc.ConnectorFactory;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.swing.event.ChangeEvent;

/**
 * This class is used to notify clients when execution of code
 * begins or ends when using the legacy execution path.
 */
public class LiveEditorLegacyExecutionTracker {

    private static final String SERVER_EXECUTION_START_CHANNEL = "/embeddedOutputs/serverStartingUnrequestedEvaluation/";
    private static final String SERVER_EXECUTION_END_CHANNEL = "/serverside/execution/end/";
    private static final String JS_EDITOR_EXECUTION_START_CHANNEL = "/execution/startingEvaluation/";
    private static final String JS_EDITOR_EXECUTION_END_CHANNEL = "/execution/endingEvaluation/";

    private final String fEditorId;
    private MessageService fMessageService;
    private MLExecutionListener fMLExecutionListener = new ExecutionListener();
    /**
     * Volatile because it is set by callers and read by the execution listener on another thread.
     */
    private volatile boolean isCurrentlyExecuting = false;

    public LiveEditorLegacyExecutionTracker(final String editorId) {
        this.fEditorId = editorId;
        fMessageService = null;
        
        // The message service and listener are obtained only once the Connector is ready; until
        // then fMessageService is null.
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                fMessageService = MessageServiceFactory.getMessageService();
                // Register to MLExecuteServices
                MLExecuteServices.addMLExecutionListener(fMLExecutionListener);
            }
        });
    }
    
    public void dispose() {
        if (fMLExecutionListener != null){
            // Nulled so that a second dispose call does nothing.
            MLExecuteServices.removeMLExecutionListener(fMLExecutionListener);
            fMLExecutionListener = null;
        }
    }
    
    /**
     * Marks the editor as executing and notifies the clients that an evaluation has started,
     * as long as the command service is loaded.
     */
    public void setAsExecuting() {
        
        // Without a loaded command service or a ready message service nothing is marked or published,
        // so the listener keeps ignoring state changes.
        if (!MLExecuteServices.isCommandServiceLoaded() || fMessageService == null){
            return;
        }
        isCurrentlyExecuting = true;
        
        // Unique identifier of the evaluation request
        Map<String, UUID> map = new HashMap<String, UUID>();
        // A fresh random id for every evaluation request.
        map.put("requestId", UUID.randomUUID());
        fMessageService.publish(SERVER_EXECUTION_START_CHANNEL + fEditorId, map);
        fMessageService.publish(JS_EDITOR_EXECUTION_START_CHANNEL + fEditorId, new HashMap<String, Object>());              
    }
    
    private void setAsDoneExecuting() {
        Map<String, Boolean> mapData = new HashMap<String, Boolean>();
        fMessageService.publish(SERVER_EXECUTION_END_CHANNEL + fEditorId, mapData);
        fMessageService.publish(JS_EDITOR_EXECUTION_END_CHANNEL + fEditorId, new HashMap<String, Object>());
        
        // Cleared after publishing, so later IDLE events do not publish the end messages again.
        isCurrentlyExecuting = false;
    }
    
    private class ExecutionListener implements MLExecutionListener{
        @Override
        public void stateChanged(ChangeEvent e) {
            
            // State changes are ignored unless an execution started by setAsExecuting is in progress.
            if(!isCurrentlyExecuting){
                return;
            }
            
            final MLExecutionEvent.InterpretedStatus status = ((MLExecutionEvent)e).getInterpretedStatus();
            // When the command has completed execution, perform post execution tasks
            if (status == MLExecutionEvent.InterpretedStatus.IDLE || 
                    status == MLExecutionEvent.InterpretedStatus.IDLE_AND_PROFILING){
                setAsDoneExecuting();
            }
        }
    }

}
