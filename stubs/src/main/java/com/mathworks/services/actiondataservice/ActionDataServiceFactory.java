// Stand-in for the platform's actiondataservice classes (com.mathworks.services.actiondataservice), written from their callers.
package com.mathworks.services.actiondataservice;

import java.util.HashMap;
import java.util.Map;

public interface ActionDataServiceFactory {
    /** The action data service of the namespace: one per namespace, made at the first request. */
    static com.mathworks.services.actiondataservice.ActionDataService createClientActionDataService(java.lang.String namespace) {
        return Namespaces.get(namespace);
    }

    /** The services by namespace. */
    final class Namespaces {
        private static final Map<String, ActionDataService> SERVICES = new HashMap<String, ActionDataService>();

        private Namespaces() {
        }

        static synchronized ActionDataService get(String namespace) {
            return SERVICES.computeIfAbsent(namespace, ActionDataService::new);
        }

        static synchronized void forget(String namespace, ActionDataService service) {
            SERVICES.remove(namespace, service);
        }
    }
}
