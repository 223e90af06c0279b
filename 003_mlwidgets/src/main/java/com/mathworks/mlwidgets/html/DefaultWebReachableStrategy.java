/*
 * Decides whether a web endpoint is unreachable by opening an HTTP connection to it, through the
 * proxy WebproxyFactory picks for the URL, or directly when there is none. The endpoint comes from
 * the constructor or setEndpoint, and with none set the check reports offline without any network
 * call.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.webproxy.WebproxyFactory;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public class DefaultWebReachableStrategy implements WebReachableStrategy
{
    private static final int JAVA_PINGER_TIMEOUT_MILLIS = 5000;

    private String fEndpoint;

    public DefaultWebReachableStrategy()
    {

    }

    public DefaultWebReachableStrategy(String endPoint)
    {
        fEndpoint = endPoint;
    }

    public void setEndpoint(String endpoint)
    {
        fEndpoint = endpoint;
    }

    @Override
    public boolean isOffline()
    {
        if (fEndpoint == null) {
            return true;
        }
        HttpURLConnection httpURLConnection = null;
        try {
            URL obj = new URL(fEndpoint);
            Proxy proxy = WebproxyFactory.findProxyForURL(obj);
            if (proxy != null) {
                httpURLConnection = (HttpURLConnection) obj.openConnection(proxy);
            }
            else {
                httpURLConnection = (HttpURLConnection) obj.openConnection();
            }
            // Only connecting is limited to 5 seconds; no read timeout is set, so getResponseCode
            // may wait longer.
            httpURLConnection.setConnectTimeout(JAVA_PINGER_TIMEOUT_MILLIS);
            httpURLConnection.connect();
            // A status of 400 or above, e.g. 404 or 503, counts as offline, while 200 counts as
            // reachable.
            return (httpURLConnection.getResponseCode() >= 400);
        }
        catch (Exception e) {
            // Any failure, such as a malformed URL, a connect timeout or a non-HTTP URL failing
            // the cast, is reported as offline.
            return true;
        }
        finally {
            if (httpURLConnection != null) {
                // Runs on every path once a connection object was created.
                httpURLConnection.disconnect();
            }
        }
    }
}
