/*
 * Keeps a process-wide catalogue of live task buttons, fed through message service channels, and
 * pushes it into each editor's toolstrip. The constructor starts the connector once and subscribes
 * two shared handlers: the add channel stores task metadata keyed by tool id and refreshes every
 * registered editor, and the remove channel drops catalogue entries. addClientSpecificListeners
 * registers an editor by its unique key with its own removal channel. updateToolsetWithTools then
 * turns the stored entries into toolstrip buttons. All state is static, so every instance shares
 * the same catalogue, editors and subscriptions.
 */
package com.mathworks.mde.liveeditor.liveapps;

import com.mathworks.matlab.api.editor.EditorToolstripOptions;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mde.editor.MatlabBatchedBusyIdleStateManager;
import com.mathworks.mde.liveeditor.ActionManager;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.mde.liveeditor.LiveEditorGroup;
import com.mathworks.mde.liveeditor.LiveEditorToolSetFactory;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class LiveAppsDataModel {

    /**
     * Fetched once by the first constructor call and shared by every subscriber created
     * afterwards.
     */
    private static MessageService fMessageService;

    private static final String LIVE_APPS_ADD_CHANNEL = "/liveapps/addTasksToGallery";
    private static final String LIVE_APPS_REMOVE_CHANNEL = "/liveapps/removeTasksFromGallery";
    private static final String LIVE_APPS_ITEMS_LOADED_CHANNEL = "/liveapps/itemsLoaded";

    /**
     * Becomes non-null once subscribed, which keeps later constructor calls from subscribing a
     * second handler to the same channel.
     */
    private static Subscriber fLiveTaskAddToModelSubscriber = null;
    private static Subscriber fLiveTaskRemoveFromModelSubscriber = null;

    /**
     * Per-editor removal handlers keyed by the editor's unique key; an entry is dropped when that
     * editor closes.
     */
    private static HashMap<String, Subscriber> fLiveTaskRemoveToolsSubscribers = new HashMap<String, Subscriber>();
    /**
     * Editors that receive toolstrip refreshes, keyed by unique key; a key already present makes
     * addClientSpecificListeners return without registering anything.
     */
    private static HashMap<String, LiveEditorClient> fLiveEditorClients = new HashMap<String, LiveEditorClient>();

    private static final String CONTEXT_ID = "MATLABLiveEditor";
    private static final String DEFAULT_ICON_PATH = "resources/icons/embedded_apps_24.png";
    private static final String DEFAULT_TASK_CATEGORY = "my_tasks";
    /**
     * Task metadata keyed by tool id; an id keeps its first stored metadata until the remove
     * channel deletes it.
     */
    private static ConcurrentHashMap<String, TaskMetaData> toolsToAdd = new ConcurrentHashMap<String, TaskMetaData>();

    public LiveAppsDataModel() {
        if (fMessageService == null) {
            try {
                // A failure to start the connector is printed and ignored, so the message service
                // is still fetched.
                Connector.ensureServiceOn();
            } catch (Exception e) {
                //ignore - continue even if the connector service could not be started
                e.printStackTrace();
            }

            fMessageService = MessageServiceFactory.getMessageService();
        }
        if (fLiveTaskAddToModelSubscriber == null) {
            fLiveTaskAddToModelSubscriber = createLiveTaskAddToModelSubscriber();
            fMessageService.subscribe(LIVE_APPS_ADD_CHANNEL, fLiveTaskAddToModelSubscriber);
        }

        if (fLiveTaskRemoveFromModelSubscriber == null) {
            fLiveTaskRemoveFromModelSubscriber = createLiveTaskRemoveFromModelSubscriber();
            fMessageService.subscribe(LIVE_APPS_REMOVE_CHANNEL, fLiveTaskRemoveFromModelSubscriber);
        }
    }

    public void addClientSpecificListeners(LiveEditorClient editorClient, final TSToolSetContents tsToolSetContents) {
        final String id = editorClient.getUniqueKey();

        if (fLiveEditorClients.get(id) != null) {
            //if we already have the client registered, we do not need to create and register listeners
            return;
        }

        fLiveEditorClients.put(id, editorClient);
        // Each newly registered editor adds another application listener to the group, and each of
        // those listeners clears the entries of whichever editor closes.
        LiveEditorGroup.LiveEditorApplicationListener listener = createEditorApplicationListener();
        LiveEditorGroup.getInstance().addEditorApplicationListener(listener);
        Subscriber removeToolSubscriber = createLiveTaskRemoveToolsSubscriber(id, tsToolSetContents);
        // The editor's removal channel is the shared remove channel name with the key appended, so
        // key "k1" listens on "/liveapps/removeTasksFromGalleryk1".
        fMessageService.subscribe(LIVE_APPS_REMOVE_CHANNEL + id, removeToolSubscriber);
        fLiveTaskRemoveToolsSubscribers.put(id, removeToolSubscriber);
    }

    private static LiveEditorGroup.LiveEditorApplicationListener createEditorApplicationListener() {
        return new LiveEditorGroup.LiveEditorApplicationListener() {
            public void liveEditorOpened(LiveEditorClient editorClient) {

            }

            // Forgets the closing editor, so later add messages no longer refresh its toolstrip.
            public void liveEditorClosed(LiveEditorClient editorClient) {
                String id = editorClient.getUniqueKey();

                fLiveTaskRemoveToolsSubscribers.remove(id);
                fLiveEditorClients.remove(id);
            }
        };
    }

    private Subscriber createLiveTaskAddToModelSubscriber() {
        return new Subscriber() {
            public void handle(Message message) {
                boolean shouldRefresh = false;
                // The message data is cast to an array of maps, one per task, holding the keys
                // read by the get helpers below.
                HashMap[] addTasksHashMapValues = (HashMap[]) message.getData();

                for (int i = 0; i < addTasksHashMapValues.length; i++) {
                    HashMap addTask = addTasksHashMapValues[i];

                    if (addToModel(addTask)) {
                        shouldRefresh = true;
                    }
                }

                // Published after every add message, whether or not any task was new.
                fMessageService.publish(LIVE_APPS_ITEMS_LOADED_CHANNEL, true);

                final boolean finalShouldRefresh = shouldRefresh;
                // Toolstrips are rebuilt on the Swing event thread, and only when at least one
                // task was actually stored, so a message of only duplicate or rejected tasks
                // causes no refresh.
                if (finalShouldRefresh) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            for (Map.Entry<String, LiveEditorClient> entry : fLiveEditorClients.entrySet()) {
                                refreshToolstrip(entry.getValue());
                            }
                        }
                    });
                }
            }
        };
    }

    private boolean addToModel(HashMap<String, Object> task) {
        String id = getToolId(task);

        // A missing id, or one already stored, rejects the task, so a repeated add message leaves
        // the first metadata in place.
        if (id == null || toolsToAdd.containsKey(id)) {
            return false;
        }

        String category = getCategory(task);
        // Category and label are required; description and both icon paths may be null, and a null
        // icon path later falls back to the default icon.
        if (category == null) return false;

        String label = getLabel(task);
        if (label == null) return false;

        String iconPath = getIconAbsolutePath(task);
        String quickAccessIconPath = getQuickAccessIconAbsolutePath(task);
        String description = getDescription(task);

        TaskMetaData taskData = new TaskMetaData(label, description, iconPath, quickAccessIconPath, category);
        toolsToAdd.put(id, taskData);
        return true;
    }

    private Subscriber createLiveTaskRemoveFromModelSubscriber() {
        return new Subscriber() {
            public void handle(Message message) {
                HashMap[] removeTasksHashMapValues = (HashMap[]) message.getData();

                for (int i = 0; i < removeTasksHashMapValues.length; i++) {
                    HashMap removeTool = removeTasksHashMapValues[i];
                    String id = getToolId(removeTool);
                    // Only the catalogue entry is dropped; buttons already in a toolstrip are
                    // removed through each editor's own channel, and no refresh is triggered here.
                    toolsToAdd.remove(id);
                }
            }
        };
    }

    /**
     * Adds one button per stored task, wired to the action whose id is "rtc_" plus the tool id, so
     * tool id "t1" uses action "rtc_t1".
     */
    public void updateToolsetWithTools(ActionManager manager, TSToolSet toolSet) {
        Set<Map.Entry<String, TaskMetaData>> liveTasks = toolsToAdd.entrySet();
        for (Map.Entry<String, TaskMetaData> task : liveTasks) {
            final String id = task.getKey();
            final String actionID = "rtc_" + id;

            TaskMetaData taskData = task.getValue();
            // When the tool set has no tool named by the task's category, the category falls back
            // to "my_tasks"; the change is written into the stored metadata and so persists for
            // later calls.
            if (toolSet.getContents().getTool(taskData.fCategoryName) == null) {
                taskData.fCategoryName = DEFAULT_TASK_CATEGORY;
            }

            // The dependency ties the button to its category tool under this tool set's name.
            toolSet.getContents().addTool(new TSToolSetContents.ToolParameters(id)
                            .setType(TSToolSetContents.ToolType.BUTTON)
                            .setContextId(CONTEXT_ID)
                            .setLabel(taskData.fLabel)
                            .setIcon(createIconSet(taskData.fIconPath, taskData.fQuickAccessIconPath))
                            .setActionId(actionID)
                            .setIsCommon(true)
                            .setDescription(taskData.fDescription),
                    new TSToolSetContents.Dependency(taskData.fCategoryName, toolSet.getName()));

            MJAbstractAction action = manager.getAction(actionID);
            // Wraps the manager's action so the button runs the action registered under actionID.
            toolSet.configureAndAdd(id, new ChildAction(action));
        }
    }

    private Subscriber createLiveTaskRemoveToolsSubscriber(final String id, final TSToolSetContents tsToolSetContents) {
        return new Subscriber() {
            public void handle(Message message) {
                HashMap[] removeToolsHashMapValues = (HashMap[]) message.getData();

                for (int i = 0; i < removeToolsHashMapValues.length; i++) {
                    HashMap removeTool = removeToolsHashMapValues[i];
                    removeTool(removeTool, tsToolSetContents);
                }
                // After the tools are removed, only this editor's toolstrip is refreshed, on the
                // event thread.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        refreshToolstrip(fLiveEditorClients.get(id));
                    }
                });
            }
        };
    }

    /**
     * Resolves the category with the same fallback used when adding, so the dependency matches the
     * one the button was added with; a tool id absent from the contents is ignored.
     */
    private void removeTool(HashMap<String, Object> removeTool, TSToolSetContents tsToolSetContents) {
        String category;
        category = getCategory(removeTool);
        if (tsToolSetContents.getTool(category) == null) {
            category = DEFAULT_TASK_CATEGORY;
        }
        String id = getToolId(removeTool);
        // Wrapping the contents in a tool set supplies the name used in the dependency.
        TSToolSet toolSet = new TSToolSet(tsToolSetContents);

        if (toolSet.getContents().getTool(id) != null) {
            toolSet.getContents().removeTool((id), new TSToolSetContents.Dependency(category, toolSet.getName()));
        }
    }

    /**
     * Builds one icon per path, in argument order; a null or empty path loads the bundled default
     * icon, found relative to LiveEditorToolSetFactory, so a task with no icon paths still gets
     * two images.
     */
    private Icon createIconSet(String... iconPaths) {
        IconSet iconSet;
        ArrayList<ImageIcon> listIcons = new ArrayList<ImageIcon>();
        for (String iconPath : iconPaths) {
            ImageIcon newIcon;
            if (iconPath == null || iconPath.equals("")) {
                newIcon = new ImageIcon(LiveEditorToolSetFactory.class.getResource(DEFAULT_ICON_PATH));
            } else {
                newIcon = new ImageIcon(iconPath);
            }
            listIcons.add(newIcon);
        }
        iconSet = new IconSet(listIcons);

        return iconSet;
    }

    private String getCategory(HashMap<String, Object> task) {
        return (String) task.get("category");
    }

    private String getToolId(HashMap<String, Object> task) {
        return (String) task.get("toolId");
    }

    private String getLabel(HashMap<String, Object> task) {
        return (String) task.get("label");
    }

    private String getDescription(HashMap<String, Object> task) {
        return (String) task.get("description");
    }

    private String getIconAbsolutePath(HashMap<String, Object> task) {
        return (String) task.get("iconAbsolutePath");
    }

    private String getQuickAccessIconAbsolutePath(HashMap<String, Object> task) {
        return (String) task.get("quickAccessIconAbsolutePath");
    }

    /**
     * Reads the busy and debugging states at call time, so the refreshed toolstrip reflects them.
     */
    private void refreshToolstrip(LiveEditorClient editorClient) {
        boolean isProcessing = MatlabBatchedBusyIdleStateManager.getInstance().isBusy();
        boolean isDebugging = MatlabDebugServices.isDebugging();
        editorClient.refreshToolstrip(new EditorToolstripOptions(isProcessing, isDebugging));
    }

    /**
     * Holds task fields read from an add message; fCategoryName stays mutable because
     * updateToolsetWithTools may replace it with the default category.
     */
    private static class TaskMetaData {
        private String fLabel;
        private String fDescription;
        private String fIconPath;
        private String fQuickAccessIconPath;
        private String fCategoryName;

        TaskMetaData(String label, String description, String path, String quickAccessPath, String category) {
            fLabel = label;
            fDescription = description;
            fIconPath = path;
            fQuickAccessIconPath = quickAccessPath;
            fCategoryName = category;
        }
    }

}
