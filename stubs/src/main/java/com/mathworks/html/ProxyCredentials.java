// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** A user name and password for a proxy. */
public class ProxyCredentials {

    private final String fUsername;
    private final String fPassword;

    public ProxyCredentials(String username, String password) {
        fUsername = username;
        fPassword = password;
    }

    public String getUsername() {
        return fUsername;
    }

    public String getPassword() {
        return fPassword;
    }
}
