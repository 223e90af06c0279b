// Stand-in for the platform's network transport settings (com.mathworks.net.transport), written from its callers.
package com.mathworks.net.transport;

/** Gives the transport's settings (one set for the whole program). */
public final class MWTransportClientPropertiesFactory {

    private static final MWTransportClientProperties sProperties = new MWTransportClientProperties();

    private MWTransportClientPropertiesFactory() {
    }

    public static MWTransportClientProperties create() {
        return sProperties;
    }
}
