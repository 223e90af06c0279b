/*
 * Answers client requests for custom keyboard shortcuts. A request lists contexts, each with
 * action ids; every action not yet tracked in its context is added to two parallel static lists,
 * and a shared key-binding listener is attached to it. Pending ActionIdsRequest callbacks, keyed
 * by editor id, are told of the ids and then dropped. The reply lists every tracked action with
 * its current bindings. All state is static and so shared across instances, and a shutdown hook
 * detaches the listener.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.mde.liveeditor.CustomKeyboardShortcutsFeatureSwitch;
import com.mathworks.mde.liveeditor.LiveEditorKeyBindingManagerListener;
import com.mathworks.mwswing.binding.ActionData;
import com.mathworks.mwswing.binding.Context;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.util.Log;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CustomKeyboardShortcutsFeature extends EditorFeature
{

    private final static String isLiveCodeProperty = "isLiveCode";
    private final static String isFeatureOffProperty = "featureOff";
    private final static String contextsProperty = "contexts";
    private final static String editorIdProperty = "editorId";
    private final static String contextIdProperty = "contextId";
    private final static String actionIdsProperty = "actionIds";
    private final static String actionIdProperty = "actionId";
    private final static String bindingsProperty = "bindings";
    private final static String customizableActionsProperty = "customizableActions";

    private final static KeyBindingManager keyBindingManager = MatlabKeyBindings.getManager();
    /**
     * Created lazily by the first feature constructed and shared by all of them. At shutdown it is
     * removed from all actions and then cleared.
     */
    private static LiveEditorKeyBindingManagerListener liveEditorKeyBindingManagerListener;

    /**
     * Parallel to contextList: entry i here was tracked in context i there. isAlreadyAdded and
     * getCustomizedBindings both rely on that pairing.
     */
    private static List<ActionData> editorActionDataList = new ArrayList<>();
    private static List<Context> contextList = new ArrayList<>();

    /**
     * Callbacks waiting to hear of added action ids, one per editor id. A newer request for the
     * same editor replaces the older one.
     */
    private static Map<String, ActionIdsRequest> actionIdsRequests = new HashMap<>();

    static {
        GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
            @Override
            public void actionPerformed(String s) {
                keyBindingManager.removeListenerFromAllActions(liveEditorKeyBindingManagerListener);
                liveEditorKeyBindingManagerListener = null;
            }
        });
    }

    public CustomKeyboardShortcutsFeature(final EditorDataServiceBroadcast broadcast) {
        if (liveEditorKeyBindingManagerListener == null){
            liveEditorKeyBindingManagerListener = new LiveEditorKeyBindingManagerListener();
        }

        final FeatureResponse featureResponse = createFeatureResponse();
        broadcast.registerFeatureResponseHandler(this.getFeatureId(), featureResponse);
    }

    @Override
    public String getFeatureId() {
        return "rtc.customkeyboardshortcuts";
    }

    public void dispose() {}

    public static void requestRegisteredActionIds(String editorId, ActionIdsRequest actionIdsRequest){
        actionIdsRequests.put(editorId, actionIdsRequest);
    }

    public static void cancelRequest(String editorId) {
        actionIdsRequests.remove(editorId);
    }

    private static FeatureResponse createFeatureResponse() {
        return new FeatureResponse(){
            @Override
            public Map<String,Object> handle(Map<String,Object> requestData) {
                // The isLiveCode flag picks which feature switch applies: the mlx switch for live
                // code, the m switch otherwise. If that switch is off, the reply is just
                // {featureOff=true} and no listeners are added.
                if ((Boolean)requestData.get(isLiveCodeProperty) ? !CustomKeyboardShortcutsFeatureSwitch.isFeatureOnForMlx(): !CustomKeyboardShortcutsFeatureSwitch.isFeatureOnForM()){
                    Map<String,Object> m = new HashMap<>();
                    m.put(isFeatureOffProperty, true);
                    return m;
                }
                return handleRequest(requestData);
            }
        };

    }

    /**
     * Synchronized on the class, so concurrent requests cannot interleave updates to the shared
     * lists and the request map.
     */
    private static synchronized Map<String,Object> handleRequest(Map<String,Object> requestData) {
        Map<String,Object>[] contexts = (Map<String,Object>[])requestData.get(contextsProperty);
        String editorId = (String)requestData.get(editorIdProperty);
        for (Map<String, Object> m: contexts){
            String contextId = (String)m.get(contextIdProperty);
            String[] actionIds = (String[])m.get(actionIdsProperty);
            updateListeners(contextId, keyBindingManager.getContext(contextId), actionIds);
            // A failing callback is logged, and the loop carries on with the next context.
            try {
                ActionIdsRequest actionIdsRequest = actionIdsRequests.get(editorId);
                if (actionIdsRequest != null){
                    actionIdsRequest.actionIdsAdded(actionIds, contextId);
                }
            } catch (Exception e) {
                Log.logException(e);
            }

        }
        // The editor's pending callback is dropped only after every context has been handled, so
        // it hears about each context of this one request.
        actionIdsRequests.remove(editorId);
        return getCustomizedBindings();
    }

    private static void updateListeners(String editorId, Context context, String[] actionIds){
        for (String actionId : actionIds) {
            ActionData actionData = keyBindingManager.getActionData(actionId);
            if (!isAlreadyAdded(actionData, context)){
                contextList.add(context);
                editorActionDataList.add(actionData);
                keyBindingManager.addListener(actionId, editorId, liveEditorKeyBindingManagerListener);
            }
        }
    }

    private static Map<String,Object> getCustomizedBindings(){
        // The reply covers every action tracked by all requests so far, not only this one. For
        // example, after action A is added in context X and action B in context Y, it holds two
        // entries, each with the bindings for its own context.
        Map<String,Object>[] rData = new Map[editorActionDataList.size()];
        int i = 0;
        for (ActionData actionData : editorActionDataList){
            String actionId = actionData.getID();
            List keyBindings = keyBindingManager.getCurrentKeyBindingSet().getKeyBindings(contextList.get(i), actionData);
            Map<String,Object> m = new HashMap<>();
            m.put(actionIdProperty, actionId);
            m.put(bindingsProperty, keyBindings);
            rData[i] = m;
            i++;
        }
        Map<String,Object> m = new HashMap<>();
        m.put(customizableActionsProperty, rData);
        return m;
    }

    private static boolean isAlreadyAdded(ActionData actionData, Context context){
        // Every entry for the action is checked, since the same action may be tracked under
        // several contexts.
        for (int index = 0; index < editorActionDataList.size(); index++){
            if (Objects.equals(actionData, editorActionDataList.get(index)) && context.equals(contextList.get(index))){
                return true;
            }
        }
        return false;
    }

    /**
     * Notified once per context of the next request from its editor, with the action ids listed
     * for that context.
     */
    public interface ActionIdsRequest{
        void actionIdsAdded(String[] actionIds, String contextId);
    }
}
