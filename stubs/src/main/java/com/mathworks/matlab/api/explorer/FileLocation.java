// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A path in a file system: an absolute local path, a path relative to the root of a virtual file
 * system (inside an archive), or ROOT, the parent of all top-level locations.
 */
public final class FileLocation {
    public static final FileLocation ROOT = new FileLocation("");

    private final String fPath;

    public FileLocation(String path) {
        fPath = normalize(path == null ? "" : path);
    }

    public FileLocation(File file) {
        this(file.getPath());
    }

    public FileLocation(FileLocation parent, String name) {
        this(join(parent.fPath, name));
    }

    private static String join(String parent, String name) {
        if (parent.isEmpty()) {
            return name;
        }
        return isSeparator(parent.charAt(parent.length() - 1)) ? parent + name : parent + separatorOf(parent) + name;
    }

    private static char separatorOf(String path) {
        if (path.indexOf('\\') >= 0 && path.indexOf('/') < 0) {
            return '\\';
        }
        return path.indexOf('/') >= 0 ? '/' : File.separatorChar;
    }

    private static boolean isSeparator(char c) {
        return c == '/' || c == '\\';
    }

    private static String normalize(String path) {
        int end = path.length();
        while (end > 1 && isSeparator(path.charAt(end - 1)) && !isRootPath(path.substring(0, end))) {
            end--;
        }
        return path.substring(0, end);
    }

    private static boolean isRootPath(String path) {
        return path.equals("/") || path.equals("\\") || path.matches("[A-Za-z]:[/\\\\]");
    }

    private int lastSeparator() {
        for (int i = fPath.length() - 1; i >= 0; i--) {
            if (isSeparator(fPath.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    public String getName() {
        if (isRootPath(fPath)) {
            return fPath;
        }
        return fPath.substring(lastSeparator() + 1);
    }

    /** The containing location: ROOT for a top-level location, null for ROOT itself. */
    public FileLocation getParent() {
        if (fPath.isEmpty()) {
            return null;
        }
        if (isRootPath(fPath)) {
            return ROOT;
        }
        int sep = lastSeparator();
        if (sep < 0) {
            return ROOT;
        }
        String parent = fPath.substring(0, sep + 1);
        if (!isRootPath(parent)) {
            parent = fPath.substring(0, sep);
        }
        return parent.isEmpty() ? ROOT : new FileLocation(parent);
    }

    /** The extension without the dot, or null when the name has none. */
    public String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot <= 0 || dot == name.length() - 1 ? null : name.substring(dot + 1);
    }

    public String getNameBeforeDot() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    /** True when the extension is one of the given ones (case-insensitive, a leading dot allowed). */
    public boolean checkExtension(String... extensions) {
        String ext = getExtension();
        if (ext == null || extensions == null) {
            return false;
        }
        for (String candidate : extensions) {
            if (candidate != null) {
                String plain = candidate.startsWith(".") ? candidate.substring(1) : candidate;
                if (plain.equalsIgnoreCase(ext)) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<String> getTokens() {
        List<String> tokens = new ArrayList<String>();
        int start = 0;
        if (fPath.startsWith("/")) {
            tokens.add("/");
            start = 1;
        }
        for (String part : fPath.substring(start).split("[/\\\\]")) {
            if (!part.isEmpty()) {
                tokens.add(part);
            }
        }
        return tokens;
    }

    /** True when path element number index (0 is the root or drive) equals token, ignoring case. */
    public boolean hasToken(int index, String token) {
        List<String> tokens = getTokens();
        return index < tokens.size() && tokens.get(index).equalsIgnoreCase(token);
    }

    /** True when this location is the prefix location itself or lies below it. */
    public boolean hasPrefix(FileLocation prefix) {
        if (prefix.fPath.isEmpty() || equals(prefix)) {
            return true;
        }
        List<String> mine = getTokens();
        List<String> theirs = prefix.getTokens();
        if (theirs.size() > mine.size()) {
            return false;
        }
        for (int i = 0; i < theirs.size(); i++) {
            if (!same(mine.get(i), theirs.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** The part of this location below prefix, as a relative location (ROOT when they are equal). */
    public FileLocation stripPrefix(FileLocation prefix) {
        if (!hasPrefix(prefix)) {
            return this;
        }
        List<String> mine = getTokens();
        int skip = prefix.fPath.isEmpty() ? 0 : prefix.getTokens().size();
        StringBuilder relative = new StringBuilder();
        for (int i = skip; i < mine.size(); i++) {
            if (relative.length() > 0) {
                relative.append('/');
            }
            relative.append(mine.get(i));
        }
        return relative.length() == 0 ? ROOT : new FileLocation(relative.toString());
    }

    public boolean isDirectChildOf(FileLocation parent) {
        FileLocation myParent = getParent();
        return myParent != null && myParent.equals(parent);
    }

    public boolean isUrl() {
        return isUrlString(fPath);
    }

    public static boolean isUrlString(String text) {
        return text != null && text.matches("[A-Za-z][A-Za-z0-9+.-]+://.*");
    }

    /** True when the text reads as a file path rather than a URL or a plain word. */
    public static boolean isPathString(String text) {
        if (text == null || text.isEmpty() || isUrlString(text)) {
            return false;
        }
        return text.startsWith("/") || text.startsWith("\\") || text.startsWith("~")
                || text.matches("[A-Za-z]:.*") || text.indexOf('/') >= 0 || text.indexOf('\\') >= 0;
    }

    public File toFile() {
        return new File(fPath);
    }

    private static boolean caseInsensitive() {
        return File.separatorChar == '\\';
    }

    private static boolean same(String a, String b) {
        return caseInsensitive() ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileLocation)) {
            return false;
        }
        String other = ((FileLocation) obj).fPath;
        return same(fPath, other);
    }

    @Override
    public int hashCode() {
        return caseInsensitive() ? fPath.toLowerCase(Locale.ENGLISH).hashCode() : fPath.hashCode();
    }

    @Override
    public String toString() {
        return fPath;
    }
}
