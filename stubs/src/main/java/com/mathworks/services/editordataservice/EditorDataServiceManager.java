// Stand-in for the platform's editordataservice classes (com.mathworks.services.editordataservice), written from their callers.
package com.mathworks.services.editordataservice;

import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Makes the data service of an editor's document: the document (its id is the channel's last part),
 * which takes the file and text the editor publishes on "channel/document" ({"filepath", "text"}),
 * and the features the registered providers make for it, highest priority first.
 */
public class EditorDataServiceManager {
    private static final EditorDataServiceManager INSTANCE = new EditorDataServiceManager();
    public static com.mathworks.services.editordataservice.EditorDataServiceManager getInstance() { return INSTANCE; }

    public com.mathworks.util.Disposable createNewEditorDataService(java.lang.String channel) {
        Document document = new Document(channel.substring(channel.lastIndexOf('/') + 1));
        Subscriber documentSubscriber = m -> {
            Map<?, ?> data = (Map<?, ?>) m.getData();
            document.update((String) data.get("filepath"), (String) data.get("text"));
        };
        MessageServiceFactory.getMessageService().subscribe(channel + "/document", documentSubscriber);
        EditorDataServiceBroadcast broadcast = new EditorDataServiceBroadcast(channel);
        List<EditorDataServiceFeatureProvider> providers = new ArrayList<EditorDataServiceFeatureProvider>(
                ImplementorsCacheFactory.getInstance().getImplementors(EditorDataServiceFeatureProvider.class));
        providers.sort(Comparator.comparingInt(EditorDataServiceFeatureProvider::priority).reversed());
        List<EditorFeature> features = new ArrayList<EditorFeature>();
        for (EditorDataServiceFeatureProvider p : providers) {
            try {
                if (p.isApplicable(document)) features.add(p.createFeature(broadcast, document));
            } catch (RuntimeException e) {
                System.err.println("Editor feature of " + p.getClass().getName() + " not made: " + e);
            }
        }
        return () -> {
            MessageServiceFactory.getMessageService().unsubscribe(channel + "/document", documentSubscriber);
            for (EditorFeature f : features) f.dispose();
            broadcast.dispose();
        };
    }

    public void initialize() {  }
}
