package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.mwswing.MJOptionPane;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * A convenience class that pops-up a dialog asking a user whether or not an
 * unsaved MLX file should be discarded.
 *
 */
public class DiscardLiveCodeMergesDialog {

    private DiscardLiveCodeMergesDialog() {
        // Prevent instantiation.
    }

    /**
     * The declaration order must match JOptionPane's result codes, YES_OPTION = 0 and NO_OPTION =
     * 1, because values()[index] maps code to constant.
     */
    private static enum OPTION {
        YES, NO;
    }

    /**
     * Presents the dialog asking for a discard safety check, with message
     * characterized by the supplied data. The dialog is parented onto the
     * supplied {@link java.awt.Component}.
     */
    public static boolean shouldDiscard(final JComponent component, final String message, final String title) {
        return showDialog(component, message, title) == OPTION.YES;
    }

    private static OPTION showDialog(final JComponent component, final String message, final String title) {
        final int index = MJOptionPane.showConfirmDialog(component, message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

        // A dismissed dialog returns -1 (CLOSED_OPTION), which is treated as NO.
        return (index == -1) ? OPTION.NO : OPTION.values()[index];
    }
}
