// Stand-in for the platform's account login (com.mathworks.matlab_login), written from its callers.
package com.mathworks.matlab_login;

/** Who is signed in: the status and the user's names and address (empty when nobody is). */
public class LoginInfo {
    private final boolean fLoggedIn;
    private final String fFirstName, fLastName, fEmail, fDisplayName;

    public LoginInfo(boolean loggedIn, String firstName, String lastName, String email, String displayName) {
        fLoggedIn = loggedIn;
        fFirstName = firstName;
        fLastName = lastName;
        fEmail = email;
        fDisplayName = displayName;
    }

    public boolean getLogInStatus() { return fLoggedIn; }
    public String getFirstName() { return fFirstName; }
    public String getLastName() { return fLastName; }
    public String getEmailAddress() { return fEmail; }
    public String getDisplayName() { return fDisplayName; }
}
