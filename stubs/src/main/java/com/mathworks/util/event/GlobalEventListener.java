// Stand-in for the platform's global event bus (com.mathworks.util.event), written from its callers.
package com.mathworks.util.event;

public interface GlobalEventListener {

    void actionPerformed(String actionCommand);
}
