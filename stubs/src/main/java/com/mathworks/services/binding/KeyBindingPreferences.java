// Stand-in for the platform's KeyBindingPreferences (com.mathworks.services.binding), written from its callers.
package com.mathworks.services.binding;

public class KeyBindingPreferences {
}
