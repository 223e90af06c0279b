// Stand-in for the platform's bean editors (com.mathworks.beans.editors), written from their callers: told when an editor's value becomes valid or invalid.
package com.mathworks.beans.editors;

public interface ValueValidityListener extends java.util.EventListener {
    void valueValidityChanged(ValueValidityEvent event);
}
