// Stand-in for the platform's SettingLevel (com.mathworks.services.settings), written from its callers.
package com.mathworks.services.settings;

/** The level a setting value is stored at: the user's stored preferences or this session only; FACTORY is the shipped default. */
public enum SettingLevel {
    USER, SESSION, FACTORY
}
