// Stand-in for the host engine's current folder and search path (com.mathworks.jmi.MatlabPath): Octave's pwd/cd and path, written from the callers.
package com.mathworks.jmi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The current folder is Octave's (pwd/cd) and is cached here so the Swing thread can read it at
 * once; without an engine it is this Java process's working folder. The search path is Octave's
 * path(). Action listeners hear every change of either, including a "cd" typed in the console.
 */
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

        /** The folder as the path list shows it. */
        public String getDisplayValue() {
            return fFile.getPath();
        }

        @Override
        public String toString() {
            return fFile.getPath();
        }

        /** Entries of one folder are equal (a path read again equals the path it was). */
        @Override
        public boolean equals(Object o) {
            return o instanceof PathEntry && ((PathEntry) o).fFile.equals(fFile);
        }

        @Override
        public int hashCode() {
            return fFile.hashCode();
        }
    }

    private static final List<ActionListener> sListeners = new CopyOnWriteArrayList<>();
    private static volatile String sCwd = new File(System.getProperty("user.dir")).getAbsolutePath();
    private static volatile String[] sPath;
    private static String[] sDefaultPath;

    public MatlabPath() {
    }

    // ------------------------------------------------------------------ listeners

    /** A new listener hears the current path at once (on the engine thread), as a path change. */
    public static void addActionListener(ActionListener l) {
        sListeners.add(l);
        OctaveEngine.post(() -> {
            if (sListeners.contains(l)) l.actionPerformed(new ActionEvent(MatlabPath.class, ActionEvent.ACTION_PERFORMED, "PATH_CHANGE"));
        });
    }

    public static void removeActionListener(ActionListener l) {
        sListeners.remove(l);
    }

    private static void fireChanged(String what) {
        ActionEvent e = new ActionEvent(MatlabPath.class, ActionEvent.ACTION_PERFORMED, what);
        for (ActionListener l : sListeners) l.actionPerformed(e);
    }

    /** Re-reads Octave's folder and path (after a console command) and tells the listeners of a change. */
    static void refresh() {
        if (!Matlab.isMatlabAvailable()) return;
        try {
            String cwd = (String) Matlab.mtFeval("pwd", null, 1);
            String[] path = readPath();
            boolean cwdChanged = !cwd.equals(sCwd);
            boolean pathChanged = sPath != null && !Arrays.equals(path, sPath);
            sCwd = cwd;
            sPath = path;
            if (cwdChanged) fireChanged("CWD_CHANGE");
            if (pathChanged) fireChanged("PATH_CHANGE");
        } catch (Exception e) {
            // keep the last known state
        }
    }

    private static String[] readPath() throws Exception {
        String p = (String) Matlab.mtFeval("path", null, 1);
        // Octave lists the current folder (".") first; the host's search path holds only the folders on it.
        return p.isEmpty() ? new String[0]
                : Arrays.stream(p.split(File.pathSeparator)).filter(d -> !d.equals(".")).toArray(String[]::new);
    }

    // ------------------------------------------------------------------ current folder

    public static String getCWD() {
        return sCwd;
    }

    public static File getCurrentDirectory() {
        return new File(sCwd);
    }

    /** Changes the current folder (relative names against the current one); waits for the engine. */
    public static void setCWD(String dir) {
        changeCwd(dir);
    }

    /** Changes the current folder and tells the observer: status 0, or 1 with the engine's message. */
    public static void setCWD(String dir, CompletionObserver observer) {
        OctaveEngine.post(() -> {
            String error = changeCwd(dir);
            if (observer != null) observer.completed(error == null ? 0 : Matlab.ERROR, error == null ? sCwd : error);
        });
    }

    public static void setCurrentDirectory(File dir) {
        changeCwd(dir.getPath());
    }

    /** Returns null on success, else the error message. */
    private static String changeCwd(String dir) {
        File f = new File(dir);
        if (!f.isAbsolute()) f = new File(sCwd, dir);
        String target;
        try {
            target = f.getCanonicalPath();
        } catch (IOException e) {
            return e.getMessage();
        }
        if (Matlab.isMatlabAvailable()) {
            try {
                Matlab.mtFeval("cd", new Object[] {target}, 0);
                sCwd = (String) Matlab.mtFeval("pwd", null, 1);
            } catch (Exception e) {
                return e.getMessage();
            }
        } else {
            if (!new File(target).isDirectory()) return "Cannot change to folder " + dir;
            sCwd = target;
        }
        fireChanged("CWD_CHANGE");
        return null;
    }

    // ------------------------------------------------------------------ search path

    /** The search path's folders (Octave's path()). */
    public static String[] getPath() {
        String[] p = sPath;
        if (p == null) {
            try {
                p = Matlab.isMatlabAvailable() ? readPath() : new String[0];
            } catch (Exception e) {
                p = new String[0];
            }
            sPath = p;
        }
        return p.clone();
    }

    public static String[] getSearchPath() {
        return getPath();
    }

    public static List<File> getPathFiles() {
        List<File> l = new ArrayList<>();
        for (String s : getPath()) l.add(new File(s));
        return l;
    }

    public static List<File> getSearchPathFiles() {
        return getPathFiles();
    }

    public static List<PathEntry> getPathEntries() {
        List<PathEntry> l = new ArrayList<>();
        for (String s : getPath()) l.add(new PathEntry(new File(s)));
        return l;
    }

    public static List<PathEntry> getSearchPathEntries() {
        return getPathEntries();
    }

    /** The path Octave starts with, as one string joined with the path separator. */
    public static synchronized String getDefaultPath() {
        if (sDefaultPath == null) {
            sDefaultPath = new String[0];
            if (Matlab.isMatlabAvailable()) {
                try {
                    String[] current = readPath();
                    String p = (String) Matlab.mtEval("restoredefaultpath()", 1);
                    Matlab.mtFeval("path", new Object[] {String.join(File.pathSeparator, current)}, 0);
                    sDefaultPath = p.split(File.pathSeparator);
                } catch (Exception e) {
                    // no default path known
                }
            }
        }
        return String.join(File.pathSeparator, sDefaultPath);
    }

    public static void setPath(String[] path, CompletionObserver observer) {
        pathCommand("path", new Object[] {String.join(File.pathSeparator, path)}, observer);
    }

    public static void setPath(List<PathEntry> path, CompletionObserver observer) {
        setPath(toStrings(path), observer);
    }

    public static void remove(List<PathEntry> entries, CompletionObserver observer) {
        remove(toStrings(entries), observer);
    }

    private static String[] toStrings(List<PathEntry> entries) {
        String[] s = new String[entries.size()];
        for (int i = 0; i < s.length; i++) s[i] = entries.get(i).getCurrentlyResolvedPath().getPath();
        return s;
    }

    public static void append(String[] dirs, CompletionObserver observer) {
        pathCommand("addpath", join(dirs, "-end"), observer);
    }

    public static void prepend(String[] dirs, CompletionObserver observer) {
        pathCommand("addpath", join(dirs, null), observer);
    }

    public static void prepend(String dir, CompletionObserver observer) {
        prepend(new String[] {dir}, observer);
    }

    /** Adds each folder with its subfolders (genpath). */
    public static void prependRecursively(String[] dirs, CompletionObserver observer) {
        StringBuilder b = new StringBuilder("addpath(");
        for (int i = 0; i < dirs.length; i++) {
            b.append(i > 0 ? ", " : "").append("genpath(").append(OctaveEngine.literal(dirs[i])).append(')');
        }
        String command = b.append(")").toString();
        OctaveEngine.post(() -> done(OctaveEngine.eval(command), observer));
    }

    public static void remove(String[] dirs, CompletionObserver observer) {
        pathCommand("rmpath", dirs, observer);
    }

    public static void remove(String dir, CompletionObserver observer) {
        remove(new String[] {dir}, observer);
    }

    /** Octave's default path, with the engine stand-in's own function folder first and the root's toolbox last, as at start. */
    public static void restoreDefaultPath(CompletionObserver observer) {
        String command = "path(fileparts(which('jmi_put')), restoredefaultpath(), "
                + OctaveEngine.literal(new File(OctaveEngine.root(), "toolbox/plots").getPath()) + ");";
        OctaveEngine.post(() -> done(OctaveEngine.eval(command), observer));
    }

    private static Object[] join(String[] dirs, String last) {
        List<Object> args = new ArrayList<>(Arrays.asList((Object[]) dirs));
        if (last != null) args.add(last);
        return args.toArray();
    }

    private static void pathCommand(String function, Object[] args, CompletionObserver observer) {
        OctaveEngine.post(() -> done(OctaveEngine.feval(function, args, 0), observer));
    }

    private static void done(OctaveEngine.Result r, CompletionObserver observer) {
        String error = r.failed ? r.errorMessage() : null;
        if (!r.failed) {
            try {
                String[] old = sPath;
                sPath = readPath();
                if (!Arrays.equals(old, sPath)) fireChanged("PATH_CHANGE");
            } catch (Exception e) {
                error = e.getMessage();
            }
        }
        if (observer != null) observer.completed(error != null ? Matlab.ERROR : 0, error);
    }

    /** True for an existing folder that may stand on the path (not a package, class or private folder). */
    public static boolean isValidPathEntry(String dir) {
        File f = new File(dir);
        String n = f.getName();
        return f.isDirectory() && !n.startsWith("+") && !n.startsWith("@") && !n.equals("private");
    }

    /** The nearest folder at or above dir that may stand on the path. */
    public static String getValidPathEntryParent(String dir) {
        File f = new File(dir);
        while (f != null && !isValidPathEntry(f.getPath())) f = f.getParentFile();
        return f == null ? dir : f.getPath();
    }

    public static String getValidPathEntryParent(File file) {
        File dir = file.isDirectory() ? file : file.getParentFile();
        return dir == null ? file.getPath() : getValidPathEntryParent(dir.getPath());
    }

    /**
     * The name by which a code file is called: package folders (+pkg) and a class folder (@cls)
     * above it give pkg.name or pkg.cls.name.
     */
    public static String getQualifiedFunctionOrMethodName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) name = name.substring(0, dot);
        StringBuilder q = new StringBuilder(name);
        for (File d = file.getParentFile(); d != null; d = d.getParentFile()) {
            String n = d.getName();
            if (n.startsWith("+") || n.startsWith("@")) {
                if (n.substring(1).equals(q.toString())) continue;
                q.insert(0, n.substring(1) + ".");
            } else {
                break;
            }
        }
        return q.toString();
    }

    // ------------------------------------------------------------------ file system notices

    /** A folder's content changed: Octave re-reads it. */
    public static void callFSChange(File dir) {
        rehash();
    }

    public static void callRehashToolboxIfToolboxFile(File file) {
        rehash();
    }

    private static void rehash() {
        if (Matlab.isMatlabAvailable()) OctaveEngine.post(() -> OctaveEngine.eval("rehash();"));
    }

    /** Drops the engine's cached copy of a function, so its file is read again. */
    public static void clearFunction(File file) {
        if (!Matlab.isMatlabAvailable()) return;
        String name = getQualifiedFunctionOrMethodName(file);
        OctaveEngine.post(() -> OctaveEngine.feval("clear", new Object[] {name}, 0));
    }

    /** Drops the breakpoints set in a function's file. */
    public static void dbclearFunction(File file) {
        if (!Matlab.isMatlabAvailable()) return;
        String name = getQualifiedFunctionOrMethodName(file);
        OctaveEngine.post(() -> OctaveEngine.eval("try, dbclear(" + OctaveEngine.literal(name) + "); end"));
    }
}
