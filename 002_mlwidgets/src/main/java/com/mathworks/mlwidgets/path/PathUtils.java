package com.mathworks.mlwidgets.path;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * <p>There is no public constructor for this class.</p>
 */
public class PathUtils
{
    /**
     * One bundle, loaded when the class loads, supplies all dialog titles, messages and button
     * labels below.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.path.resources.RES_PathBrowser");

    /**
     * This constant is passed to {@link #showChangeNotificationDialog(Frame, int) showChangeNotificationDialog} and indicates
     * that the <b>Change notification</b> warning is being shown because the user has changed directories.
     */
    public static final int CD_CHANGE = 1;
    /**
     * This constant is passed to {@link #showChangeNotificationDialog(Frame, int) showChangeNotificationDialog} and indicates
     * that the <b>Change notification</b> warning is being shown because the user has made direct changes to the path.
     */
    public static final int PATH_CHANGE = 2;

    /**
     * Only static helpers are offered, so instances are never needed.
     */
    private PathUtils()
    {
    }

    /**
     * Examines a FEVAL result and returns true if it is a string mentioning a change notification,
     * returns false otherwise.
     *
     * @param feval
     *            Result to examine
     * @return True if feval is a string containing "changeNotification", false otherwise.
     */
    public static boolean changeNotificationWarningThrown(Object feval)
    {
        boolean cmdResult = false;

        // A null or non-String result yields false, because instanceof is false for null.
        if (feval instanceof String) {
            String errMsg = (String)feval;
            String errType = "changeNotification";

            // The match is a case-sensitive substring search, so the marker can appear anywhere in
            // the message.
            cmdResult = errMsg.contains(errType);
        }

        return cmdResult;
    }

    /**
     * Shows the "Change Notification" dialog box.
     *
     * @param owner the {@link Frame} parent
     * @param reason A value of either {@link #CD_CHANGE PathUtils.CD_CHANGE} or {@link #PATH_CHANGE PathUtils.PATH_CHANGE},
     * used to determine which message to show to the user.
     */
    public static void showChangeNotificationDialog(Frame owner, int reason)
    {
        // Any other value is rejected before a dialog is built. The constructor would otherwise
        // quietly treat it as PATH_CHANGE.
        if(reason != CD_CHANGE && reason != PATH_CHANGE) {
            throw new IllegalArgumentException("reason must be one of CD_CHANGE or PATH_CHANGE");
        }
        ChangeNotificationDialog dlg = new ChangeNotificationDialog(owner, reason);
        // The dialog is shown by run(). Off the event thread it is queued there instead of being
        // shown from the caller's thread.
        if (SwingUtilities.isEventDispatchThread()) {
            dlg.run();
        } else {
            SwingUtilities.invokeLater(dlg);
        }
    }

    private static class ChangeNotificationDialog extends MJDialog implements Runnable
    {
        private MJButton fOKButton;
        private Frame fFrame;

        ChangeNotificationDialog(Frame owner, int reason) {
            // The final false makes the dialog non-modal, so the caller is not blocked while it is
            // open.
            super(owner, sRes.getString((reason==CD_CHANGE) ?  "cnd.title.cd" : "cnd.title.path"), false);
            fFrame = owner;

            MyActionListener l = new MyActionListener();
            addWindowListener(l);

            getContentPane().setLayout(new BorderLayout(5,5));

            // Help Button
            MJButton helpButton = new MJButton(sRes.getString("cnd.help"));
            helpButton.setActionCommand("Help");
            helpButton.setName("Help");
            helpButton.addActionListener(l);

            // OK Button
            fOKButton = new MJButton(sRes.getString("cnd.OK"));
            fOKButton.setActionCommand("OK");
            fOKButton.setName("OK");
            fOKButton.addActionListener(l);

            // Button Panel
            MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
            // FlowLayout.RIGHT keeps the pair at the right edge. On Mac OK is added last so it
            // sits rightmost; elsewhere Help is rightmost.
            if (PlatformInfo.isMacintosh()) {
                buttonPanel.add(helpButton);
                buttonPanel.add(fOKButton);
            } else {
                buttonPanel.add(fOKButton);
                buttonPanel.add(helpButton);
            }
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);

            // Message
            String msgStr = "<html>"
                            + sRes.getString((reason==CD_CHANGE) ? "cnd.message.cd" : "cnd.message.path")
                            + sRes.getString("cnd.message.reason")
                            + "</html>";
            MJLabel msgLabel = new MJLabel(msgStr,
                                           DialogIcon.WARNING_32x32.getIcon(),
                                           SwingConstants.LEFT);
            msgLabel.setIconTextGap(10);
            msgLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
            msgLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
            getContentPane().add(msgLabel, BorderLayout.CENTER);

            // pack() fixes the size now, because run() reads getSize() to position the dialog.
            pack();
        }

        void fixFocus() {
            fOKButton.requestFocus();
        }

        /**
         * One listener serves both buttons and the window's close box. OK and closing both dispose
         * the dialog.
         */
        private class MyActionListener extends WindowAdapter implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals("Help")) {
                    String mapfileName = HelpUtils.getMapfileName("matlab", "env_csh");
                    MLHelpServices.cshDisplayTopic(ChangeNotificationDialog.this, mapfileName, "desktop_current_dir_warning");
                } else if (e.getActionCommand().equals("OK")) {
                    dispose();
                }
            }

            public void windowClosing(WindowEvent e) {
                dispose();
            }
        }

        /**
         * Places the dialog horizontally centred and one third of the way down the owner, or down
         * the screen when there is no owner. Example: owner at x=100, y=50, 800x600, dialog
         * 300x200 gives x=100+400-150=350 and y=50+200-100=150.
         */
        public void run() {
            Rectangle bWrapper;
            if (fFrame == null) {
                Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                bWrapper = new Rectangle(0, 0, d.width, d.height);
            } else {
                bWrapper = ((Frame)fFrame).getBounds();
            }
            Dimension d = getSize();
            bWrapper.x = bWrapper.x + bWrapper.width/2 - d.width/2;
            bWrapper.y = bWrapper.y + bWrapper.height/3 - d.height/2;
            setBounds(bWrapper.x, bWrapper.y, d.width, d.height);
            setVisible(true);
            // Resizing is turned off after the dialog is made visible.
            setResizable(false);
            // Focus is requested only once the dialog is showing, on the OK button.
            fixFocus();
        }
    }

  public static void showInvalidPathEntryDialog(Component parent, String pathEntry) {
    // The offending path entry becomes the dialog title; the message text is fixed.
    MJOptionPane.showMessageDialog(parent,
                                   sRes.getString("path.invalidentry.message"),
                                   pathEntry,
                                   JOptionPane.ERROR_MESSAGE);
  }
}
