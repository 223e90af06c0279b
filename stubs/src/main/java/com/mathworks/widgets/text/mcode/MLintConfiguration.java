// Stand-in for the platform's code widgets (com.mathworks.widgets.text.mcode): a Code Analyzer settings file, which messages and categories are on or off.
package com.mathworks.widgets.text.mcode;

import java.io.File;

public class MLintConfiguration {
    /** The settings file cannot be read. */
    public static class FormatException extends Exception {
        public FormatException(String message) { super(message); }
    }

    private final File fFile;
    private final java.util.Properties fSettings = new java.util.Properties();

    private MLintConfiguration(File file) { fFile = file; }

    public static MLintConfiguration createEmpty(File file) { return new MLintConfiguration(file); }

    public static MLintConfiguration read(File file) throws FormatException { return read(file, false); }

    /** Reads a settings file; a missing file gives an empty configuration when allowed. */
    public static MLintConfiguration read(File file, boolean allowMissing) throws FormatException {
        MLintConfiguration c = new MLintConfiguration(file);
        if (file == null || !file.exists()) {
            if (allowMissing) return c;
            throw new FormatException("No settings file: " + file);
        }
        try (java.io.Reader r = new java.io.FileReader(file)) {
            c.fSettings.load(r);
        } catch (java.io.IOException | IllegalArgumentException e) {
            throw new FormatException(e.getMessage());
        }
        return c;
    }

    public File getFile() { return fFile; }
    public boolean isEmpty() { return fSettings.isEmpty(); }
    public boolean isReadOnly() { return fFile != null && fFile.exists() && !fFile.canWrite(); }

    public MLintConfiguration copy() {
        MLintConfiguration c = new MLintConfiguration(fFile);
        c.fSettings.putAll(fSettings);
        return c;
    }

    public void saveTo(File file) throws java.io.IOException {
        try (java.io.Writer w = new java.io.FileWriter(file)) {
            fSettings.store(w, "Code Analyzer settings");
        }
    }

    /** The settings as text, one "message=on|off" a line. */
    public String getMessagesAsString() {
        StringBuilder b = new StringBuilder();
        for (String k : new java.util.TreeSet<String>(fSettings.stringPropertyNames())) b.append(k).append('=').append(fSettings.getProperty(k)).append('\n');
        return b.toString();
    }

    public Boolean isEnabled(Object messageTag, Object enabledByDefault) {
        String v = fSettings.getProperty("message." + messageTag);
        return v == null ? (Boolean) (enabledByDefault instanceof Boolean ? enabledByDefault : Boolean.TRUE) : Boolean.valueOf(v.equals("on"));
    }

    public void enableMessage(String messageTag, Integer severity, Object enabledByDefault) {
        fSettings.setProperty("message." + messageTag, "on");
        if (severity != null) fSettings.setProperty("severity." + messageTag, severity.toString());
    }

    public void disableMessage(String messageTag, Object enabledByDefault) { fSettings.setProperty("message." + messageTag, "off"); }

    public boolean isCategoryEnabled(String categoryTag, Object enabledByDefault) {
        String v = fSettings.getProperty("category." + categoryTag);
        return v == null ? !Boolean.FALSE.equals(enabledByDefault) : v.equals("on");
    }

    public void setCategoryEnabled(String categoryTag, boolean enabled, Object enabledByDefault) {
        fSettings.setProperty("category." + categoryTag, enabled ? "on" : "off");
    }
}
