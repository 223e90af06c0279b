/*
 * Relays toolstrip hover events for one document to a message channel for that document. The
 * constructor builds a table that maps toolset-qualified button names to action names, then
 * registers the feature with the document's hover notifier. Each hover callback looks the button
 * up and publishes its action with a hover flag. When there is no notifier, no callbacks arrive
 * and nothing is published.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.mde.editor.EditorToolstripHoverListener;
import com.mathworks.mde.editor.EditorToolstripHoverManager;
import com.mathworks.mde.editor.EditorToolstripHoverNotifier;
import com.mathworks.mde.liveeditor.LiveEditorToolSetFactory;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorFeature;

import java.util.HashMap;
import java.util.Map;

class ToolstripHoverFeature extends EditorFeature implements EditorToolstripHoverListener

{
    private final MessageService fMessageService;
    private final String fHoverChannel;
    private final EditorToolstripHoverNotifier fHoverNotifier;
    private final HashMap<String, String> fButtonToActionMap = new HashMap<>();

    ToolstripHoverFeature(Document document)
    {
        fMessageService = MessageServiceFactory.getMessageService();
        populateActionMap(LiveEditorToolSetFactory.getToolsetName(document.getFilename()));
        // The document's unique id makes this channel specific to the document, so a listener on
        // it sees only that document's hovers.
        fHoverChannel = "/editor/toolstrip/hover/" + document.getUniqueId();
        fHoverNotifier = EditorToolstripHoverManager.getInstance().getNotifier(document.getUniqueId());
        if (fHoverNotifier != null) {
            fHoverNotifier.addHoverListener(this);
        }
    }

    @Override
    public String getFeatureId() {
        return "toolstrip.hover";
    }

    @Override
    public void dispose() 
    {
        if (fHoverNotifier != null) {
            fHoverNotifier.removeHoverListener(this);
        }
        // The table is cleared after the listener is removed, so any late callback finds no button
        // and publishes nothing.
        fButtonToActionMap.clear();
    }

    @Override
    public void onToolstripHoverOver(String button)
    {
        publishHoverEvent(button, true);
    }

    @Override
    public void onToolstripHoverAway(String button)
    {
        publishHoverEvent(button, false);
    }

    private void publishHoverEvent(String button, boolean onOff)
    {
        // Buttons that are not in the table, including those of another toolset, are ignored.
        if (!fButtonToActionMap.containsKey(button)) return;
        String action = fButtonToActionMap.get(button);
        Map hoverMessageData = new HashMap<>();
        hoverMessageData.put("action", action);
        hoverMessageData.put("isHovering", onOff);
        // For example, with toolset name T, hovering over "T:step" publishes the action "rtc_step"
        // with isHovering true. Moving away sends the same action with isHovering false.
        fMessageService.publish(fHoverChannel, hoverMessageData);
    }

    private void populateActionMap(String toolsetName)
    {
            // Every key is prefixed with the toolset name derived from the document's filename, so
            // only that toolset's buttons match.
            fButtonToActionMap.put(toolsetName + ":run", "rtc_run");
            fButtonToActionMap.put(toolsetName + ":pause_execution", "rtc_pause");
            fButtonToActionMap.put(toolsetName + ":step", "rtc_step");
            fButtonToActionMap.put(toolsetName + ":continue", "rtc_continue");
            fButtonToActionMap.put(toolsetName + ":exit_debug", "rtc_stop_execution");
            fButtonToActionMap.put(toolsetName + ":run_section", "rtc_run_section");
            fButtonToActionMap.put(toolsetName + ":run_section_advance", "rtc_run_section_advance");
            fButtonToActionMap.put(toolsetName + ":run_section_end", "rtc_run_section_end");
    }
}
