// Stand-in for the platform's preferences dialog framework (com.mathworks.widgets.prefs), written from its callers.
package com.mathworks.widgets.prefs;

/** Where the help of a preferences page is: a help map file and a topic of it. */
public class PrefsHelp {
    private final String fHelpMapPath;
    private final String fHelpTopicKey;

    public PrefsHelp() { this(null, null); }

    public PrefsHelp(String helpMapPath, String helpTopicKey) {
        fHelpMapPath = helpMapPath;
        fHelpTopicKey = helpTopicKey;
    }

    public String getHelpMapPath() { return fHelpMapPath; }
    public String getHelpTopicKey() { return fHelpTopicKey; }
}
