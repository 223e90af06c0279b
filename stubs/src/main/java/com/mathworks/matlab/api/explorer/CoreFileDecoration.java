// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import javax.swing.Icon;

/** The decorations that the file browser itself shows. */
public final class CoreFileDecoration {
    public static final FileDecoration<Icon> ICON = new FileDecoration<Icon>("ICON");
    public static final FileDecoration<Icon> OPEN_ICON = new FileDecoration<Icon>("OPEN_ICON");
    public static final FileDecoration<String> DISPLAY_NAME = new FileDecoration<String>("DISPLAY_NAME");
    public static final FileDecoration<String> TYPE_NAME = new FileDecoration<String>("TYPE_NAME");
    public static final FileDecoration<String> DESCRIPTION = new FileDecoration<String>("DESCRIPTION");
    public static final FileDecoration<String> DISPLAY_DATE = new FileDecoration<String>("DISPLAY_DATE");
    public static final FileDecoration<Long> DISPLAY_SIZE = new FileDecoration<Long>("DISPLAY_SIZE");
    public static final FileDecoration<DetailPanel> DETAIL_PANEL = new FileDecoration<DetailPanel>("DETAIL_PANEL");
    public static final FileDecoration<Boolean> IS_DIRTY_FLAG =
            new FileDecoration<Boolean>("IS_DIRTY_FLAG", Boolean.FALSE, FileDecorationThreadingMode.BACKGROUND_THREAD);
    public static final FileDecoration<Boolean> APPROPRIATE_ON_PATH =
            new FileDecoration<Boolean>("APPROPRIATE_ON_PATH", Boolean.FALSE, FileDecorationThreadingMode.BACKGROUND_THREAD);
    public static final FileDecoration<String> SPECIAL_PATH_TOOLTIP_TEXT = new FileDecoration<String>("SPECIAL_PATH_TOOLTIP_TEXT");

    private CoreFileDecoration() {
    }
}
