// Stand-in for the platform's editordataservice classes (com.mathworks.services.editordataservice), written from their callers.
package com.mathworks.services.editordataservice;

import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A document's link to its editor: a feature's data goes out on "channel/featureData/featureId"
 * (with the document state it was made from, where given), and a request the editor sends on
 * "channel/request/featureId" goes to the feature's handler, whose answer goes out on
 * "channel/response/featureId".
 */
public class EditorDataServiceBroadcast {
    private final String fChannel;
    private final List<Object[]> fSubscriptions = new CopyOnWriteArrayList<Object[]>();

    public EditorDataServiceBroadcast() {
        this("");
    }

    EditorDataServiceBroadcast(String channel) {
        fChannel = channel;
    }

    public void updateFeatureData(java.lang.String featureId, java.util.Map featureData) { updateFeatureData(featureId, featureData, -1); }

    public void registerFeatureResponseHandler(java.lang.String featureId, com.mathworks.services.editordataservice.EditorFeature.FeatureResponse handler) {
        String channel = fChannel + "/request/" + featureId;
        Subscriber s = m -> {
            Map<String, Object> answer = handler.handle((Map<String, Object>) m.getData());
            if (answer != null) MessageServiceFactory.getMessageService().publish(fChannel + "/response/" + featureId, (Object) answer);
        };
        MessageServiceFactory.getMessageService().subscribe(channel, s);
        fSubscriptions.add(new Object[]{channel, s});
    }

    public void updateFeatureData(java.lang.Object featureId, java.util.Map featureData, int state) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("data", featureData);
        if (state >= 0) data.put("state", state);
        MessageServiceFactory.getMessageService().publish(fChannel + "/featureData/" + featureId, (Object) data);
    }

    /** Drops the handlers' subscriptions. */
    void dispose() {
        for (Object[] s : fSubscriptions) MessageServiceFactory.getMessageService().unsubscribe((String) s[0], (Subscriber) s[1]);
        fSubscriptions.clear();
    }
}
