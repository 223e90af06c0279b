package com.mathworks.mlwidgets.explorer.util;

/**
 * Tag interface to mark classes which provide explicitly their own font and color.
 */
public interface ExplicitColorAndFontProvider {
}
