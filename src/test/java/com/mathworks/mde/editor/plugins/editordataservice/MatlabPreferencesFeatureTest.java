/*
 * Checks that a live-editor data service created for a document path publishes the editor
 * preferences on that document's feature channel. The test subscribes to the channel, creates the
 * service and reads the first message. It flips a preference, expects a second message, and after
 * disposal expects no further message.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import static org.junit.Assert.assertEquals;

import com.mathworks.services.Prefs;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.services.editordataservice.EditorDataServiceManager;
import com.mathworks.util.Disposable;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class MatlabPreferencesFeatureTest {
    // the preferences feature, made by its registered provider for the live script's data service, sends the editor the preferences and sends them again when one changes
    @Test
    public void preferencesGoToTheEditorAndFollowAChange() throws Exception {
        BlockingQueue<Map<?, ?>> sent = new LinkedBlockingQueue<Map<?, ?>>();
        // The subscription is made before the service is created so the initial message is not
        // missed. Each message's payload is the "data" entry of its data map.
        MessageServiceFactory.getMessageService().subscribe("/liveeditor/editordataservice/doc46/featureData/matlab.preferences",
                m -> sent.add((Map<?, ?>) ((Map<?, ?>) m.getData()).get("data")));
        Disposable feature = EditorDataServiceManager.getInstance().createNewEditorDataService("/liveeditor/editordataservice/doc46");
        boolean shown = Prefs.getBooleanPref("EditorShowLineNumbers");
        assertEquals(shown, sent.poll(10, TimeUnit.SECONDS).get("EditorShowLineNumbers"));
        // Flipping the stored value must produce a new message carrying the new value, within 10
        // seconds.
        Prefs.setBooleanPref("EditorShowLineNumbers", !shown);
        assertEquals(!shown, sent.poll(10, TimeUnit.SECONDS).get("EditorShowLineNumbers"));
        feature.dispose();
        Prefs.setBooleanPref("EditorShowLineNumbers", shown);
        // After dispose, restoring the preference must produce no message within one second, which
        // shows the change listener was removed.
        assertEquals(null, sent.poll(1, TimeUnit.SECONDS));
    }
}
