package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.addressbar_api.AddressBarPluginManager;
import com.mathworks.jmi.MLFileIconUtils;
import com.mathworks.matlab.api.explorer.FileLocation;

import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

import javax.swing.Icon;

/**
 * Path conversions here fall back to default results when Paths.get rejects the string as an
 * invalid path.
 */
public final class MacEncodingBugWorkaround {

    /**
     * Gets the icon for a location through the AddressBarPlugin API, falling back to the default
     * file icon if the location cannot be converted to a path.
     */
    public static Icon getIconUsingPath(final FileLocation directory) {
        // Only InvalidPathException is handled; any other error from the plugin manager propagates
        // to the caller.
        Icon dirIcon;
        try {
            dirIcon = AddressBarPluginManager.getInstance().getLocationIcon(Paths.get(directory.toString()));
        } catch (InvalidPathException ipe) {
            dirIcon = getDefaultIcon(directory);
        }
        return dirIcon;
    }

    /**
     * Gets the icon for a location through the AddressBarPlugin sub-folder API, falling back to the
     * default file icon if the location cannot be converted to a path.
     */
    public static Icon getFriendlyIconUsingSubfolderAPI(final FileLocation directory) {
        Icon dirIcon;
        try {
            // The extra true argument asks the plugin manager for the sub-folder icon variant.
            dirIcon = AddressBarPluginManager.getInstance().getLocationIcon(Paths.get(directory.toString()), true);
        } catch (InvalidPathException ex) {
            dirIcon = getDefaultIcon(directory);
        }
        return dirIcon;
    }

    private static Icon getDefaultIcon(FileLocation directory) {
        return MLFileIconUtils.getFileIcon(directory.toFile(), true);
    }

    /**
     * The following two methods map between real and friendly paths, returning the input unchanged
     * if it cannot be converted to a path.
     */
    public static String i18nFix_mapRealPathToFriendlyPath(String realPath) {
        String loc;
        try {
            // No filter logic is performed here.
            loc = AddressBarPluginManager.getInstance().mapRealPathToFriendlyPath(Paths.get(realPath)).toString();
        } catch (InvalidPathException ipe) {
            // On a path that cannot be parsed, the input string is returned as it was.
            loc = realPath;
        }
        return loc;
    }

    public static String i18nFix_mapFriendlyPathToRealPath(String currentLocation) {
        String loc;
        try {
            // No filter logic is performed here.
            loc = AddressBarPluginManager.getInstance().mapFriendlyPathToRealPath(Paths.get(currentLocation)).toString();
        } catch (InvalidPathException ipe) {
            loc = currentLocation;
        }
        return loc;
    }
}
