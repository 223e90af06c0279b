package com.mathworks.mlwidgets.util;

/**
 * General UI file utility methods.
 */
@Deprecated
public final class UIFileUtils {
    /**
     * Private constructor: only static methods.
     */
    private UIFileUtils() {
    }

    /**
     * Removes any illegal characters that could be accidentally added in by
     * the user from copy and paste.
     *
     * @param aName Name to validate.
     * @return Valid file name.
     * @deprecated Use com.mathworks.fileutils.UIFileUtils functionality
     */
    @Deprecated
    public static String validateNameChars(final String aName)
    {
        // Delegates unchanged to the fileutils version; all validation rules live there.
        return com.mathworks.fileutils.UIFileUtils.validateNameChars(aName);
    }
}
