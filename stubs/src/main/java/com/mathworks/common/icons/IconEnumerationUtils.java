// Stand-in for the platform's icon library (com.mathworks.common.icons), written from its callers.
package com.mathworks.common.icons;

public class IconEnumerationUtils {

    /** The image named in the class-path folder (with or without its .png/.gif extension); null when absent. */
    public static javax.swing.ImageIcon getIcon(java.lang.String folder, java.lang.String name) {
        String base = folder.endsWith("/") ? folder + name : folder + "/" + name;
        for (String candidate : new String[] {base, base + ".png", base + ".gif"}) {
            java.net.URL url = IconEnumerationUtils.class.getResource(candidate);
            if (url != null) {
                return new javax.swing.ImageIcon(url);
            }
        }
        return null;
    }

    /** A blank placeholder icon of that name, sized by the number at the end of the name (16 when none). */
    static javax.swing.ImageIcon placeholder(String name) {
        java.util.regex.Matcher size = java.util.regex.Pattern.compile("(\\d+)(x\\d+)?$").matcher(name);
        int side = size.find() ? Math.max(1, Integer.parseInt(size.group(1))) : 16;
        return new javax.swing.ImageIcon(new java.awt.image.BufferedImage(side, side, java.awt.image.BufferedImage.TYPE_INT_ARGB), name);
    }

    /** The image of that class-path name (a blank placeholder when absent). */
    public static javax.swing.ImageIcon getIcon(java.lang.String name) {
        javax.swing.ImageIcon icon = getIcon("/com/mathworks/common/icons/resources", name);
        return icon != null ? icon : new javax.swing.ImageIcon(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB));
    }

    /** The image in the class-path folder (the flag as the callers pass it; the image is found the same way). */
    public static javax.swing.ImageIcon getIcon(java.lang.String folder, java.lang.String name, boolean flag) {
        return getIcon(folder, name);
    }

    /** The image in the folder, looked up through the loader (the class's own loader if null). */
    public static javax.swing.ImageIcon getIcon(java.lang.String folder, java.lang.String name, ClassLoader loader) {
        String base = (folder.endsWith("/") ? folder + name : folder + "/" + name).replaceFirst("^/", "");
        ClassLoader l = loader != null ? loader : IconEnumerationUtils.class.getClassLoader();
        for (String candidate : new String[] {base, base + ".png", base + ".gif"}) {
            java.net.URL url = l.getResource(candidate);
            if (url != null) return new javax.swing.ImageIcon(url);
        }
        return null;
    }

    /** The image at that class-path path, looked up through the loader; null when absent. */
    public static javax.swing.ImageIcon getIcon(java.lang.String path, ClassLoader loader) {
        int slash = path.lastIndexOf('/');
        return getIcon(slash < 0 ? "" : path.substring(0, slash), path.substring(slash + 1), loader);
    }

    /** True when the name is an image of the common icon folder. */
    public static boolean isValidCommonKey(String key) {
        return key != null && !key.isEmpty() && getIcon("/com/mathworks/common/icons/resources", key) != null;
    }

    /** The image of the common icon folder of that name, or null. */
    public static javax.swing.ImageIcon findCommonIcon(String key) {
        return key == null ? null : getIcon("/com/mathworks/common/icons/resources", key);
    }
}
