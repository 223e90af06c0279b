// Stand-in for the platform's toolbars classes (com.mathworks.widgets.toolbars), written from their callers.
package com.mathworks.widgets.toolbars;

public class DefaultToolBars extends com.mathworks.matlab.api.toolbars.ToolBars {
}
