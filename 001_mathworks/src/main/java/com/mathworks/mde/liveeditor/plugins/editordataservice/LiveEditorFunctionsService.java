/*
 * Keeps a Live Editor client's function list in step with "functions" messages from the editor
 * data service. The constructor registers an anonymous handler under the feature id. For each
 * message the handler looks up the client named by "editorId", stores it in the shared client
 * field and passes the message to updateFunctionsData, which copies the array into the client's
 * FunctionsInfo. dispose acts on whichever client the latest message found, so it does nothing
 * before a message has been handled.
 */
package com.mathworks.mde.liveeditor.plugins.editordataservice;

import com.mathworks.mde.liveeditor.LiveEditorApplication;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Service to read data for code browsing of Functions in LiveEditor.
 */
public class LiveEditorFunctionsService extends EditorFeature {

    private static final String FUNCTIONS = "functions";
    private static final String EDITOR_ID = "editorId";
    private static final String RESEND_REQUEST = "resendRequest";

    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    private LiveEditorClient client;

    /**
     * The Document argument is not kept. A null broadcast fails here with NullPointerException,
     * before any handler is registered.
     */
    public LiveEditorFunctionsService(EditorDataServiceBroadcast editorDataServiceBroadcast, Document document) throws NullPointerException {
        this.fEditorDataServiceBroadcast = Objects.requireNonNull(editorDataServiceBroadcast, "'editorDataServiceBroadcast' can not be null");
        registerResponseHandler();
    }

    @Override
    public String getFeatureId() {
        return "rtc.dataservice.functions";
    }

    private void registerResponseHandler() throws IllegalStateException {
        FeatureResponse responseHandler = new FeatureResponse() {
            @Override
            public Map<String, Object> handle(Map<String, Object> data) {
                try {
                    // A null data map or a missing "editorId" throws NullPointerException here.
                    // That exception, and any NullPointerException from updateFunctionsData,
                    // leaves as IllegalStateException. An unknown id gives a null client, and the
                    // message is skipped.
                    client = LiveEditorApplication.findLiveEditorClient(data.get(EDITOR_ID).toString());
                    if (client != null) {
                        updateFunctionsData(data);
                    }
                } catch (NullPointerException npEx) {
                    throw new IllegalStateException(npEx);
                }
                Map<String, Object> result = new HashMap<String, Object>();
                //ignoring the send back response for re-requesting the symbol table information, just return resend false.
                result.put(RESEND_REQUEST, false);
                return result;
            }
        };
        fEditorDataServiceBroadcast.registerFeatureResponseHandler(getFeatureId(), responseHandler);
    }

    private void updateFunctionsData(Map<String, Object> data) throws NullPointerException, IllegalArgumentException {
        Objects.requireNonNull(data, "'data' can not be null");

        if (data.containsKey(FUNCTIONS)) {
            try {
                // The functions value must arrive as an array whose elements are maps; any other
                // type is logged and turned into IllegalArgumentException.
                Object functionsValue = data.get(FUNCTIONS);
                Map[] functionsData;
                // A plain Object[] cannot be cast to Map[] even when every element is a map, so it
                // is copied one element at a time: Object[]{a, b} becomes a Map[2] holding a and
                // b. An array already typed Map[] is cast directly, and a null value passes
                // through as null.
                if (functionsValue instanceof Object[] && !(functionsValue instanceof Map[])) {
                    Object[] values = (Object[]) functionsValue;
                    functionsData = new Map[values.length];
                    for (int i = 0; i < values.length; i++) {
                        functionsData[i] = (Map) values[i];
                    }
                } else {
                    functionsData = (Map[]) functionsValue;
                }
                // The whole array replaces the client's functions each time, with no comparison
                // against the previous set.
                client.getFunctionsInfo().setFunctions(functionsData);
            } catch (ClassCastException cce) {
                Log.logException(cce);
                throw new IllegalArgumentException("data map is not in the structure as expected", cce.getCause());
            }
        }
    }


    /**
     * dispose the FunctionsInfo widget in LiveEditor client.
     */
    public void dispose() {
        if(client != null && client.getFunctionsInfo() != null) {
            client.getFunctionsInfo().dispose();
        }
    }
}
