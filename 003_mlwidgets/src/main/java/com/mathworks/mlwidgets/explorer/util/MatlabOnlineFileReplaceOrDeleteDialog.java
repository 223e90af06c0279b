/*
 * Relays a file replace-or-delete choice over a message service. showDialog publishes the first
 * file's path and a multi-file flag as a string map. A subscriber on the same channel reads the
 * reply's "result" entry as a Result and hands it to the callback stored by the latest showDialog
 * call. A single lazily created instance sets the channels, builds the subscriber and subscribes
 * while it is constructed; the service, subscriber and channel names are static.
 */
package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

public class MatlabOnlineFileReplaceOrDeleteDialog implements FileReplaceOrDeleteDialog {

    private static MatlabOnlineFileReplaceOrDeleteDialog matlabOnlineFileReplaceOrDeleteDialog = null;
    private static final String CHANNEL_NAME = "/matlabOnline/cfbDialogChannel";
    private static MessageService messageService;
    private static Subscriber subscriber;
    private static String channelPublish;
    private static String channelSubscribe;
    /**
     * Overwritten by each showDialog call, so a reply goes to whichever callback was stored last.
     */
    private ParameterRunnable<FileReplaceOrDeleteDialog.Result> output;

    /**
     * The order matters: subscribe reads channelSubscribe and subscriber, so both must be set
     * before startMessageService runs.
     */
    private MatlabOnlineFileReplaceOrDeleteDialog(){
        setPublishAndSubscribeChannels();
        subscriber = getSubscriber();
        startMessageService();
    }

    @Override
    public void showDialog(Component main, FileSystemEntry file1, FileSystemEntry file2, boolean isMultiFileAction, UiFileTransferType fileSystemMethod, ParameterRunnable<FileReplaceOrDeleteDialog.Result> output){
        this.output = output;
        Map<String, String> message = new HashMap<>();
        message.put("filePath", file1.getLocation().toString());
        // Values are sent as text, for example a true flag becomes "true".
        message.put("isMultiFileAction", String.valueOf(isMultiFileAction));
        publish(message);
    }

    public static MatlabOnlineFileReplaceOrDeleteDialog getInstance(){
        if (matlabOnlineFileReplaceOrDeleteDialog == null){
            matlabOnlineFileReplaceOrDeleteDialog =
                    new MatlabOnlineFileReplaceOrDeleteDialog();
        }
        return matlabOnlineFileReplaceOrDeleteDialog;
    }

    private void startMessageService(){
        setMessageService();
        subscribe();
    }

    private void setMessageService(){
        messageService = MessageServiceFactory.getMessageService();
    }

    /**
     * Throws IllegalStateException when setMessageService has not yet stored a service.
     */
    private MessageService getMessageService(){
        if (messageService == null){
            throw new IllegalStateException("There is no message service.");
        }
        return messageService;
    }

    private <T> void publish(T data){
        getMessageService().publish(channelPublish, data);
    }

    private void subscribe(){
        getMessageService().subscribe(channelSubscribe, subscriber);
    }

    private Subscriber getSubscriber(){
        return new Subscriber(){
            @Override
            public void handle(Message receivedMessage){
                Map<String, String> eventData = getData(receivedMessage);
                // Enum.valueOf needs the text to match a Result constant name exactly; any other
                // text throws IllegalArgumentException, and a missing "result" key throws
                // NullPointerException.
                output.run(FileReplaceOrDeleteDialog.Result.valueOf(eventData.get("result")));

            }

            private Map<String, String> getData(Message receivedMessage){
                // Unchecked raw cast: the payload's keys and values are taken to be strings.
                return (Map) receivedMessage.getData();
            }
        };
    }

    private void setPublishAndSubscribeChannels(){
        // Publishing and subscribing share one channel name.
        channelPublish = CHANNEL_NAME;
        channelSubscribe = CHANNEL_NAME;
    }
}
