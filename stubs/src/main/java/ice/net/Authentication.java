// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.net;

/** A user name and password (for a proxy). */
public class Authentication {

    private final String fRealm;
    private String fUserName;
    private String fPassword;

    public Authentication(String realm) {
        fRealm = realm;
    }

    public void setUserName(String userName) {
        fUserName = userName;
    }

    public void setPassword(String password) {
        fPassword = password;
    }

    public String getUserName() {
        return fUserName;
    }

    public String getPassword() {
        return fPassword;
    }
}
