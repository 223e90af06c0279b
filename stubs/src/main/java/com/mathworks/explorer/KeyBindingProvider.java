// Stand-in for the platform's explorer classes (com.mathworks.explorer), written from their callers.
package com.mathworks.explorer;

public interface KeyBindingProvider {
}
