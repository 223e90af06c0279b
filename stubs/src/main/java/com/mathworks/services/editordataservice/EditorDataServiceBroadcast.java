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

    public void updateFeatureData(java.lang.String a0, java.util.Map a1) { updateFeatureData(a0, a1, -1); }

    public void registerFeatureResponseHandler(java.lang.String a0, com.mathworks.services.editordataservice.EditorFeature.FeatureResponse a1) {
        String channel = fChannel + "/request/" + a0;
        Subscriber s = m -> {
            Map<String, Object> answer = a1.handle((Map<String, Object>) m.getData());
            if (answer != null) MessageServiceFactory.getMessageService().publish(fChannel + "/response/" + a0, (Object) answer);
        };
        MessageServiceFactory.getMessageService().subscribe(channel, s);
        fSubscriptions.add(new Object[]{channel, s});
    }

    public void updateFeatureData(java.lang.Object a0, java.util.Map a1, int a2) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("data", a1);
        if (a2 >= 0) data.put("state", a2);
        MessageServiceFactory.getMessageService().publish(fChannel + "/featureData/" + a0, (Object) data);
    }

    /** Drops the handlers' subscriptions. */
    void dispose() {
        for (Object[] s : fSubscriptions) MessageServiceFactory.getMessageService().unsubscribe((String) s[0], (Subscriber) s[1]);
        fSubscriptions.clear();
    }
}
