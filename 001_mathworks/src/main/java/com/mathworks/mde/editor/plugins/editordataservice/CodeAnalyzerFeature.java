/*
 * Keeps a Code Analyzer setting in step with the active Code Analyzer configuration. Each instance
 * registers a listener that, on every configuration change, copies the active configuration's
 * messages into a string setting under matlab/codeanalyzer. The constructor's arguments are not
 * stored, and dispose removes the listener so the copying stops.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.messageservice.MessageService;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CodeAnalyzerFeature extends EditorFeature
{
    private MLint.CodeAnalyzerContentType fMessageType;
    /**
     * Created during field initialization, so the listener exists before the constructor registers
     * it. dispose later removes this same object.
     */
    private final ChangeListener fMLintConfigListener = createMLintConfigChangeListener();

    public CodeAnalyzerFeature(EditorDataServiceBroadcast broadcast,
                               Document document,
                               MessageService messageService)
    {
        MLintPrefsUtils.addConfigurationListener(fMLintConfigListener);
    }

    private static ChangeListener createMLintConfigChangeListener()
    {
        return new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                String messages = MLintPrefsUtils.getActiveConfiguration().getMessagesAsString();
                try {
                    // The messages go into the ModifiedDefaultSettings entry under the
                    // matlab/codeanalyzer setting path. A failed write is logged rather than
                    // thrown, and the listener stays registered.
                    SettingUtils.getSetting(SettingUtils.getSettingPath(new String[]{
                        "matlab", "codeanalyzer"}), String.class,
                                            "ModifiedDefaultSettings").set(messages);
                } catch (SettingException ex) {
                    Log.logException(ex);
                }
            }
        };
    }
    
    @Override
    public String getFeatureId()
    {
        return "matlab.code.codeanalyzer";
    }

    public void dispose()
    {
        MLintPrefsUtils.removeConfigurationListener(fMLintConfigListener);
    }
}
