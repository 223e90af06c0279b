// Stand-in for the platform's CustomKeyBindingSetUtils (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

public class CustomKeyBindingSetUtils {

    /** Writes the set to the file: its name, its parent set's id and its bindings. */
    public static void writeToFile(java.io.File file, CustomKeyBindingSet set) throws ReadWriteException {
        writeToFile(file, set, set.getParent(), set.isModifiedDefault());
    }

    public static void writeToFile(java.io.File file, KeyBindingSet set, KeyBindingSet parent, boolean modifiedDefault) throws ReadWriteException {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("name", set.getName() == null ? "" : set.getName());
        if (parent != null) p.setProperty("parent", parent.getID());
        p.setProperty("modifiedDefault", String.valueOf(modifiedDefault));
        java.util.List<String> lines = set.describeBindings();
        for (int i = 0; i < lines.size(); i++) p.setProperty("binding." + i, lines.get(i));
        java.io.File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new ReadWriteException("Cannot make folder " + dir, null);
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            p.storeToXML(out, "Key binding set", "UTF-8");
        } catch (java.io.IOException e) {
            throw new ReadWriteException("Cannot write " + file + ": " + e.getMessage(), e);
        }
    }

    /** Reads a set that {@link #writeToFile} wrote; its id is the file's path, its parent the manager's set of the stored id. */
    public static CustomKeyBindingSet readFromFile(java.io.File file, KeyBindingManager manager) throws ReadWriteException {
        java.util.Properties p = new java.util.Properties();
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            p.loadFromXML(in);
        } catch (java.io.IOException e) {
            throw new ReadWriteException("Cannot read " + file + ": " + e.getMessage(), e);
        }
        String name = p.getProperty("name");
        if (name == null) throw new ReadWriteException(file + " is not a key binding set file", null);
        KeyBindingSet parent = manager.findKeyBindingSet(p.getProperty("parent"));
        CustomKeyBindingSet set = new CustomKeyBindingSet(file.getAbsolutePath(), parent, name);
        set.clearBindings();
        try {
            for (int i = 0; p.getProperty("binding." + i) != null; i++) set.applyBindingLine(p.getProperty("binding." + i), manager);
        } catch (IllegalArgumentException e) {
            throw new ReadWriteException(file + ": " + e.getMessage(), e);
        }
        set.setModifiedDefault(Boolean.parseBoolean(p.getProperty("modifiedDefault")));
        return set;
    }

    /** The default set that a modified default set was made from. */
    public static KeyBindingSet getParentSetFromModifiedDefault(KeyBindingSet set) {
        return set instanceof CustomKeyBindingSet && set.isModifiedDefault() ? ((CustomKeyBindingSet) set).getParent() : null;
    }
}
