/*
 * Registers a handler with the editor data-service broadcast under the id rtc.execution.controlc.
 * Each request sends an interrupt to the Command Window, ignores the request contents and returns
 * no data.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.mde.cmdwin.CmdWinMLIF;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;

import java.util.Map;

public class ControlCFeature extends EditorFeature {

    public ControlCFeature(final EditorDataServiceBroadcast broadcast) {
        final FeatureResponse featureResponse = createFeatureResponse();
        // Registration happens in the constructor, so the handler is active as soon as the feature
        // exists.
        broadcast.registerFeatureResponseHandler(this.getFeatureId(), featureResponse);
    }

    private static FeatureResponse createFeatureResponse() {
        return new FeatureResponse(){
            @Override
            public Map<String, Object> handle(Map<String, Object> requestData) {
                CmdWinMLIF.sendInterruptMsg();
                return null;
            }
        };
    }

    @Override
    public String getFeatureId() {
        return "rtc.execution.controlc";
    }
}
