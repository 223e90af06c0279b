/*
 * Publishes a stop message carrying the stored id when disposed, unless it is flagged as being
 * serialized at that moment.
 */
package com.mathworks.mde.embeddedoutputs.evaluation;

import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;

public class LifeCycle {
    private final MessageService fMessageService = MessageServiceFactory.getMessageService();
    private final String fUniqueKey;

    private boolean isBeingSerialized;

    public LifeCycle(String uniqueId, boolean isBeingSerialized) {
        fUniqueKey = uniqueId;
        setSerialization(isBeingSerialized);
    }

    public void setSerialization(boolean isBeingSerialized) {
        this.isBeingSerialized = isBeingSerialized;
    }

    public void dispose() {
        // Only the flag's value at dispose time counts, since setSerialization can change it any
        // number of times before.
        if(!isBeingSerialized) {
            fMessageService.publish("/embeddedoutputs/editor/stop", fUniqueKey);
        }
    }
}
