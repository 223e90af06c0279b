// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components.popups;

/** How a popup list shows its items. */
public enum ListStyle { TEXT_ONLY, ICON_TEXT, SINGLE_LINE_DESCRIPTION, MULTI_LINE_DESCRIPTION }
