// Stand-in for the platform's com.teamdev.jxbrowser.chromium class StopFindAction, written from its callers.
package com.teamdev.jxbrowser.chromium;

public class StopFindAction {
    public static final StopFindAction CLEAR_SELECTION = new StopFindAction();
}
