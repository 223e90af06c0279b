// Stand-in for the platform's settings tree (com.mathworks.services.settings), written from its callers.
package com.mathworks.services.settings;

public class SettingAccessException extends SettingException {

    public SettingAccessException(String message) {
        super(message);
    }
}
