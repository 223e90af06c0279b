// Stand-in for the host engine's code-file utilities (com.mathworks.jmi.MLFileUtils): file kinds by extension, help lines read from the files.
package com.mathworks.jmi;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MLFileUtils {
    private MLFileUtils() {
    }

    private static String ext(String name) {
        String n = new File(name).getName();
        int dot = n.lastIndexOf('.');
        return dot < 0 ? "" : n.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static boolean isMFile(String name) {
        return ext(name).equals("m");
    }

    public static boolean isMatFile(String name) {
        return ext(name).equals("mat");
    }

    public static boolean isFigFile(String name) {
        return ext(name).equals("fig");
    }

    public static boolean isMlappFile(String name) {
        return ext(name).equals("mlapp");
    }

    public static boolean isMdlFile(String name) {
        String e = ext(name);
        return e.equals("mdl") || e.equals("slx");
    }

    public static boolean isMexFile(String name) {
        return ext(name).startsWith("mex");
    }

    /** Code that can be opened as source: .m, .mlx, .mlapp. */
    public static boolean isMatlabCodeFile(String name) {
        String e = ext(name);
        return e.equals("m") || e.equals("mlx") || e.equals("mlapp");
    }

    /** Files that can be run by name: code files, .p and MEX files. */
    public static boolean isMatlabRunnableFile(String name) {
        return isMatlabCodeFile(name) || ext(name).equals("p") || isMexFile(name);
    }

    /** The .m file that a .p file was made from (the same path otherwise). */
    public static String mapPFileToMFile(String path) {
        return ext(path).equals("p") ? path.substring(0, path.length() - 1) + "m" : path;
    }

    /** The .p file beside a .m file when there is one, else the path itself. */
    public static String mapMFileToPFileIfPFileExists(String path) {
        if (!isMFile(path)) return path;
        String p = path.substring(0, path.length() - 1) + "p";
        return new File(p).exists() ? p : path;
    }

    /** No file kinds are cached here, so there is nothing to reset. */
    public static void resetFileType(File file) {
    }

    /** The file's bytes read at once, so the file is not held open (nor locked) while the stream is read. */
    public static InputStream getNonLockingInputStream(File file) throws FileNotFoundException {
        try {
            return new ByteArrayInputStream(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new FileNotFoundException(file + ": " + e.getMessage());
        }
    }

    /** The help summary line: the first comment line of the file's leading help text ("" if none). */
    public static String getH1Line(File file) throws IOException {
        return getH1Line(new StringReader(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
    }

    public static String getH1Line(Reader reader) throws IOException {
        return helpText(reader, true);
    }

    /** The whole leading help text of a code file, its comment signs removed. */
    public static String getMDesc(File file) throws IOException {
        return helpText(new StringReader(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)), false);
    }

    private static String helpText(Reader reader, boolean firstLineOnly) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        StringBuilder b = new StringBuilder();
        String line;
        boolean inHelp = false;
        while ((line = in.readLine()) != null) {
            String t = line.trim();
            // A line starting with # counts as a comment here as well, since that is Octave's
            // comment sign. The host engine's code files comment only with %, so they never open
            // help text that way.
            if (t.startsWith("%") || t.startsWith("#")) {
                String text = t.replaceFirst("^[%#]+\\s?", "");
                if (firstLineOnly) return text.trim();
                b.append(text).append('\n');
                inHelp = true;
            } else if (inHelp) {
                break;
            } else if (!t.isEmpty() && !t.startsWith("function") && !t.startsWith("classdef")) {
                break;
            }
        }
        return b.toString();
    }

    /** A model file's Description parameter ("" when it has none); charset names its encoding, null for UTF-8. */
    public static String getMdlDesc(String filename, boolean plainText, String charset) {
        try {
            Charset cs = charset == null || !Charset.isSupported(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset);
            String text = new String(Files.readAllBytes(new File(filename).toPath()), cs);
            Matcher m = Pattern.compile("Description\\s+\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(text);
            return m.find() ? m.group(1).replace("\\n", "\n").replace("\\\"", "\"") : "";
        } catch (IOException e) {
            return "";
        }
    }
}
