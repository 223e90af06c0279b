package com.mathworks.mlwidgets.help;

import java.io.File;
import java.util.Locale;

import org.apache.commons.lang.Validate;

/**
 * Provides functionality for dealing with local files in a Java context
 */
public class FileUtils
{
    /**
     * Holds only static helpers and is never instantiated.
     */
    private FileUtils() {}

    /**
     * Returns the appropriately localized filename for the given filename, based on the current Locale.
     * This method checks the current locale and language to see if that directory exists in the file's parent hierarchy,
     * it then checks whether the file exists there and returns the localized version if so.
     *
     * @param relpath a path to find local equivalent for
     * @return the localized filename
     * @throws IllegalArgumentException if any argument is null or empty
     */
    public static String getLocalizedFilename(String relpath)
    {
        return getLocalizedFilename(relpath, Locale.getDefault());
    }

    public static String getLocalizedFilename(String parentpath, String relpath)
    {
        return getLocalizedFilename(parentpath, relpath, Locale.getDefault());
    }

    /**
     * Returns the appropriately localized filename for the given filename, based on the given locale.
     * This method checks the current locale and language to see if that directory exists in the file's parent hierarchy,
     * it then checks whether the file exists there and returns the localized version if so.
     *
     * @param path a file/path to find a local equivalent for
     * @return the localized filename, or the 'default' filename if not present in the localized directory. Will not return null.
     * @throws IllegalArgumentException if any argument is null or empty
     */
    public static String getLocalizedFilename(final String path, final Locale locale)
    {
        Validate.notEmpty(path, "'filename' cannot be null or empty");
        final File fullpath = new File(path);
        // A bare name with no parent gives a null parent, which the next overload rejects with
        // IllegalArgumentException.
        return getLocalizedFilename(fullpath.getParent(), fullpath.getName(), locale);
    }

    public static String getLocalizedFilename(final String parentpath, final String relpath, final Locale locale)
    {
        Validate.notEmpty(parentpath, "'parentdirectory' cannot be null or empty");
        Validate.notEmpty(relpath, "'relativepath' cannot be null or empty");
        Validate.notNull(locale, "'locale' cannot be null");

        // The full locale comes first, e.g. parentpath/ja_JP/relpath, then the language alone,
        // e.g. parentpath/ja/relpath.
        String localized = tryLocalizedFilename(parentpath, relpath, locale.toString());
        if (localized == null) {
            localized = tryLocalizedFilename(parentpath, relpath, locale.getLanguage());
        }
        // Falls back to parentpath/relpath whether or not that file exists, so the result is never
        // null.
        return (localized == null) ? new File(new File(parentpath), relpath).getAbsolutePath() : localized;
    }

    private static String tryLocalizedFilename(String prefix, String filename, String localedir)
    {
        // Check prefix/localedir/filename
        File file = new File(new File(prefix, localedir), filename);
        // Returns the path as built, not made absolute, unlike the fallback result.
        return file.exists() ? file.getPath() : null;
    }
}
