// Stand-in for the platform's bean editors (com.mathworks.beans.editors), written from their callers: what the platform's property editors may offer beyond a plain PropertyEditor; a plain editor offers none of it.
package com.mathworks.beans.editors;

import java.beans.PropertyEditor;

public final class MWPropertyEditorUtils {
    private MWPropertyEditorUtils() { }

    /** Whether the value has properties of its own to show below it (never for these editors). */
    public static boolean canExpand(PropertyEditor editor) { return false; }
    public static Object getIntrospectableValue(PropertyEditor editor) { return editor.getValue(); }
    public static void setIntrospectableValue(PropertyEditor editor, Object value) { editor.setValue(value); }
    public static boolean supportsInPlaceEditing(PropertyEditor editor) {
        return editor instanceof MWPropertyEditorSupport && ((MWPropertyEditorSupport) editor).supportsInPlaceEditing();
    }
    /** Whether the value can be typed in its cell: a plain editor takes text (setAsText); text it refuses leaves the value. */
    public static boolean isTopLevelEditable(PropertyEditor editor) { return editor != null; }
    public static java.awt.Image getIcon(PropertyEditor editor) { return null; }
    public static void setEditObject(PropertyEditor editor, Object[] objects) { }
    public static void setFrame(PropertyEditor editor, java.awt.Frame frame) { }
    public static boolean hasAttachedData(PropertyEditor editor) { return false; }
    public static String getDataKey(PropertyEditor editor) { return null; }
    public static void setData(PropertyEditor editor, Object data) { }
    /** Whether the editor's dialog has an Apply step (a plain editor sets its value at once). */
    public static boolean canApply(PropertyEditor editor) { return false; }
    public static void apply(PropertyEditor editor) { }
}
