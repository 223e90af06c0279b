/*
 * Turns icon paths into Swing icons and caches them in one static map shared by all callers. A
 * leading $toolbox or $matlabroot is first expanded against the provider's MATLAB root. The path
 * is then tried in the cache, then the common icon set by file name, then the file system as
 * given, then relative to the MATLAB root. When all fail, a cached unknown icon is used. The
 * provider can be replaced within the package.
 */
package com.mathworks.mlwidgets.util.productinfo;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.jmi.Matlab;

import java.awt.MediaTracker;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ProductIcon {

    private static final String UNKNOWN = "UNKNOWN";
    private static Map<String, Icon> sIconMap = new HashMap<String, Icon>();
    private static MatlabDependencyProvider sDependencyProvider = new DefaultDependencyProvider();

    private ProductIcon() {
    }

    public static Icon getIcon(final String imagePath) {
        return getIcon(imagePath, getDependencyProvider().matlabRoot());
    }

    /**
     * matlabRoot is used only for the relative fallback; expansion always uses the provider's
     * root. Returns null only if the unknown icon cannot be found either.
     */
    public static ImageIcon getIcon(final String imagePath,
            final String matlabRoot) {
        final ImageIcon findIcon = findIcon(imagePath, matlabRoot);
        if (findIcon == null) {
            return getUnknownIcon();
        }
        return findIcon;
    }

    private static ImageIcon findIcon(final String imagePath,
            final String matlabRoot) {
        final String imageName = resolveImageName(imagePath);
        if (sIconMap.containsKey(imageName)) {
            return (ImageIcon) sIconMap.get(imageName);
        } else {
            ImageIcon image = null;
            // If it's a common icon, get it there
            String commonKey = imageName.substring(Math.max(imageName
                    .lastIndexOf('/'), imageName.lastIndexOf('\\')) + 1);
            if (IconEnumerationUtils.isValidCommonKey(commonKey)) {
                image = IconEnumerationUtils.findCommonIcon(commonKey);
                sIconMap
                        .put(
                                imageName,
                                image);
            } else { // no good, try again
                image = new ImageIcon(imageName);
                // ImageIcon loads synchronously, so any status other than COMPLETE means the file
                // could not be read. Failed loads are not cached.
                if (image.getImageLoadStatus() == MediaTracker.COMPLETE) {
                    sIconMap.put(imageName,
                            image);
                } else { // App relative
                    final String name = matlabRoot + "/" + imageName;
                    image = new ImageIcon(name);
                    if (image.getImageLoadStatus() == MediaTracker.COMPLETE) {
                        // Cached under the root-prefixed name, not under imageName.
                        sIconMap.put(name, image);
                    } else {
                        image = null;
                    }
                }
            }
            if (image != null) {
                image.setDescription(commonKey);
            }
            return image;
        }
    }     

    private static String resolveImageName(final String imagePath) {
        String imageName = imagePath;
        // One trailing slash or backslash is stripped before a platform separator is added.
        // Example: root "/opt/m/" turns "$toolbox/x.gif" into "/opt/m/toolbox/x.gif" and
        // "$matlabroot/x.gif" into "/opt/m/x.gif".
        String root = getDependencyProvider().matlabRoot().replaceFirst(
                "[\\\\/]$", "")
                + File.separator;
        // Check for $toolbox
        if (imageName.startsWith("$toolbox")) {
            imageName = root + imageName.substring(1);
        }
        // Check for $matlabroot
        if (imageName.startsWith("$matlabroot")) {           
            String matlabrootRe = imageName.replaceFirst(
                    "^\\$matlabroot[\\\\/]", "");            
            imageName = root + matlabrootRe;             
        }
        return imageName;
    }

    /**
     * Resolved once and cached under UNKNOWN, even when the result is null, so a missing unknown
     * icon is not searched for again.
     */
    public static ImageIcon getUnknownIcon() {
        if (sIconMap.containsKey(UNKNOWN)) {
            return (ImageIcon) sIconMap.get(UNKNOWN);
        } else {
            ImageIcon unknownIcon = findIcon(getDependencyProvider()
                    .getUnknownImagePath(), getDependencyProvider()
                    .matlabRoot());
            sIconMap.put(UNKNOWN, unknownIcon);
            return unknownIcon;
        }
    }

    public static class DefaultDependencyProvider implements
            MatlabDependencyProvider {

        private static final String UNKNOWN_IMAGE_PATH = "$toolbox/matlab/icons/unknownicon.gif";

        @Override
        public String matlabRoot() {
            return Matlab.matlabRoot();
        }

        @Override
        public String getUnknownImagePath() {
            return UNKNOWN_IMAGE_PATH;
        }
    }

    public static interface MatlabDependencyProvider {
        public String matlabRoot();

        public String getUnknownImagePath();
    }

    /**
     * Later lookups use the new provider. Icons already in the cache are kept.
     */
    static void setDependencyProvider(
            final MatlabDependencyProvider injectedDependencyProvider) {
        sDependencyProvider = injectedDependencyProvider;
    }

    private static MatlabDependencyProvider getDependencyProvider() {
        return sDependencyProvider;
    }

    /**
     * Clears the icon cache.
     */
    private static void clear() {
        sIconMap.clear();
    }
}
