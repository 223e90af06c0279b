/*
 * Sends file-browser action results to a client by publishing messages on one message-service
 * channel. The static helpers each wrap a payload (one file's details, a list of them, an error,
 * or nothing) in a message tagged with an action name. Apart from the synchronized start and
 * isStarted, the publish helpers take no lock and do not check whether start has run; they use
 * whatever service the static field holds.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlabserver.connector.api.ConnectorLifecycle;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class CFBCommunicator
{
    private static final String CFB_ACTION_RESULTS_CHANNEL = "/cfb/cfbActionResultsCommunicator";
    private static MessageService messageService = MessageServiceFactory.getMessageService();
    /**
     * Read and written only inside the class-synchronized start and isStarted, so the check and
     * the set in start happen under one lock.
     */
    private static boolean serviceStarted = false;

    @ConnectorLifecycle(ConnectorLifecycle.Phase.CONNECTOR_STARTED)
    public static synchronized void start()
    {
        // Repeated start calls subscribe only once, because the flag is set after the first
        // subscription and never cleared.
        if (!isStarted()){
            messageService = MessageServiceFactory.getMessageService();

            Subscriber subscriber = new Subscriber()
            {
                @Override
                public void handle(Message message) {
                }

            };

            // The same channel is used for this subscription and for every publish below.
            messageService.subscribe(CFB_ACTION_RESULTS_CHANNEL, subscriber);

            serviceStarted = true;
        }
    }

    private static synchronized boolean isStarted()
    {
        return serviceStarted;
    }

    public static void addEntryAndEnableRenameMode(FileLocation entry) {
        FileInfo fileInfo = new FileInfo(entry);
        // The payload is a single FileInfo, not a list, unlike the cut and rename helpers.
        messageService.publish(CFB_ACTION_RESULTS_CHANNEL, new CFBCommuncationMessage("AddEntryAndEnableRenameMode", fileInfo));

    }

    static void clearCutAffordance() {
        // This action carries a null result; only the identifier matters.
        messageService.publish(CFB_ACTION_RESULTS_CHANNEL, new CFBCommuncationMessage("ClearCutAffordance", null));

    }

    public static void communicateError(final String errorTitle, final String errorMessage) {
        ErrorMessage error = new ErrorMessage(errorTitle, errorMessage);
        messageService.publish(CFB_ACTION_RESULTS_CHANNEL, new CFBCommuncationMessage("DisplayErrorDialog", error));
    }

    /**
     * Builds one FileInfo per location, in list order; an empty list publishes an empty payload.
     */
    static void addCutAffordance(List<FileLocation> fileLocations) {
        List<FileInfo> fileInfos = new ArrayList<>();
        for (FileLocation fileLocation : fileLocations) {
            fileInfos.add(new FileInfo(fileLocation));
        }
        messageService.publish(CFB_ACTION_RESULTS_CHANNEL, new CFBCommuncationMessage("AddCutAffordance", fileInfos));

    }

    static void putToRename(List<FileLocation> fileLocations) {
        List<FileInfo> fileInfos = new ArrayList<>();
        for (FileLocation fileLocation : fileLocations) {
            fileInfos.add(new FileInfo(fileLocation));
        }
        messageService.publish(CFB_ACTION_RESULTS_CHANNEL, new CFBCommuncationMessage("PutToRename", fileInfos));

    }



    /**
     * Envelope for every publish: identifier names the client action and result holds its payload,
     * which may be null.
     */
    private static class CFBCommuncationMessage {

        private final String identifier;
        private final Object result;

        private CFBCommuncationMessage(final String identifier, final Object res) {
            this.identifier = identifier;
            this.result = res;
        }
    }

    private static class FileInfo{
        private final String name;
        private final boolean isDirectory;
        private final boolean hasChildren;
        private final String location;
        private final String separator;
        private final String path;
        private final String parent;
        private final String type;

        private FileInfo(FileLocation fileLocation){
            this.name = fileLocation.getName();
            // The parent path plus the platform separator; with parent /home/docs and name a.m,
            // location is /home/docs/ and path becomes /home/docs/a.m.
            this.location = fileLocation.getParent().toString().concat(File.separator);
            this.isDirectory = fileLocation.toFile().isDirectory();
            this.path = location.concat(name);
            this.parent = fileLocation.getParent().toString();
            this.separator = File.separator;
            // Set to false for every entry, without looking at the folder's contents.
            this.hasChildren = false;
            // For that example the type is "m"; any folder is reported as "Folder" whatever its
            // name.
            this.type = isDirectory ? "Folder"  : FilenameUtils.getExtension(path);
        }

    }

    /**
     * Payload for the DisplayErrorDialog action, holding the title and text passed to
     * communicateError.
     */
    private static class ErrorMessage{

        private final String errorTitle;
        private final String errorMessage;

        private ErrorMessage(final String errorTitle, final String errorMessage) {
            this.errorTitle = errorTitle;
            this.errorMessage = errorMessage;
        }
    }
}
