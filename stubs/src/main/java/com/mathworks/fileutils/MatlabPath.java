// Stand-in for the platform's MatlabPath (com.mathworks.fileutils), written from its callers: the engine's folder and path, as com.mathworks.jmi.MatlabPath keeps them.
package com.mathworks.fileutils;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MatlabPath {

    /** One folder of the search path. */
    public static class PathEntry {
        private final File fFile;

        public PathEntry(File file) {
            fFile = file;
        }

        public File getCurrentlyResolvedPath() {
            return fFile;
        }
    }

    public static java.io.File getCurrentDirectory() {
        return com.mathworks.jmi.MatlabPath.getCurrentDirectory();
    }

    public static void setCWD(String dir) {
        com.mathworks.jmi.MatlabPath.setCWD(dir);
    }

    /** The name a code file is called by (File or path string). */
    public static java.lang.String getQualifiedFunctionOrMethodName(java.lang.Object file) {
        return com.mathworks.jmi.MatlabPath.getQualifiedFunctionOrMethodName(
                file instanceof File ? (File) file : new File(String.valueOf(file)));
    }

    public static List<File> getSearchPathFiles() {
        return com.mathworks.jmi.MatlabPath.getSearchPathFiles();
    }

    public static List<PathEntry> getSearchPathEntries() {
        List<PathEntry> l = new ArrayList<>();
        for (File f : getSearchPathFiles()) l.add(new PathEntry(f));
        return l;
    }

    public static void addActionListener(ActionListener l) {
        com.mathworks.jmi.MatlabPath.addActionListener(l);
    }
}
