// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class FileExtensionFilter extends javax.swing.filechooser.FileFilter implements FilePatternFilter {

    private final String fDescription;
    private final String[] fExtensions;
    private final boolean fShowExtensions;

    public FileExtensionFilter(String description, String[] extensions, boolean showExtensionsInDescription) {
        fDescription = description;
        fExtensions = extensions;
        fShowExtensions = showExtensionsInDescription;
    }

    public FileExtensionFilter(String description, String extension, boolean showExtensionsInDescription) {
        this(description, new String[] {extension}, showExtensionsInDescription);
    }

    public boolean accept(java.io.File f) {
        if (f.isDirectory()) return true;
        String name = f.getName().toLowerCase();
        for (String ext : fExtensions) {
            String e = ext.startsWith(".") ? ext : "." + ext;
            if (ext.equals("*") || name.endsWith(e.toLowerCase())) return true;
        }
        return false;
    }

    public String getDescription() {
        if (!fShowExtensions) return fDescription;
        StringBuilder sb = new StringBuilder(fDescription).append(" (");
        for (int i = 0; i < fExtensions.length; i++) sb.append(i > 0 ? ", *." : "*.").append(fExtensions[i].replaceFirst("^\\.", ""));
        return sb.append(')').toString();
    }
    public static com.mathworks.mwswing.FileExtensionFilter getMFileFilter() { return null; }
    /** The filter's (first) extension with its leading dot, e.g. ".mlx". */
    public String getSimpleFilterExtension() { return fExtensions.length == 0 ? "" : (fExtensions[0].startsWith(".") ? fExtensions[0] : "." + fExtensions[0]); }
    public com.mathworks.mwswing.FileExtensionFilter getMLXFileFilter() { return null; }

    /** Files of saved variables (*.mat). */
    public static FileExtensionFilter getMatFileFilter() {
        return new FileExtensionFilter("MAT-files", "mat", true);
    }
    public FileExtensionFilter(String description, java.util.List<String> extensions, boolean showExtensionsInDescription) { this(description, extensions.toArray(new String[0]), showExtensionsInDescription); }
    public String[] getPatterns() { String[] p = new String[fExtensions.length]; for (int i = 0; i < p.length; i++) p[i] = "*." + fExtensions[i]; return p; }
}
