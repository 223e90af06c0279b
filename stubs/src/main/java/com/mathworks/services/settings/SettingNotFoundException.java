// Stand-in for the platform's SettingNotFoundException (com.mathworks.services.settings), written from its callers.
package com.mathworks.services.settings;

public class SettingNotFoundException extends SettingException {

    public SettingNotFoundException(String message) {
        super(message);
    }
}
