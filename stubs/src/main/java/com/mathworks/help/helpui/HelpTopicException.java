// Stand-in for the platform's com.mathworks.help.helpui class HelpTopicException, written from its callers.
package com.mathworks.help.helpui;

public class HelpTopicException extends java.lang.Exception {
    public HelpTopicException() {}
    public HelpTopicException(java.lang.String message) {}
}
