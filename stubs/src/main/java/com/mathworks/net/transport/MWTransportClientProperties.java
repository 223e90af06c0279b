// Stand-in for the platform's network transport settings (com.mathworks.net.transport), written from its callers.
package com.mathworks.net.transport;

/** The proxy that the platform's network transport uses. */
public class MWTransportClientProperties {

    private volatile String fProxyHost = "";
    private volatile String fProxyPort = "";
    private volatile String fProxyUser = "";
    private volatile String fProxyPassword = "";

    MWTransportClientProperties() {
    }

    public void setProxyHost(String host) {
        fProxyHost = host == null ? "" : host;
    }

    public void setProxyPort(String port) {
        fProxyPort = port == null ? "" : port;
    }

    public void setProxyUser(String user) {
        fProxyUser = user == null ? "" : user;
    }

    public void setProxyPassword(String password) {
        fProxyPassword = password == null ? "" : password;
    }

    String getProxyHost() {
        return fProxyHost;
    }

    String getProxyPort() {
        return fProxyPort;
    }

    String getProxyUser() {
        return fProxyUser;
    }

    String getProxyPassword() {
        return fProxyPassword;
    }
}
