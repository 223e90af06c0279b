// Stand-in for the platform's settings tree (com.mathworks.services.settings), written from its callers.
package com.mathworks.services.settings;

public class SettingException extends Exception {

    public SettingException(String message) {
        super(message);
    }

    public SettingException(String message, Throwable cause) {
        super(message, cause);
    }
}
