// Stand-in for the platform's toolbars classes (com.mathworks.matlab.api.toolbars), written from their callers.
package com.mathworks.matlab.api.toolbars;

public class ToolBarGroupID {
}
