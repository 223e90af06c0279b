// Stand-in for the platform's SettingTypeException (com.mathworks.services.settings), written from its callers.
package com.mathworks.services.settings;

public class SettingTypeException extends SettingException {

    public SettingTypeException(String message) {
        super(message);
    }
}
