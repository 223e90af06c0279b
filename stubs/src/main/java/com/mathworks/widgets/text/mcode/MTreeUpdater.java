// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

public class MTreeUpdater {
    public interface MTreeListener {
        void treeUpdated(MTree tree);
    }
    /** When a tree is made again: when the caret moves, or as the text changes. */
    public enum UpdateInterval { CARET, TYPING }
    public static final UpdateInterval CARET = UpdateInterval.CARET;
    /**
     * Empty in this stub, so the listener is never called; the platform parses the pane again and
     * calls it.
     */
    public static void startUpdates(com.mathworks.widgets.text.STPInterface pane, java.lang.Object interval, com.mathworks.widgets.text.mcode.MTreeUpdater.MTreeListener listener) {  }
    public static void stopUpdates(com.mathworks.widgets.text.STPInterface pane, java.lang.Object interval, com.mathworks.widgets.text.mcode.MTreeUpdater.MTreeListener listener) {  }
}
