/*
 * Keeps a Live Editor client's section list in step with "sections" messages, using the same flow
 * as the functions service. A handler registered in the constructor finds the client by "editorId"
 * and records it in the client field, which dispose later uses. It then passes the message to
 * updateSectionsData and always replies with resendRequest false.
 */
package com.mathworks.mde.liveeditor.plugins.editordataservice;

import com.mathworks.mde.liveeditor.LiveEditorApplication;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class LiveEditorSectionsService extends EditorFeature {

    private static final String SECTIONS = "sections";
    private static final String EDITOR_ID = "editorId";
    private static final String RESEND_REQUEST = "resendRequest";

    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    private LiveEditorClient client;

    /**
     * There is no null check here: a null broadcast throws NullPointerException when the handler
     * is registered.
     */
    public LiveEditorSectionsService(EditorDataServiceBroadcast editorDataServiceBroadcast, Document document) {
        this.fEditorDataServiceBroadcast = editorDataServiceBroadcast;
        registerResponseHandler();
    }

    @Override
    public String getFeatureId() {
        return "rtc.dataservice.sections";
    }

    private void registerResponseHandler() throws IllegalStateException {
        FeatureResponse responseHandler = new FeatureResponse() {
            @Override
            public Map<String, Object> handle(Map<String, Object> data) {
                try{
                    client = LiveEditorApplication.findLiveEditorClient(data.get(EDITOR_ID).toString());
                    if(client != null) {
                        updateSectionsData(data);
                    }
                } catch (NullPointerException ex) {
                    throw new IllegalStateException(ex);
                }
                    
                
                Map<String, Object> result = new HashMap<String, Object>();
                result.put(RESEND_REQUEST, false);
                
                return result;
            }
        };
        fEditorDataServiceBroadcast.registerFeatureResponseHandler(getFeatureId(), responseHandler);
    }

    private void updateSectionsData(Map<String, Object> data) throws NullPointerException, IllegalArgumentException {
        Objects.requireNonNull(data, "'data' can not be null");

        if (data.containsKey(SECTIONS)) {
            try {
                Map[] sections;

                // The value is cast to Object[] only to read its length. An empty array of any
                // element type becomes a new Map[0]. A non-empty one must already be typed Map[],
                // so an Object[] of maps throws ClassCastException, which is reported as
                // IllegalArgumentException. A null value throws NullPointerException, which the
                // handler wraps as IllegalStateException.
                if (((Object[]) data.get(SECTIONS)).length == 0) {
                    sections = new Map[0];
                } else {
                    sections = (Map[]) data.get(SECTIONS);
                }
                

                // Arrays.deepEquals compares the arrays element by element with Map.equals, so
                // setSections runs only when the list changed. For example, resending the same two
                // sections leaves SectionsInfo untouched.
                if (!Arrays.deepEquals(sections, client.getSectionsInfo().getSections())) {
                    client.getSectionsInfo().setSections(sections);
                }
            } catch (ClassCastException cce) {
                throw new IllegalArgumentException("data map is not in the structure as expected", cce.getCause());
            }
        }
    }

    
    /**
     * dispose the SectionsInfo widget in LiveEditor client.
     */
    public void dispose() {
        if(client != null && client.getSectionsInfo() != null) {
            client.getSectionsInfo().dispose();
        }
    }
}
