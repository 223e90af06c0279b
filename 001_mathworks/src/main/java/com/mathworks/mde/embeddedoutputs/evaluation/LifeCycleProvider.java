/*
 * Attaches a lifecycle feature to every document. Each feature registers a handler under its
 * feature id that builds a LifeCycle from the first request's id and serializing flag. Later
 * requests only update that flag, and disposing the feature disposes the LifeCycle if one exists.
 */
package com.mathworks.mde.embeddedoutputs.evaluation;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

import java.util.HashMap;
import java.util.Map;

public class LifeCycleProvider implements EditorDataServiceFeatureProvider {

    @Override
    public boolean isApplicable(Document document) {
        return true;
    }

    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast broadcast, Document document) {
        return new LifeCycleFeature(broadcast, document);
    }

    @Override
    public int priority() {
        return 0;
    }

    private class LifeCycleFeature extends EditorFeature {
        private static final String LIFE_CYCLE_FEATURE_ID = "matlab.code.embeddedoutputs.evaluation.lifecycle";

        private LifeCycle fLifeCycle;
    
        private LifeCycleFeature(EditorDataServiceBroadcast broadcast, Document document) {
            broadcast.registerFeatureResponseHandler(LIFE_CYCLE_FEATURE_ID, new FeatureResponse() {

                @Override
                public Map<String, Object> handle(Map<String, Object> featureRequest) {
                    // Once a LifeCycle exists it keeps its first id; later requests only change
                    // the serialization flag, and any id they carry is ignored.
                    if(fLifeCycle != null) {
                        // The cast unboxes a Boolean, so a missing "isSerializing" entry throws
                        // NullPointerException and a non-Boolean value throws ClassCastException.
                        boolean isBeingSerialized = (boolean)featureRequest.get("isSerializing");
                        fLifeCycle.setSerialization(isBeingSerialized);
                        return new HashMap<String, Object>();
                    }

                    String id = (String) featureRequest.get("id");
                    boolean isBeingSerialized = (boolean)featureRequest.get("isSerializing");
                    fLifeCycle = new LifeCycle(id, isBeingSerialized);
                    return new HashMap<String, Object>();
                }
            });
        }

        @Override
        public String getFeatureId() {
            return LIFE_CYCLE_FEATURE_ID;
        }

        @Override
        public void dispose() {
            // If no request ever arrived, no LifeCycle exists and nothing is published.
            if(fLifeCycle != null) {
                fLifeCycle.dispose();
            }
        }
    }
}
