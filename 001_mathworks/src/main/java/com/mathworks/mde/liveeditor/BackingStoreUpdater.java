/*
 * Publishes the absolute path of a Live Editor document's file whenever its backing store reports
 * a load or a save. Each message goes to a channel ending in the document's unique key and carries
 * a map with a single fileName entry; publish can also be called directly. The listener is
 * registered in the constructor and removed by dispose.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.BackingStoreEventListener;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;

import java.util.HashMap;
import java.util.Map;

/**
 *  Listens to each Livescript and publishes filename whenever there is a load() or save()
 */
final class BackingStoreUpdater {
    
    private final AbstractFileBackingStore<RichDocument> fBackingStore;
    private final String fUniqueKey;
    /**
     * The field initializer runs before the constructor body, so the listener already exists when
     * the constructor registers it.
     */
    private final BackingStoreEventListener<RichDocument> fBackingStoreEventListener = createBackingStoreEventListener();
    
    private static final String FILE_NAME_UPDATED = "/liveeditor/event/FileNameUpdated/";
    
    BackingStoreUpdater(final String uniqueKey, final AbstractFileBackingStore<RichDocument> backingStore) {
        fBackingStore = backingStore;
        fUniqueKey = uniqueKey;
        // Listens to every load() and save() on a Livescript and publishes filename
        fBackingStore.addBackingStoreEventListener(fBackingStoreEventListener);
    }
    
    private BackingStoreEventListener<RichDocument> createBackingStoreEventListener() {
        return new BackingStoreEventListener<RichDocument>() {
            @Override
            public void backingStoreSaved(final BackingStore<RichDocument> backingStore) {
               updateFileName();   
            }

            @Override
            public void backingStoreLoaded(final BackingStore<RichDocument> backingStore) {
                updateFileName();   
                
            }
        };
    }
    
    private void updateFileName() {
        // The store must have a file when it loads or saves. The published path is absolute, for
        // example /work/a.mlx.
        publish(fBackingStore.getFile().getAbsolutePath());
    }
    
    public void publish(final String filename) {
        final Map<String, String> messageData = new HashMap<String, String>();
        
        messageData.put("fileName", filename);
        
        // For a unique key k the channel is /liveeditor/event/FileNameUpdated/k.
        MessageServiceFactory.getMessageService().publish(FILE_NAME_UPDATED + fUniqueKey, messageData);
    }
    
    public void dispose() {
        fBackingStore.removeBackingStoreEventListener(fBackingStoreEventListener);
    }
}
