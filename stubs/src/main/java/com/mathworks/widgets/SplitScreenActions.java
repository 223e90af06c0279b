// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

/** The actions that split a multi-view text pane left/right (mode 1), top/bottom (mode 2) or not at all (mode 0). */
public class SplitScreenActions {
    private final SyntaxTextPaneMultiView fView;
    private final javax.swing.Action fLeftRight;
    private final javax.swing.Action fTopBottom;
    private final javax.swing.Action fNone;

    public SplitScreenActions() { this(null); }

    public SplitScreenActions(SyntaxTextPaneMultiView view) {
        fView = view;
        fLeftRight = create("Split Screen Left/Right", "split-left-right", 1);
        fTopBottom = create("Split Screen Top/Bottom", "split-top-bottom", 2);
        fNone = create("No Split", "split-none", 0);
    }

    private javax.swing.Action create(String name, String command, final int mode) {
        com.mathworks.mwswing.MJAbstractAction a = new com.mathworks.mwswing.MJAbstractAction(name) {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (fView != null) fView.splitAndSetDividerLocation(mode, fView.getSplitDividerLocation());
            }
        };
        a.putValue(javax.swing.Action.ACTION_COMMAND_KEY, command);
        a.setEnabled(fView != null);
        return a;
    }

    public java.util.Collection getAllActions() { return java.util.Arrays.asList(fLeftRight, fTopBottom, fNone); }

    /** A menu with the three split actions. */
    public java.lang.Object createMenu() {
        javax.swing.JMenu menu = new javax.swing.JMenu("Split Screen");
        for (Object a : getAllActions()) menu.add((javax.swing.Action) a);
        return menu;
    }
    public javax.swing.Action getSplitLeftRightAction() { return fLeftRight; }
    public javax.swing.Action getSplitTopBottomAction() { return fTopBottom; }
    public javax.swing.Action getSplitNoneAction() { return fNone; }
}
