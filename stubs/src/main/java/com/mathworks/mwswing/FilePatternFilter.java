// Stand-in for the platform's Swing utilities (com.mathworks.mwswing): a file filter given by a description and name patterns such as "*.txt".
package com.mathworks.mwswing;

public interface FilePatternFilter {
    String getDescription();
    String[] getPatterns();

    /** A file chooser filter that accepts folders and the files whose names match a pattern. */
    static javax.swing.filechooser.FileFilter toFileFilter(final FilePatternFilter f) {
        if (f instanceof javax.swing.filechooser.FileFilter) return (javax.swing.filechooser.FileFilter) f;
        class Adapter extends javax.swing.filechooser.FileFilter implements FilePatternFilter {
            public String[] getPatterns() { return f.getPatterns(); }
            public boolean accept(java.io.File file) {
                if (file.isDirectory()) return true;
                for (String p : f.getPatterns()) {
                    String regex = p.replace(".", "\\.").replace("*", ".*").replace("?", ".");
                    if (file.getName().matches(regex)) return true;
                }
                return false;
            }
            public String getDescription() { return f.getDescription(); }
        }
        return new Adapter();
    }
}
