// Stand-in for the platform's com.teamdev.jxbrowser.chromium class ContextMenuHandler, written from its callers.
package com.teamdev.jxbrowser.chromium;

public interface ContextMenuHandler {
}
