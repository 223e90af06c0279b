package com.mathworks.mde.editor.plugins.editordataservice;

import static org.junit.Assert.assertEquals;

import com.mathworks.services.Prefs;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.util.ImplementorsCacheFactory;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class MatlabPreferencesFeatureTest {
    // job 46: the preferences feature, made by its registered provider, sends the editor the preferences and sends them again when one changes
    @Test
    public void preferencesGoToTheEditorAndFollowAChange() throws Exception {
        BlockingQueue<Map<?, ?>> sent = new LinkedBlockingQueue<Map<?, ?>>();
        EditorDataServiceBroadcast broadcast = new EditorDataServiceBroadcast() {
            @Override public void updateFeatureData(String feature, Map data) {
                if ("matlab.preferences".equals(feature)) sent.add(data);
            }
        };
        EditorFeature feature = null;
        for (EditorDataServiceFeatureProvider p : ImplementorsCacheFactory.getInstance().getImplementors(EditorDataServiceFeatureProvider.class)) {
            if (p instanceof MatlabPreferencesFeatureProvider && p.isApplicable(new Document())) feature = p.createFeature(broadcast, new Document());
        }
        boolean shown = Prefs.getBooleanPref("EditorShowLineNumbers");
        assertEquals(shown, sent.poll(10, TimeUnit.SECONDS).get("EditorShowLineNumbers"));
        Prefs.setBooleanPref("EditorShowLineNumbers", !shown);
        assertEquals(!shown, sent.poll(10, TimeUnit.SECONDS).get("EditorShowLineNumbers"));
        feature.dispose();
        Prefs.setBooleanPref("EditorShowLineNumbers", shown);
        assertEquals(null, sent.poll(1, TimeUnit.SECONDS));
    }
}
