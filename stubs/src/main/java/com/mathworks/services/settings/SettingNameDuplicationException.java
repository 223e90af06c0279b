// Stand-in for the platform's settings tree (com.mathworks.services.settings), written from its callers.
package com.mathworks.services.settings;

public class SettingNameDuplicationException extends SettingException {

    public SettingNameDuplicationException(String message) {
        super(message);
    }
}
