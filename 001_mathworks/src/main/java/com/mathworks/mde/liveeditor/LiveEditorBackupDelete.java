/*
 * Tracks the backup files written for each open Live Editor document and, when that document
 * closes, either deletes them or just forgets them, depending on a cached preference. Opening a
 * client registers an empty path list under its document's unique key. Messages on the backup
 * write channel then add paths to that list. The subscriber records paths only for keys that are
 * already registered. The delete preference is read once in the constructor and then refreshed by
 * a preference listener, so the close handler reads the map instead of the preference store.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mde.liveeditor.widget.rtc.ConnectorFactory;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class LiveEditorBackupDelete implements LiveEditorGroup.LiveEditorApplicationListener {

    private static final String BACKUP_WRITE_CHANNEL = "/liveeditor/events/backup/write";
    private static final String BACKUP_WRITE_DATA_ID_KEY = "id";
    private static final String BACKUP_WRITE_DATA_PATH_KEY = "backupFilePath";
    private static final String BACKUP_DELETE_FILES = "AutoSaveDeleteFiles2";
    /**
     * Keyed by document unique key. Each vector lists backup paths in the order they were first
     * reported, with no duplicates.
     */
    private Map<String, Vector<String>> fBackups = new HashMap<String, Vector<String>>();
    private PrefListener fDeletePrefsListener;
    /**
     * Single-entry map shared with the preference listener, which overwrites the entry on every
     * change event.
     */
    private Map<String, Boolean> fDeletePrefs = new HashMap<String, Boolean>();
    private Subscriber fMessageSubscriber;

    public LiveEditorBackupDelete() {
        fDeletePrefs.put(BACKUP_DELETE_FILES, Prefs.getBooleanPref("EditorAutoSaveDeleteFiles2"));
        // The subscriber must exist before setupListeners runs, because that method subscribes it
        // either at once or when the connector becomes ready.
        fMessageSubscriber = getBackupSaveSubscriber();
        setupListeners();
    }

    void setupListeners() {
        fDeletePrefsListener = new BackupDeletePrefListener(fDeletePrefs);
        Prefs.addListener(fDeletePrefsListener, "EditorAutoSaveDeleteFiles2");
        if (Connector.isRunning()) {
            MessageServiceFactory.getMessageService().subscribe(BACKUP_WRITE_CHANNEL, fMessageSubscriber);
        } else {
            ConnectorFactory.runWhenReady(new Runnable() {
                @Override
                public void run() {
                    MessageServiceFactory.getMessageService().subscribe(BACKUP_WRITE_CHANNEL, fMessageSubscriber);
                }

            });
        }
    }

    @Override
    public void liveEditorOpened(LiveEditorClient liveEditorClient) {
        String rtcId = getRtcIdfromClient(liveEditorClient);
        // A null client yields the empty key, so nothing is registered for it.
        if (rtcId.isEmpty()) {
            return;
        }
        // Reopening a document with the same key replaces any list already held, which drops the
        // paths recorded so far.
        fBackups.put(rtcId, new Vector<String>());
    }

    @Override
    public void liveEditorClosed(LiveEditorClient liveEditorClient) {
        String rtcId = getRtcIdfromClient(liveEditorClient);
        if (rtcId.isEmpty()) {
            return;
        }
        if (fDeletePrefs.get(BACKUP_DELETE_FILES)) {
            // if this preference is set to true, delete all backups and remove entry in map
            deleteFilesOfClient(rtcId);
        } else {
            // if set to false, keep the backup files and remove entry in map
            fBackups.remove(rtcId);
        }
    }

    public Map<String, Vector<String>> getBackups() {
        return fBackups;
    }

    /**
     * Deletes each recorded path, then drops the entry. An unknown key does nothing.
     */
    private void deleteFilesOfClient(String rtcId) {
        if (fBackups.containsKey(rtcId)) {
            Vector<String> backupFiles = fBackups.get(rtcId);
            Iterator<String> it = backupFiles.iterator();

            while(it.hasNext()) {
                File f = new File(it.next().toString());

                // An exception from one deletion is logged, so the remaining files are still
                // attempted.
                try {
                    f.delete();
                } catch (Exception x) {
                    Log.logException(x);
                }
            }
            fBackups.remove(rtcId);
        }
    }

    private String getRtcIdfromClient (LiveEditorClient liveEditorClient) {
        String rtcId = "";
        if (liveEditorClient != null) {
            rtcId = liveEditorClient.getRichTextComponent().getDocument().getUniqueKey();
        }
        return rtcId;
    }

    private Subscriber getBackupSaveSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                Map<String, String> messageData = (Map<String, String>) message.getData();
                // Looks up the list by the message's id. A null list means the document was never
                // registered or has already closed, so the path is dropped.
                Vector<String> rtcBackupPaths = fBackups.get(messageData.get(BACKUP_WRITE_DATA_ID_KEY));
                String path = messageData.get(BACKUP_WRITE_DATA_PATH_KEY);
                if (rtcBackupPaths != null && !rtcBackupPaths.contains(path)) {
                    rtcBackupPaths.add(path);
                }
            }
        };
    }

    // Keeps the cached delete preference in sync with the stored preference
    private static class BackupDeletePrefListener implements PrefListener {
        private Map<String, Boolean> fDeletePref;

        BackupDeletePrefListener(Map<String, Boolean> deletePref) {
            fDeletePref = deletePref;
        }

        @Override
        public void prefChanged(PrefEvent event) {
            // The event's contents are ignored and the stored value is read again, so every change
            // event leaves the cached entry matching the store.
            Boolean deleteFiles = Prefs.getBooleanPref("EditorAutoSaveDeleteFiles2");
            fDeletePref.put(BACKUP_DELETE_FILES, deleteFiles);
        }
    }
}
