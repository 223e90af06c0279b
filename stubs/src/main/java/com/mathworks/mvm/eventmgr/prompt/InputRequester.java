// Stand-in for the host engine's kinds of input prompt (com.mathworks.mvm.eventmgr.prompt), written from its callers.
package com.mathworks.mvm.eventmgr.prompt;

public enum InputRequester {
    COMMAND_PROMPT,
    DEBUG_PROMPT,
    KEYBOARD_PROMPT,
    SF_EML_DEBUG_PROMPT,
    INPUT_FUNCTION
}
