// Stand-in for the platform's widget library (com.mathworks.widgets): names of the state that tools keep.
package com.mathworks.widgets;

public interface StateConstants {
    enum Module { SYNTAX_TEXT_PANE, EDITOR }
}
