/*
 * Provides static helpers for the path browser's dialogs: it detects a change-notification warning
 * in a completion callback's error value, shows a non-modal warning dialog about a current-folder
 * or path change, and shows an error dialog for invalid path entries. showChangeNotificationDialog
 * builds the warning dialog and runs it on the event dispatch thread, either directly or queued.
 * It then sets a static flag, which the dialog's window listener clears once the window closes;
 * isChangeNotificationDialogShowing reports that flag.
 */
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

public class PathUtils{

  /**
   * Shared by all dialogs here for the title, button and message strings, looked up under cnd.*
   * keys and path.invalidentry.message.
   */
  private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.path.resources.RES_PathBrowser");

  /**
   * Reason codes; CD_CHANGE picks the ".cd" key suffix for the dialog title and message, and any
   * other accepted code picks ".path".
   */
  public static final int CD_CHANGE   = 1;
  public static final int PATH_CHANGE = 2;
  
    // Private constructor prevents instantiation
    // of this simple utility class
    private PathUtils() {}

    /**
     * Checks to see if the CompletionObserver callback from the
     * MatlabPath returns a change notification warning
     * @param callbackError
     * @return <code>true</code> if the callbackError was a warning, <code>false</code> otherwise
     */
    public static boolean changeNotificationWarningThrown(final Object callbackError){
        boolean ret = false;
        
        // Only a String error is inspected, so null or any other type yields false; for example, a
        // message containing "changeNotification" yields true.
        if(callbackError instanceof String) {
            String cbErrorStr = (String)callbackError;
            ret=cbErrorStr.contains("changeNotification");
        }
        return ret;
    }
    
    /**
     * Convenience utility, invokes dialog
     * @param parent
     */
    public static void showChangeNotificationDialog(final Frame parent, 
                                                  final int reasonCode){  
        // Rejects every code except the two constants, so a value such as 3 throws before any
        // dialog is built.
        if(!((reasonCode == CD_CHANGE) || (reasonCode == PATH_CHANGE))) {
            throw new IllegalArgumentException("reason must be one of CD_CHANGE or PATH_CHANGE");
        }
        ChangeNotificationDialog warningDialog = new ChangeNotificationDialog(parent, reasonCode);
        // The dialog is shown on the event dispatch thread; from another thread it is only queued,
        // so the flag below may be true before the dialog is visible.
        if(SwingUtilities.isEventDispatchThread()){
            warningDialog.run();
        }else{
            SwingUtilities.invokeLater(warningDialog);
        }
        // Set after the dialog is run or scheduled, and cleared only by windowClosed, so the flag
        // stays true until the dialog is disposed.
        sChangeNotificationDialogShowing = true;
    }
    
    private static boolean sChangeNotificationDialogShowing = false;
    public static boolean isChangeNotificationDialogShowing(){
        return sChangeNotificationDialogShowing;
    }
        
    private static class ChangeNotificationDialog extends MJDialog implements Runnable{
        
        private Frame fFrame;
        private MJButton fOKButton;
        
        ChangeNotificationDialog(final Frame parent, final int reasonCode){
            // The final false makes the dialog non-modal, so run returns right after showing it;
            // the title key becomes "cnd.title.cd" or "cnd.title.path".
            super(parent, sRes.getString("cnd.title" + ((reasonCode == CD_CHANGE) ? ".cd" : ".path")), false);
            fFrame = parent;
            MyActionListener myActionListener = new MyActionListener();
            addWindowListener(myActionListener);
            getContentPane().setLayout(new BorderLayout(5,5));
            
            MJButton helpButton = new MJButton(sRes.getString("cnd.help"));
            helpButton.setActionCommand("Help");
            helpButton.setName("Help");
            helpButton.addActionListener(myActionListener);
            
            fOKButton = new MJButton(sRes.getString("cnd.OK"));
            fOKButton.setActionCommand("OK");
            fOKButton.setName("OK");
            fOKButton.addActionListener(myActionListener);
            
            MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
            
            // On Macintosh, Help comes first so that OK is rightmost; elsewhere OK comes first.
            if (PlatformInfo.isMacintosh()) {
                buttonPanel.add(helpButton);
                buttonPanel.add(fOKButton);
            }else{
                buttonPanel.add(fOKButton);
                buttonPanel.add(helpButton);
            }
            setName("ShowChangeNotificationDialog");
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            // Wrapped in html tags so the label renders the combined change-specific message and
            // the shared reason text as HTML.
            String message = "<html>"  + sRes.getString("cnd.message" + ((reasonCode == CD_CHANGE) ? ".cd" : ".path"))
                + sRes.getString("cnd.message.reason") + "</html>";
            
            final MJLabel text = new MJLabel(message, DialogIcon.WARNING_32x32.getIcon(), SwingConstants.LEFT);
            text.setIconTextGap(10);
            text.setHorizontalTextPosition(SwingConstants.RIGHT);
            text.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            getContentPane().add(text,BorderLayout.CENTER);
            pack();
        }
        
        void fixFocus(){
            fOKButton.requestFocus();
        }
        
        /**
         * A single instance serves both buttons and the window, so every way of closing goes
         * through dispose and then windowClosed.
         */
        private class MyActionListener extends WindowAdapter implements ActionListener{
            
            public void actionPerformed(ActionEvent e) {
                if(e.getActionCommand().equals("Help")) {
                    final String topic = HelpUtils.getMapfileName("matlab", "env_csh");
                    MLHelpServices.cshDisplayTopic(ChangeNotificationDialog.this, topic, "desktop_current_dir_warning");   
                }else if(e.getActionCommand().equals("OK")) {
                    ChangeNotificationDialog.this.dispose();
                }
            }
            
            public void windowClosing(WindowEvent e){
                ChangeNotificationDialog.this.dispose();
            }
            
            /**
             * Fires after dispose, whether from OK or the window's close control, and resets the
             * showing flag.
             */
            public void windowClosed(WindowEvent e){
                sChangeNotificationDialogShowing = false;
            }
        }
        
        public void run(){
            Rectangle parentBounds;
            
            // Without a parent frame, the dialog is placed relative to the whole screen.
            if (fFrame == null) {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Dimension screenSize = toolkit.getScreenSize();
                parentBounds = new Rectangle(0,0,screenSize.width, screenSize.height);
            } else {
                parentBounds = fFrame.getBounds();
            }
            
            Dimension dlgSize = getSize();
            
            // Centers the dialog horizontally and puts its middle one third down the parent; e.g.
            // parent x=100, width=800, height=900, and dialog 400x200 gives x=100+400-200=300 and
            // y=0+300-100=200.
            parentBounds.x = (parentBounds.x + ((parentBounds.width/2) - 
                                                (dlgSize.width/2)));
            parentBounds.y = (parentBounds.y + ((parentBounds.height/3) -
                                                (dlgSize.height/2)));
            setBounds(parentBounds.x , parentBounds.y,
                      dlgSize.width, dlgSize.height);
            
            // Focus is requested on OK only after the dialog is visible, since a component must be
            // showing to take focus.
            setVisible(true);
            setResizable(false);
            fixFocus();
        }
    }
    
        
    /**
     * Displays a JOptionPane message dialog saying that a path entry is invalid
     * @param parent
     * @param title
     */
    public static void showInvalidPathEntryDialog(final Component parent,final String title){
        // The caller supplies the title, while the message always comes from the shared bundle.
        MJOptionPane.showMessageDialog(parent,
                                       sRes.getString("path.invalidentry.message"),
                                       title ,
                                       JOptionPane.ERROR_MESSAGE);
    }
    
}
