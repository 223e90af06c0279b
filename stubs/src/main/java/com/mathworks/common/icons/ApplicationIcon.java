// Stand-in for the platform's icon sets (com.mathworks.common.icons), written from its callers.
package com.mathworks.common.icons;

public class ApplicationIcon {
    public static ApplicationIcon MATLAB = new ApplicationIcon();
    public static ApplicationIcon MATLAB_32x32 = new ApplicationIcon();
    public static ApplicationIcon EDITOR_32x32 = new ApplicationIcon();
    public static ApplicationIcon EDITOR_48x48 = new ApplicationIcon();
    public static ApplicationIcon EDITOR = new ApplicationIcon();
    public static ApplicationIcon LIVE_EDITOR_32x32 = new ApplicationIcon();
    public static ApplicationIcon LIVE_EDITOR_48x48 = new ApplicationIcon();
    public static ApplicationIcon LIVE_EDITOR = new ApplicationIcon();
    public static ApplicationIcon PROFILER = new ApplicationIcon();
    public static ApplicationIcon PROFILER_32x32 = new ApplicationIcon();
    public static ApplicationIcon PROFILER_48x48 = new ApplicationIcon();
    public static ApplicationIcon VARIABLE_EDITOR_16x16 = new ApplicationIcon();
    public static ApplicationIcon VARIABLE_EDITOR_32x32 = new ApplicationIcon();
    private javax.swing.ImageIcon fIcon;
    /** A blank placeholder image. */
    public synchronized javax.swing.ImageIcon getIcon() {
        if (fIcon == null)
            fIcon = new javax.swing.ImageIcon(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB));
        return fIcon;
    }

    public static ApplicationIcon FUNCTION_BROWSER16 = new ApplicationIcon();
    public static ApplicationIcon FUNCTION_BROWSER24 = new ApplicationIcon();
    public static ApplicationIcon FUNCTION_BROWSER32 = new ApplicationIcon();
    public static ApplicationIcon FUNCTION_BROWSER48 = new ApplicationIcon();
    public static ApplicationIcon FUNCTION_BROWSER64 = new ApplicationIcon();
    public static ApplicationIcon FUNCTION_BROWSER16_HC = new ApplicationIcon();
    public static ApplicationIcon FUNCTION_BROWSER24_HC = new ApplicationIcon();
    public static ApplicationIcon FUNCTION_BROWSER32_HC = new ApplicationIcon();
    public static ApplicationIcon FUNCTION_BROWSER48_HC = new ApplicationIcon();
    public static ApplicationIcon FUNCTION_BROWSER64_HC = new ApplicationIcon();

    public static ApplicationIcon SIMULINK = new ApplicationIcon();
}
