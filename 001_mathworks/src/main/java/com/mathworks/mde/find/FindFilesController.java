package com.mathworks.mde.find;

/**
 * Keeps what the Find Files tool needs to know about the editor: the file shown in the active
 * editor, which the tool offers as a place to search.
 */
public final class FindFilesController {
    /**
     * Volatile, because it may be set and read on different threads; it is null until it is first
     * set.
     */
    private static volatile String sEditorFilename;

    private FindFilesController() {
    }

    public static void setEditorFilename(String filename) {
        sEditorFilename = filename;
    }

    public static String getEditorFilename() {
        return sEditorFilename;
    }
}
