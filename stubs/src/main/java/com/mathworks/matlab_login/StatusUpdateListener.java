// Stand-in for the platform's account login (com.mathworks.matlab_login), written from its callers.
package com.mathworks.matlab_login;

/** Hears that the login status changed. */
public interface StatusUpdateListener {
    void updateStatus();
}
