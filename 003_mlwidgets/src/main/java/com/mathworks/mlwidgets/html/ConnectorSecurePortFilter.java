package com.mathworks.mlwidgets.html;

import com.mathworks.html.Url;
import com.mathworks.html.UrlFilter;
import com.mathworks.html.WebUrl;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * UrlFilter that only accepts localhost URLs on the MATLAB Connector secure port.
 */
class ConnectorSecurePortFilter implements UrlFilter {
    private static final Object[] NO_ARGS = {};
    private static final Set<String> LOCALHOST_VALUES;

    static {
        LOCALHOST_VALUES = new HashSet<>(Arrays.asList("localhost", "127.0.0.1"));
    }

    /**
     * Count of one: the first completed callback opens it for every later wait.
     */
    private final CountDownLatch fSecurePortCountDownLatch = new CountDownLatch(1);
    private int fSecurePort;

    ConnectorSecurePortFilter() {
        requestSecurePort();
    }

    @Override
    public boolean acceptUrl(Url url) {
        boolean acceptUrl = false;
        // Non-web URLs, such as file or custom-protocol ones, are always rejected.
        if (url instanceof WebUrl) {
            URL urlJava = ((WebUrl) url).toURL();
            String host = urlJava.getHost();

            // Exact, case-sensitive string match against the two host values.
            if (LOCALHOST_VALUES.contains(host)) {
                // getPort is -1 when the URL names no port; the protocol's default port is not
                // substituted.
                int requestedPort = urlJava.getPort();
                acceptUrl = (requestedPort == getSecurePort());
            }
        }

        return acceptUrl;
    }

    private int getSecurePort() {
        int port = 0;

        if (Matlab.isMatlabAvailable()) {
            try {
                // Waits at most 5 seconds and ignores whether the wait timed out, so fSecurePort
                // is read anyway and is 0 if the callback has not set it. Without the engine, or
                // on interruption, 0 is returned.
                fSecurePortCountDownLatch.await(Long.valueOf(5), TimeUnit.SECONDS);
                port = fSecurePort;
            }
            catch (InterruptedException e) {
                // nothing - 0 will be returned
            }
        }

        return port;
    }

    private void requestSecurePort() {
        if (Matlab.isMatlabAvailable()) {
            Matlab matlab = new Matlab();
            // The service is asked to start before its port is queried.
            matlab.fevalNoOutput("connector.ensureServiceOn", NO_ARGS);
            matlab.feval("connector.securePort", NO_ARGS, new SecurePortObserver());
        }
    }

    private class SecurePortObserver implements CompletionObserver {
        @Override
        public void completed(int i, Object o) {
            // Only a non-empty double[] sets the port, e.g. {1234.0} gives 1234; any other result
            // leaves 0. The latch is counted down either way, so waiting callers are released at
            // once.
            if (o instanceof double[]) {
                double[] port = (double[]) o;
                if (port.length > 0) {
                    fSecurePort = (int) port[0];
                }
            }

            fSecurePortCountDownLatch.countDown();
        }
    }
}
