// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** Odd jobs of the desktop. */
public class DTUtilities {
    /** The temporary folder, with a separator at the end. */
    public static String getTempDirectory() {
        String t = System.getProperty("java.io.tmpdir");
        return t.endsWith(java.io.File.separator) ? t : t + java.io.File.separator;
    }
    public static com.mathworks.widgets.desk.DTClient getPreviouslySelectedInGroup(com.mathworks.widgets.desk.Desktop desktop, java.lang.String groupTitle) { return null; }

    public static DTChildAction createDTChildAction(DTMenuMergeTag mergeTag, String context, String actionId, com.mathworks.mwswing.binding.KeyBindingManager manager) {
        return new DTChildAction(mergeTag, context, actionId, manager);
    }
}
