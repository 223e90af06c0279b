/*
 * Lazily creates one shared publisher for report messages on a fixed channel. Construction starts
 * a background task that turns on the connector service and then stores the message service.
 * Callers can publish only after that task succeeds. Access to the stored service is synchronized
 * between the background thread and callers.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReportsCommunicator {

    private static final String CHANNEL_PUBLISH = "/matlab/reports/mlonline";
    private static ReportsCommunicator sInstance = null;

    private MessageService messageService;

    private ReportsCommunicator() {

        startMessageService();
    }

    public static ReportsCommunicator getInstance() {

        // Creates the instance on first call; later calls return the same object.
        if (sInstance == null) {

            sInstance = new ReportsCommunicator();
        }

        return sInstance;
    }

    public void startMessageService() {

        // A one-off worker thread, so construction does not wait for the connector to start.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.submit(new Runnable() {

            @Override
            public void run() {

                try {

                    Connector.ensureServiceOn();

                    setMessageService();

                } catch (Exception e) {

                    // On failure the exception is logged and messageService stays null, so every
                    // later publish throws.
                    Log.logException(e);
                }
            }
        });
        // Stops new tasks but lets the submitted one finish, after which the thread ends.
        executorService.shutdown();
    }

    private synchronized void setMessageService() {

        messageService = MessageServiceFactory.getMessageService();
    }

    public synchronized MessageService getMessageService() {

        // Throws until the background task has set the service.
        if (messageService == null) {
            throw new IllegalStateException("There is no message service.");
        }

        return messageService;
    }

    public <T> void publish(T data) {
        getMessageService().publish(CHANNEL_PUBLISH, data);
    }
}
