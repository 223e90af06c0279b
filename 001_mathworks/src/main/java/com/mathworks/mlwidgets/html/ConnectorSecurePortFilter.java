package com.mathworks.mlwidgets.html;

import com.mathworks.html.Url;
import com.mathworks.html.UrlFilter;
import com.mathworks.html.WebUrl;
import com.mathworks.matlabserver.connector.api.Connector;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** 
 * URLFilter that allows localhost connections to the Connector
 * 
 */
public class ConnectorSecurePortFilter implements UrlFilter {
    private static final Set<String> LOCALHOST_VALUES = new HashSet<String>(Arrays.asList("localhost", "127.0.0.1"));
    
    static {
        // Asks the Connector service to start when the class is loaded; any exception is swallowed
        // so class loading still succeeds.
        try {
            Connector.ensureServiceOn();
        } catch (Exception ex) {
            // Doesn't matter
        }
    }
    
    @Override
    public boolean acceptUrl(Url url) {
        if (url instanceof WebUrl) {
            URL javaUrl = ((WebUrl) url).toURL();
            String host = javaUrl.getHost();
            // The host must match one of the two spellings exactly, so any other loopback address
            // is rejected; the port is read from the Connector on each call.
            if ( LOCALHOST_VALUES.contains(host) ) {
                return javaUrl.getPort() == getSecurePort();
            }
        }
        return false;
    }
    
    private int getSecurePort() {
        return Connector.getSecurePort();
    }
}
