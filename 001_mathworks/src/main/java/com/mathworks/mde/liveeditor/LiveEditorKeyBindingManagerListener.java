package com.mathworks.mde.liveeditor;

import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mwswing.binding.KeyBindingManagerListener;
import com.mathworks.mwswing.binding.KeyStrokeList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The listener to key binding changes published by KeyBindingService.
 * When key binding changes, this listener publishes an event related to the change on a message channel
 * and the same change is replicated on the UI side.
 */
public class LiveEditorKeyBindingManagerListener implements KeyBindingManagerListener {
    private final String updateKeyBindingChannel = "/liveEditor/keyHandler/updateKeyBinding";
    private final MessageService messageService = MessageServiceFactory.getMessageService();

    /**
     * Called on key binding changes by KeyBindingService. When the event is received,
     * this listener simply publishes it on a message channel so that UI can also update its key bindings.
     * @param actionId MATLAB action ID whose key binding has been changed.
     * @param currentContext Current context where the key binding was updated.
     * @param previousBinding Previous bindings of MATLAB Action.
     * @param newBinding New bindings of MATLAB Action.
     */
    public void keyBindingChanged(String actionId, String currentContext, List<KeyStrokeList> previousBinding, List<KeyStrokeList> newBinding) {
        // Publishes the old and new bindings so the UI side can apply the same change.
        final Map<String, Object> mapData = new HashMap<String, Object>();

        mapData.put("actionId", actionId);
        mapData.put("oldBindings", previousBinding);
        mapData.put("newBindings", newBinding);
        // Published for every change, whatever the context; currentContext is not sent.
        messageService.publish(updateKeyBindingChannel,  mapData);
    }
}
