// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

import com.mathworks.services.Prefs;

/** The kinds of code block the Editor can fold; each one's choices are kept in the preferences. */
public class MFoldType {
    /** Folds of for loops. */
    public static final MFoldType FOR = new MFoldType("for", "for and parfor blocks", true, false);
    /** All fold types; the first (the group of all folds) has no row of its own in the preferences table. */
    private static final MFoldType[] ALL = {
        new MFoldType("group", "All folds", true, false),
        new MFoldType("cell", "Sections", true, false),
        new MFoldType("function", "Function code", true, false),
        new MFoldType("class", "Class code", true, false),
        new MFoldType("helpcomment", "Function and class help", true, false),
        new MFoldType("blockcomment", "Block comments", true, false),
        FOR,
        new MFoldType("if", "if/else blocks", false, false),
        new MFoldType("while", "while blocks", false, false),
        new MFoldType("switch", "switch/case blocks", false, false),
        new MFoldType("try", "try/catch blocks", false, false),
        new MFoldType("spmd", "spmd blocks", false, false),
    };
    private final String fName;
    private final String fTableEntry;
    private final boolean fEnabledByDefault;
    private final boolean fFoldedByDefault;
    public MFoldType() { this(null, null, false, false); }
    private MFoldType(String name, String tableEntry, boolean enabled, boolean folded) {
        fName = name;
        fTableEntry = tableEntry;
        fEnabledByDefault = enabled;
        fFoldedByDefault = folded;
    }
    /** The fold type's name. */
    public String getName() { return fName; }
    public static com.mathworks.widgets.text.mcode.MFoldType[] values() { return ALL.clone(); }
    /** The fold type's label in the preferences table. */
    public java.lang.String getPrefTableEntry() { return fTableEntry; }
    public boolean isFoldEnabled() { return Prefs.getBooleanPref("EditorCodeFold." + fName + ".Enabled", fEnabledByDefault); }
    public boolean isFoldedUponOpen() { return Prefs.getBooleanPref("EditorCodeFold." + fName + ".FoldedUponOpen", fFoldedByDefault); }
    public void setFoldEnabled(boolean enabled) { Prefs.setBooleanPref("EditorCodeFold." + fName + ".Enabled", enabled); }
    public void setFoldedUponOpen(boolean folded) { Prefs.setBooleanPref("EditorCodeFold." + fName + ".FoldedUponOpen", folded); }
    /**
     * Null in this stub; the platform gives a set of node types.
     */
    public static java.util.Set<com.mathworks.widgets.text.mcode.MTree.NodeType> getAllFoldableNodeTypes() { return null; }
}
