/*
 * Classifies the connected client from the TYPE entry of the user manager's client type
 * properties, matching it by prefix or substring. A worker flag, kept by the connector lifecycle
 * callbacks, is the fallback when the type string matches none of the checks. getClientType
 * swallows any exception and reports OTHER.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.matlabserver.connector.api.ConnectorLifecycle;
import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistryFactory;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Determines the type of client connected to MATLAB.
 */
public class MatlabClientUtilities {
    /**
     * Various client types
     */
    public enum ClientType {
        /**
         * MATLAB Online(motw)
         */
        MATLAB_ONLINE,
        /**
         * Academy(matlab-academy)
         */
        MATLAB_ACADEMY,
        /**
         * MATLAB Mobile
         */
        MATLAB_MOBILE,
        /**
         * MATLAB workers
         */
        MATLAB_WORKER,
        OTHER
    }

    /**
     * Set to true by the WORKER_STARTING callback and to false by the WORKER_STOPPING callback.
     * getClientType reads it only when the type string matched none of the online, academy or
     * mobile checks.
     */
    private static AtomicBoolean isMatlabWorker = new AtomicBoolean(false);

    /**
     * Get the client type in from ClientTypeProperties
     * @return ClientType, one of MATLAB_ONLINE, MATLAB_ACADEMY, MATLAB_MOBILE, MATLAB_WORKER or OTHER
     */
    public static ClientType getClientType() {
        // The order of the checks decides overlaps. A type starting with "jsd" or "motw" is
        // MATLAB_ONLINE even if it also contains "mobile", and a type starting with
        // "matlab-academy" that contains "mobile" is MATLAB_ACADEMY. A null or unmatched type
        // falls through to the worker flag.
        try {
            final String type = getType();
            if (isMatlabOnline(type)) {
                return ClientType.MATLAB_ONLINE;
            } else if (isMatlabAcademy(type)) {
                return ClientType.MATLAB_ACADEMY;
            } else if (isMatlabMobile(type)) {
                return ClientType.MATLAB_MOBILE;
            } else if (isMatlabWorker.get()) {
                return ClientType.MATLAB_WORKER;
            } else {
                return ClientType.OTHER;
            }
        } catch (final Exception ignored) {
        }
        return ClientType.OTHER;
    }

    /**
     * Whether the client type starts with "jsd"
     * @return Boolean flag signifying if client is JSD
     */
    public static boolean isJSD() {
        // Unlike getClientType, this method catches no exception from the registry lookup.
        final String type = getType();

        return type != null && type.startsWith("jsd");
    }

    private static String getType() {
        return (String) ClientServiceRegistryFactory.getClientServiceRegistryFacade().getUserManager().getClientTypeProperties().get("TYPE");
    }

    private static boolean isMatlabOnline(final String type) {
        return type != null && (type.startsWith("motw") || type.startsWith("jsd"));
    }

    private static boolean isMatlabMobile(final String type) {
        return type != null && type.contains("mobile");
    }

    private static boolean isMatlabAcademy(final String type) {
        return type != null && type.startsWith("matlab-academy");
    }

    @ConnectorLifecycle(ConnectorLifecycle.Phase.WORKER_STARTING)
    public static void handleWorkerStarting() {
        isMatlabWorker.set(true);
    }

    @ConnectorLifecycle(ConnectorLifecycle.Phase.WORKER_STOPPING)
    public static void handleWorkerStopping() {
        isMatlabWorker.set(false);
    }
}
