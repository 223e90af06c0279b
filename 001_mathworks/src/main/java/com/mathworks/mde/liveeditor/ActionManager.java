/*
 * Keeps the Swing actions of a Live Editor toolstrip in step with one rich document. Two maps hold
 * these actions. The first is keyed by the ActionID enum: its actions forward to a registered
 * Observer, or are replaced by comparison, profiler and code report actions once a backing store
 * is set. The second is keyed by JavaScript action ID: its actions run, and mirror the state of,
 * actions in a client action data service on a per-document namespace. Document events drive
 * enablement: actions start disabled, most Java actions are enabled on initialization, and an open
 * modal dialog disables everything until it closes. Backup messages refresh the autosave
 * comparison action, and dispose detaches the listeners and subscribers.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mde.desk.CodeReportActionProvider;
import com.mathworks.mde.difftool.DiffAgainstAutosaveAction;
import com.mathworks.mde.difftool.DiffAgainstBrowseAction;
import com.mathworks.mde.difftool.UnsavedChangesDiffToolAction;
import com.mathworks.mde.liveeditor.plugins.difftool.DiffToolInfoImpl;
import com.mathworks.mde.liveeditor.widget.rtc.AbstractDocumentBackingStore;
import com.mathworks.mde.liveeditor.widget.rtc.ConnectorFactory;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentListener;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.services.actiondataservice.ActionChangeEvent;
import com.mathworks.services.actiondataservice.ActionDataService;
import com.mathworks.services.actiondataservice.ActionDataServiceFactory;
import com.mathworks.services.actiondataservice.ActionDataServiceListener;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class ActionManager
{
    // Modal Dailog open
    private boolean isModalDialogOpen = false;
    private final RichDocument fRichDocument;
    private final LiveEditorDirtyState fDirtyState;
    /**
     * Used only as an argument to DiffToolInfoImpl when the backing store actions are built.
     */
    private final Component fComponentForDialog;
    private final DocumentListener fDocumentListener;
    
    // Observers
    private Map<ActionID, Observer> fJavaActionObserver;
    
    // Action Maps
    private Map<ActionID, MJAbstractAction> fJavaActionMap;
    
    // Action Data Service
    private ActionDataService fActionDataService;
    /**
     * Filled lazily by getAction(String). The service listener ignores any ID that has no entry
     * here yet.
     */
    private Map < String, MJAbstractAction> fJavaScriptActionMap;
    /**
     * Kept so dispose can remove the same listener instance from the service.
     */
    private ActionDataServiceListener fActionDataServiceListener;

    /**
     * Prefix of the per-document namespace. The constructor appends the document's unique key to
     * it.
     */
    private static final String ACTION_DATA_SERVICE_CHANNEL = "/actions/liveeditor/";
    
    /**
     * Both channels are subscribed to in installBackupListeners and unsubscribed from in dispose.
     */
    private static final String BACKUP_WRITE_CHANNEL = "/liveeditor/events/backup/write";
    private static final String BACKUP_DELETE_CHANNEL = "/liveeditor/events/backup/delete";

    /**
     * Property keys that updateJavaScriptAction reads from maps coming from the action data
     * service.
     */
    private static final String ENABLED_PROPERTY = "enabled";
    private static final String SELECTED_PROPERTY = "selected";
    private static final String SHORTCUT_PROPERTY = "shortcut";
    private static final String TEXT_PROPERTY = "text";
    private static final String DESCRIPTION_PROPERTY = "description";
    /**
     * Sent as the argument map of every executeAction call, tagging the request with an
     * actionOrigin entry.
     */
    private static final Map<String, Object> ACTION_ORIGIN_MAP = new HashMap<String, Object>();
    static {
        ACTION_ORIGIN_MAP.put("actionOrigin", "javaToolstrip");
    }
    
    // DifftTool Actions
    private DiffAgainstBrowseAction defaultDiffAction;
    private DiffAgainstBrowseAction diffAgainstBrowseAction;
    private UnsavedChangesDiffToolAction unsavedChangesDiffToolAction;
    private DiffAgainstAutosaveAction diffAgainstAutosaveAction;
    /**
     * Current subscribers, kept so a later installBackupListeners call and dispose can unsubscribe
     * the same instances.
     */
    private Subscriber backupCreationSubscriber;
    private Subscriber backupDeletionSubscriber;

    
    /**
     * Until the connector runs, fActionDataService stays null, so code that touches it before then
     * has to check for null.
     */
    public ActionManager(final RichDocument richDocument,
                         final LiveEditorDirtyState dirtyState,
                         final Component componentForDialog){
        
        fRichDocument = richDocument;
        fDirtyState = dirtyState;
        fComponentForDialog = componentForDialog;

        // Must run before disableAllActions, which iterates this map.
        fJavaActionMap = createJavaActionMap();
        
        // This map is still empty here, so the disable below only affects the Java actions.
        fJavaScriptActionMap = new HashMap< String, MJAbstractAction>();
        //Disable all actions while Live Editor document is loading
        disableAllActions();
        
        // The actions read this map only when they are performed, so setObserver may register
        // observers after construction.
        fJavaActionObserver = new EnumMap<ActionID, Observer>( ActionID.class );
        
        fDocumentListener = new DocumentListener() {
            @Override
            public void eventFired(final DocumentEvent event) {
                //Updating Java side actions after document is loaded
                if (event.getType() == DocumentEvent.EventType.INITIALIZED) {
                    handleDocumentInitialized();
                    
                } else if (event.getType() == DocumentEvent.EventType.MODAL_DIALOG) {
                    //Update action status after modal dialog is opened/closed
                    final boolean isOpen = (Boolean) event.getData();
                    handleModalDialog(isOpen);
                }
            }
        };
        
        fRichDocument.addDocumentListener(fDocumentListener);
        
        // For a unique key k the namespace is /actions/liveeditor/k, which gives each document its
        // own action channel.
        final String namespace = ACTION_DATA_SERVICE_CHANNEL + fRichDocument.getUniqueKey();
        
        if (Connector.isRunning()) {
            fActionDataService = ActionDataServiceFactory.createClientActionDataService(namespace);
            addActionDataServiceListener();
        } else {
            // JavaScript actions created before this runs stay disabled until onActionAdded or a
            // dialog close refreshes them.
            ConnectorFactory.runWhenReady(new Runnable() {
                @Override
                public void run() {
                    fActionDataService = ActionDataServiceFactory.createClientActionDataService(namespace);
                    addActionDataServiceListener();
                }
            });
        }
    }
    
    /**
     * Initialize actions that depend on the {@link AbstractDocumentBackingStore}. Since the document may be in the process
     * of loading, this method needs to be called whenever the {@link AbstractDocumentBackingStore} is set in Live Editor.
     */
    public void initializeBackingStoreActions(final AbstractDocumentBackingStore backingStore) {
        
        // One info object is shared by all four comparison actions.
        final DiffToolInfoImpl diffToolInfo = new DiffToolInfoImpl(fRichDocument, backingStore, fDirtyState, fComponentForDialog);
        defaultDiffAction = new DiffAgainstBrowseAction(diffToolInfo);
        // createJavaActionMap already put an observer-forwarding action under every ActionID.
        // These puts replace those entries, and a later call with a new store replaces them again.
        fJavaActionMap.put(ActionID.COMPARE, defaultDiffAction.getAction());

        diffAgainstBrowseAction = new DiffAgainstBrowseAction(diffToolInfo);
        fJavaActionMap.put(ActionID.COMPARE_BROWSE, diffAgainstBrowseAction.getAction());

        unsavedChangesDiffToolAction = new UnsavedChangesDiffToolAction(diffToolInfo);
        fJavaActionMap.put(ActionID.DIFF_AGAINST_DISK, unsavedChangesDiffToolAction.getAction());

        diffAgainstAutosaveAction = new DiffAgainstAutosaveAction(diffToolInfo);
        fJavaActionMap.put(ActionID.COMPARE_AUTOSAVE, diffAgainstAutosaveAction.getAction());

        // Subscribing needs the connector, so it is deferred the same way as creating the action
        // data service.
        if (Connector.isRunning()) {
            installBackupListeners();
        } else {
            ConnectorFactory.runWhenReady(new Runnable() {
                @Override
                public void run() {
                    installBackupListeners();
                }
            });
        }

        addShortcutKeysForObservableActions(backingStore);

        // Add profiler action
        fJavaActionMap.put(ActionID.PROFILER, new MJAbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final File file = backingStore.getFile();
                setRunAndTimeValueForFile(file);
                MvmFactory.getCurrentMVM().eval("profiler");
            }
        });
        
        // Wraps the first action from CodeReportActionProvider, so that list must not be empty.
        fJavaActionMap.put(ActionID.ANALYZER_REPORT, new ChildAction(CodeReportActionProvider.getActions().get(0)));
    }
    
    /**
     * Both fields are null until initializeBackingStoreActions has run.
     */
    public void updateComparisonActions() {
        unsavedChangesDiffToolAction.updateActionStatus();
        diffAgainstAutosaveAction.updateActionStatus();
    }
    
    /**
     * Reads the diffAgainstAutosaveAction field when it runs, so a deferred call subscribes with
     * the action from the latest initializeBackingStoreActions.
     */
    private void installBackupListeners() {
        // Drop the subscribers installed for an earlier backing store
        if (backupCreationSubscriber != null) {
            MessageServiceFactory.getMessageService().unsubscribe(BACKUP_WRITE_CHANNEL, backupCreationSubscriber);
            MessageServiceFactory.getMessageService().unsubscribe(BACKUP_DELETE_CHANNEL, backupDeletionSubscriber);
        }

        // Get backup file on creation
        backupCreationSubscriber = getBackupCreationSubscriber(diffAgainstAutosaveAction);
        MessageServiceFactory.getMessageService().subscribe(BACKUP_WRITE_CHANNEL, backupCreationSubscriber);
        
        backupDeletionSubscriber = getBackupDeletionSubscriber(diffAgainstAutosaveAction);
        MessageServiceFactory.getMessageService().subscribe(BACKUP_DELETE_CHANNEL, backupDeletionSubscriber);
    }
    
    /**
     * The message data must be a map of strings. Its backupFilePath entry becomes the client's
     * AutoSaveFile property, and then the autosave comparison re-evaluates its status. A message
     * without that entry, or with no client for this document, changes nothing.
     */
    private Subscriber getBackupCreationSubscriber(final DiffAgainstAutosaveAction diffAgainstAutosaveAction) {
        return new Subscriber() {
            @Override
            public void handle(final Message msg) {
                final LiveEditorClient client = getLiveEditorClient();
                final Map <String, String> eventData = (Map<String, String>) msg.getData();
                final String backupFilePath = eventData.get("backupFilePath");
                
                if (client != null && backupFilePath != null) {
                    client.putProperty("AutoSaveFile", new File(backupFilePath));
                    diffAgainstAutosaveAction.updateActionStatus();
                }
            }
        };
    }
    
    /**
     * Clears AutoSaveFile on any delete message, whatever its content, and then refreshes the
     * autosave comparison status.
     */
    private Subscriber getBackupDeletionSubscriber(final DiffAgainstAutosaveAction diffAgainstAutosaveAction) {
        return new Subscriber() {
            @Override
            public void handle(final Message msg) {
                final LiveEditorClient client = getLiveEditorClient();
                
                if (client != null) {
                    client.putProperty("AutoSaveFile", null);
                    diffAgainstAutosaveAction.updateActionStatus();
                }
            }
        };
    }
    
    /**
     * Runs once the service exists. All three callbacks ignore IDs that are absent from
     * fJavaScriptActionMap, so service actions reach Swing only after getAction(String) has
     * created their counterpart. Each callback moves the change to the event dispatch thread with
     * invokeLater.
     */
    private void addActionDataServiceListener() {
        // Listen to actions from the ClientActionDataService
        fActionDataServiceListener = new ActionDataServiceListener() {
            @Override
            public void onActionChange(ActionChangeEvent event) {
                final String javaScriptActionID = event.getActionID();

                // Do nothing if java action doesn't exist
                if (!fJavaScriptActionMap.containsKey(javaScriptActionID)) {
                    return;
                }

                // Copy property to new map
                final Map<String, Object> changedProperty = new HashMap<String, Object>();
                changedProperty.put(event.getPropertyName(), event.getNewValue());

                // Set value to observable action
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updateJavaScriptAction(javaScriptActionID, changedProperty);
                    }
                });
            }

            @Override
            public void onActionAdded(final String javaScriptActionID) {
                // Do nothing if java action doesn't exist
                if (!fJavaScriptActionMap.containsKey(javaScriptActionID)) {
                    return;
                }

                // Get all the properties for action
                final Map<String, Object> allProperties = fActionDataService.getProperties(javaScriptActionID);

                // Set properties to observable action
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updateJavaScriptAction(javaScriptActionID, allProperties);
                    }
                });
            }

            @Override
            public void onActionDeleted(final String javaScriptActionID) {
                // Do nothing if java action doesn't exist
                if (!fJavaScriptActionMap.containsKey(javaScriptActionID)) {
                    return;
                }
                
                // Disable the deleted action
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                       // The ID is known to be present, so getAction returns the existing action
                       // instead of creating one.
                       getAction(javaScriptActionID).setSelected(false);
                       getAction(javaScriptActionID).setEnabled(false);
                    }
                });
            }
        };

        fActionDataService.addActionDataServiceListener(fActionDataServiceListener);
    }

    /**
     * Applies only the keys present, and only when the value differs. Enabled is skipped while a
     * modal dialog is open, so the action stays disabled until the close handler re-reads its
     * state; selected still updates. For example, {enabled=true, text=Run} during an open dialog
     * only renames the action. Enabled and selected values are unboxed as Booleans. A null map
     * does nothing.
     */
    private void updateJavaScriptAction(final String javaScriptActionID, final Map<String, Object> changedProperty) {
        if (changedProperty == null) {
            return;
        }

        if (changedProperty.containsKey(ENABLED_PROPERTY) && (getAction(javaScriptActionID).isEnabled() != (Boolean) changedProperty.get(ENABLED_PROPERTY)) 
                && !isModalDialogOpen) {
            getAction(javaScriptActionID).setEnabled((Boolean) changedProperty.get(ENABLED_PROPERTY));
        }

        if (changedProperty.containsKey(SELECTED_PROPERTY) && (getAction(javaScriptActionID).isSelected() != (Boolean) changedProperty.get(SELECTED_PROPERTY))) {
            getAction(javaScriptActionID).setSelected((Boolean) changedProperty.get(SELECTED_PROPERTY));
        }

        if (changedProperty.containsKey(SHORTCUT_PROPERTY)) {
            updateShortcutLabel(getAction(javaScriptActionID), (String) changedProperty.get(SHORTCUT_PROPERTY));
        }

        if (changedProperty.containsKey(TEXT_PROPERTY)) {
            // The text property becomes Action.NAME, the label Swing shows for the action.
            getAction(javaScriptActionID).putValue(Action.NAME, changedProperty.get(TEXT_PROPERTY));
        }

        if (changedProperty.containsKey(DESCRIPTION_PROPERTY)) {
            final String toolTip = (String) changedProperty.get(DESCRIPTION_PROPERTY);
            // An empty description keeps the previous tooltip.
            if (!toolTip.isEmpty()) {
                getAction(javaScriptActionID).setTip(toolTip);
            }
        }
    }
    
    /**
     * ShortcutUtils parses the label into a key stroke sequence, which becomes the action's
     * accelerator sequence.
     */
    private static void updateShortcutLabel(final MJAbstractAction observableAction, final String shortcutLabel) {
        observableAction.setAcceleratorSequence(ShortcutUtils.createKeyStrokeSequence(shortcutLabel));
    }

    /**
     * Enables only the Java actions. JavaScript actions keep whatever state the service has pushed
     * to them.
     */
    private void handleDocumentInitialized() {
        enableJavaActions();
    }
    
    /**
     * Both branches run on the event dispatch thread, which is the only place isModalDialogOpen is
     * written.
     */
    private void handleModalDialog(final boolean isOpen) {
        if (isOpen) {
            //Disable all actions when dialog opens
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    isModalDialogOpen = true;
                    disableAllActions();
                }
            });
        } else {//Update action status after modal dialog closes
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    isModalDialogOpen = false;
                    // Each JavaScript action's state is re-read from the service, because the
                    // enabled changes that arrived during the dialog were ignored.
                    for (final String javaScriptActionID : fJavaScriptActionMap.keySet()) {
                        // Get updated state from client
                        Map<String, Object> updatedPropertyFromClient = fActionDataService.getProperties(javaScriptActionID);

                        // Set value to observable action
                        updateJavaScriptAction(javaScriptActionID, updatedPropertyFromClient);
                    }
                    // Then enables every Java action, including the two comparison actions that
                    // changeEnablementForJavaActions leaves alone.
                    for (final Iterator<MJAbstractAction> itr = fJavaActionMap.values().iterator() ; itr.hasNext() ;) {
                        final MJAbstractAction action = itr.next();
                        action.setEnabled(true);
                    }
                }
            });
        }
    }
    
    /**
     * Each ActionID takes one observer. With assertions on, a second registration fails; without
     * them, the new observer replaces the old one.
     */
    void setObserver( final ActionID actionID,
                      final Observer actionObserver ) {
        assert fJavaActionObserver.containsKey( actionID ) == false :
            "There is observer already assocaited with this action " + actionID;
        fJavaActionObserver.put( actionID, actionObserver );
    }

    /**
     * createJavaActionMap gives every ActionID an entry, so this finds an action for any enum
     * value.
     */
    public MJAbstractAction getAction( final ActionID actionID ) {
        return fJavaActionMap.get( actionID );
    }
    
    public boolean hasJavaScriptAction(final String javaScriptActionID) {
        return fJavaScriptActionMap.containsKey(javaScriptActionID);
    }
    
    /**
     * Returns the action for the given javascript action id, creating it if it does not exist yet.
     */
    public MJAbstractAction getAction(final String javaScriptActionID ) {
        // A new action starts disabled, unless the service already knows the ID, in which case its
        // current properties are applied.
        if (!hasJavaScriptAction(javaScriptActionID)) {
            createJavaScriptAction(fJavaScriptActionMap, javaScriptActionID);
        }
        
        return fJavaScriptActionMap.get(javaScriptActionID);
    }
    
     /**
     * Create observable actions.
     */
    private Map<ActionID, MJAbstractAction> createJavaActionMap() {
        // EnumMap iterates in the enum's declaration order, so the enable and disable loops follow
        // that order.
        final Map<ActionID, MJAbstractAction> map = new EnumMap<ActionID, MJAbstractAction>(ActionID.class);
        for ( final ActionID current : ActionID.values() ) {
            createObservableAction(map, current);
        }
        return map;
    }


     /**
     * Assign shortcut keys to observable actions.
     */
    private void addShortcutKeysForObservableActions(final AbstractDocumentBackingStore store) {
        // With the feature switch on, bindings come from the MATLAB key binding manager under
        // desktop and editor contexts. Otherwise four fixed accelerators are set: for example,
        // FIND_FILES gets Cmd+Shift+F on a Mac and Ctrl+Shift+F elsewhere.
        if (CustomKeyboardShortcutsFeatureSwitch.isFeatureOnForFile(store)) {
            final KeyBindingManager binder = MatlabKeyBindings.getManager();
            binder.addKeyBindingAndActionInfo(
                "MATLABDesktop", "open-new", fJavaActionMap.get(ActionID.OPEN));
            binder.addKeyBindingAndActionInfo(
                "MATLABDesktop", "new-mfile", fJavaActionMap.get(ActionID.NEW));
            binder.addKeyBindingAndActionInfo(
                "MATLABDesktop", "save", fJavaActionMap.get(ActionID.SAVE));
            binder.addKeyBindingAndActionInfo(
                    "MATLABEditor", "save-as", fJavaActionMap.get(ActionID.SAVE_AS));
            binder.addKeyBindingAndActionInfo(
                "MATLABEditor", "save-all", fJavaActionMap.get(ActionID.SAVE_ALL));
            binder.addKeyBindingAndActionInfo(
                "MATLABEditor", "save-backup", fJavaActionMap.get(ActionID.SAVE_BACKUP));
            binder.addKeyBindingAndActionInfo(
                "MATLABEditor", "show-page-setup", fJavaActionMap.get(ActionID.SHOW_PAGE_SETUP));
            binder.addKeyBindingAndActionInfo(
                "MATLABEditor", "find-files", fJavaActionMap.get(ActionID.FIND_FILES));
        } else {
            final int modifier = PlatformInfo.isMacintosh() ?
                                 InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
            // Create shortcut keys
            fJavaActionMap.get(ActionID.OPEN).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, modifier));
            fJavaActionMap.get(ActionID.NEW).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, modifier));
            fJavaActionMap.get(ActionID.SAVE).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, modifier));
            fJavaActionMap.get(ActionID.FIND_FILES).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, modifier | InputEvent.SHIFT_DOWN_MASK));
        }
       
    }

    /**
     * Creates a new action for a javascript action. Keeps tracks of current actions in a map (actionMap)
     *
     * @param actionMap
     * @param javaScriptID
     */
    private void createJavaScriptAction(final Map<String, MJAbstractAction> actionMap, final String javaScriptID) {
        // Performing the action only forwards the ID and ACTION_ORIGIN_MAP to the service.
        final MJAbstractAction observableAction = new MJAbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                fActionDataService.executeAction(javaScriptID, ACTION_ORIGIN_MAP);
            } 
        };

        // Stored before the property update, so that getAction(javaScriptID) inside
        // updateJavaScriptAction finds this action instead of starting creation again.
        actionMap.put(javaScriptID, observableAction);
        
        // If there is no service yet, or the service does not know the ID, the action stays
        // disabled until onActionAdded or a dialog close fills it in.
        if (fActionDataService != null && fActionDataService.exists(javaScriptID)) {
            updateJavaScriptAction(javaScriptID, fActionDataService.getProperties(javaScriptID));
        } else {
            observableAction.setEnabled(false);
        }
    }
    
    public boolean clientHasJavaScriptAction(final String javaScriptID) {
        // Returns false while the service has not been created.
        return (fActionDataService != null) ? fActionDataService.exists(javaScriptID) : false;
    }
    
    /**
     * The service must already exist. The properties are passed straight to the client action.
     */
    public void updateAction(final String actionID, Map<String, Object> properties) {
        fActionDataService.updateAction(actionID, properties);
    }

    /**
     * Create observable action for the given action id.
     *
     * @param actionMap
     * @param actionID
     */
    private void createObservableAction(final Map<ActionID, MJAbstractAction> actionMap, final ActionID actionID) {
        // Delegate the action to the observer registered for this action id
        final MJAbstractAction observableAction = new MJAbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                // Looked up when the action is performed, not when it is built, so the observer
                // may be registered later.
                final Observer actionObserver = fJavaActionObserver.get(actionID);
                assert actionObserver != null : "There should be an observer is action was called.";
                // The Observable argument is null; the observer gets the Swing event as its update
                // argument.
                actionObserver.update(null, event);
            }
        };
        
        // Register the action in the map
        actionMap.put( actionID, observableAction );
    }
    
    public void dispose() {

        // Drops the observer references; both action maps stay populated.
        fJavaActionObserver = null;

        // The service is created only once the connector runs, so it may still be null here.
        if (fActionDataService != null) {
            fActionDataService.removeActionDataServiceListener(fActionDataServiceListener);
            fActionDataService.dispose();
        }

        fRichDocument.removeDocumentListener(fDocumentListener);

        MessageServiceFactory.getMessageService().unsubscribe(BACKUP_WRITE_CHANNEL, backupCreationSubscriber);
        MessageServiceFactory.getMessageService().unsubscribe(BACKUP_DELETE_CHANNEL, backupDeletionSubscriber);
    }
    
    /**
     * Disable all the actions for the live editor session
     */
    private void disableAllActions() {
        // Java actions are disabled later, on the event dispatch thread; JavaScript actions are
        // disabled at once, on the calling thread.
        disableJavaActions();
        
        for (final Iterator<MJAbstractAction> itr = fJavaScriptActionMap.values().iterator() ; itr.hasNext() ;) {
            final MJAbstractAction action = itr.next();
            action.setEnabled(false);
        }
    }

    /**
     * Disables java actions.
     */
    void disableJavaActions() {
        changeEnablementForJavaActions(false);
    }
    
    /**
     * Enables java actions, e.g. when the document finishes loading.
     */
    void enableJavaActions() {
        changeEnablementForJavaActions(true);   
    }

    /**
     * Enables/Disables Save All action depending on the given state.
     */
    public void setSaveAllEnabled(final boolean saveAllEnabled) {
        // Queued on the event dispatch thread like the other enablement changes, so an earlier
        // queued disable runs before this.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final MJAbstractAction saveAllAction = fJavaActionMap.get(ActionID.SAVE_ALL);
                
                saveAllAction.setEnabled(saveAllEnabled);
            }
        });
        
    }
    
    // Designates which actions are allowed to be re-enabled if their enablement is changed
    private void changeEnablementForJavaActions(final boolean isEnabled) {     
        
        // Update on AWT Event dispatch thread as the Actions are representing items in toolstrip
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {               
                // Skips actions whose ID is diff-against-disk or diff-against-autosave, leaving
                // their enablement to the comparison actions' updateActionStatus. Actions with a
                // null ID are always set.
                for (final Iterator<MJAbstractAction> itr = fJavaActionMap.values().iterator() ; itr.hasNext() ;) {
                    final MJAbstractAction action = itr.next();
                    
                    if (action.getActionID() != null
                            && (isCompareAgainstDiskAction(action)
                                    || isCompareAgainstAutoSaveAction(action))) {
                        continue;
                    }
                    action.setEnabled(isEnabled);
                }
            }
        });
    }
    
    private boolean isCompareAgainstDiskAction(final MJAbstractAction action) {
        // An exact string comparison; the caller filters out null IDs first.
        return action.getActionID().equals("diff-against-disk");
    }

    private boolean isCompareAgainstAutoSaveAction(final MJAbstractAction action) {
        return action.getActionID().equals("diff-against-autosave");
    }

    
    /**
     * Looks up the file's most recently used run configuration, or the default one, and passes its
     * expression to the profile viewer. Single quotes are doubled for the MATLAB char literal:
     * disp('x') is sent as 'disp(''x'')'. The try ... end wrapper makes MATLAB skip any error from
     * the call.
     */
    private void setRunAndTimeValueForFile(final File file){
        if(file != null){  
            final RunConfiguration configuration = ConfigurationManager.getInstance()
                .getMostRecentlyActionedConfigurationForFileOrDefault(file, RunConfiguration.TYPE);

            final String matlabExpressionToRun = configuration.getMatlabExpressionToRun();
            final String lastRunAndTimeExpression = "try; matlab.internal.profileviewer.ProfileViewerService.getInstance(matlab.internal.profileviewer.ProfilerType.MATLAB).setLastRunAndTime('"
                + matlabExpressionToRun.replaceAll("'", "''") + "', false);end";
            MvmFactory.getCurrentMVM().eval(lastRunAndTimeExpression);
        }
    }
    
    /**
     * @return {@link LiveEditorClient} for the current {@link RichDocument} in the Live Editor document container.
     */
    public final LiveEditorClient getLiveEditorClient() {
        // The lookup is by the document's unique key. The backup subscribers treat a null result
        // as having no client.
        return LiveEditorApplication.findLiveEditorClient(fRichDocument.getUniqueKey());
    }
}
