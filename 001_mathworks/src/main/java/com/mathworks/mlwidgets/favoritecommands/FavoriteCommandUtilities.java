package com.mathworks.mlwidgets.favoritecommands;

import java.awt.Image;
import java.awt.MediaTracker;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.ImageIcon;

/**
 * Favorite command utility methods.
 */
class FavoriteCommandUtilities
{
    // Prevent instantiation.
    private FavoriteCommandUtilities()
    {
    }

    /**
     * @param code is the executable code text.
     * @return the first non-empty line of code whether it is a comment or not.  A leading comment
     *         line is returned without its comment tag.  If the first line is not a comment and more
     *         non-empty lines follow, " ..." is appended to it.
     */
    static String getSynopsis(String code)
    {
        String firstLineOfCode = null;

        if (code != null)
        {
            BufferedReader reader = null;

            try
            {
                reader = new BufferedReader(new StringReader(code));
                boolean isComment = false;
                String line;

                // Find and return the first line of code.
                while ((line = reader.readLine()) != null)
                {
                    // Ignore white space at the beginning and end of the line.
                    line = line.trim();

                    // Look for comment tag?
                    if (line.startsWith("% "))
                    {
                        // Strips only the leading percent, so "% run it" becomes "run it".
                        line = line.substring(1).trim();
                        // isComment is never reset, so once a comment line was seen every later
                        // non-empty line also stops the search.
                        isComment = true;
                    }
                    else if (line.startsWith("%% "))
                    {
                        // Never reached for "%% " input: that text does not start with "% " since
                        // its second character is '%', so the first branch cannot match it, but
                        // this one does.
                        line = line.substring(2).trim();
                        isComment = true;
                    }

                    // Does the line have any text to display?
                    if (!line.isEmpty())
                    {
                        if (firstLineOfCode == null)
                        {
                            firstLineOfCode = line;

                            if (isComment)
                            {
                                // A comment gives a synopsis with no trailing marker, even when
                                // code follows.
                                break;
                            }
                        }
                        else
                        {
                            // More than one line of code.
                            // Add a trailing ... to indicate that there is more code than the synopsis.
                            firstLineOfCode += " ...";
                            // Stops at the second non-empty line, for example "a = 1" then "b = 2"
                            // gives "a = 1 ...".
                            break;
                        }
                    }
                }
            }
            catch (IOException ioe)
            {
                // Accept whatever synopsis has been found and avoid excessive handling by returning whatever was found.
            }
            finally
            {
                try
                {
                    if (reader != null)
                    {
                        reader.close();
                    }
                }
                catch (IOException ioe)
                {
                    // Ignore IOExceptions on close so that we return whatever code
                    // portion is available.
                }
            }
        }

        // Null for null code and for code containing only blank lines.
        return firstLineOfCode;
    }

    /**
     * @param code is the executable code text.
     * @return the synopsis of the specified code.
     */
    static String getDescription(String code)
    {
        return getSynopsis(code);
    }

    /**
     * Create a custom icon from an image file.
     *
     * @param path is the full path name of the custom icon file.
     * @param iconSize is the desired width and height of the icon.
     * @return the custom icon, or null if the file does not exist or could not be loaded.
     */
    static FavoriteIconContainer createCustomIcon(String path, int iconSize)
    {
        FavoriteIconContainer icon = null;
        File file = new File(path);

        if (file.exists())
        {
            // Load an image icon that will manage it.
            ImageIcon imageIcon = new ImageIcon(path);

            // Only use the image if it loaded completely.
            if (imageIcon.getImageLoadStatus() == MediaTracker.COMPLETE)
            {
                // Rescale icon to the desired size using the default scaling option.
                imageIcon = new ImageIcon(imageIcon.getImage().getScaledInstance(iconSize, iconSize, Image.SCALE_DEFAULT));

                // Use the file name as both the label and the name of the icon.
                String fileBaseName = file.getName();
                // Label and name are the bare file name, path the parent directory, so
                // getCustomIcon's key is rebuilt from path and name.
                icon = new FavoriteIconContainer(imageIcon, fileBaseName, fileBaseName, file.getParent());
            }
        }

        return icon;
    }

    /**
     * Both an icon name and path uniquely identifies a custom icon.
     *
     * @param iconName0 reference to be compared.
     * @param iconPath0 reference to be compared.
     * @param iconName1 reference to be compared.
     * @param iconPath1 reference to be compared.
     * @return true if both icons share the same identifiers.
     */
    static boolean iconsMatch(String iconName0, String iconPath0, String iconName1, String iconPath1)
    {
        // Null-safe on each part; a null path only matches another null path, which is how factory
        // icons compare.
        return (iconName0 == iconName1 || iconName0 != null && iconName0.equals(iconName1)) &&
               (iconPath0 == iconPath1 || iconPath0 != null && iconPath0.equals(iconPath1));
    }
}
