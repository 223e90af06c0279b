package com.mathworks.mde.desk;

import com.mathworks.html.LightweightBrowser;
import com.mathworks.matlab.environment.context.Util;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mlwidgets.html.LightweightBrowserBuilder;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.notification_client_util.MatlabNotificationUIQueue;
import com.mathworks.notification_client_util.UINotification;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.toolstrip.accessories.CalloutToolTip;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.update_notification_subscriber.UpdateNotificationSubscriber;
import com.mathworks.update_notification_subscriber.UpdatesNotificationAcknowledgeServiceCaller;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.ThreadUtils;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.sun.awt.AWTUtilities;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * This class provides access to notification badge UI. The class has a
 * method to return the TSButon. On clicking the button, users are able to
 * read the notification or navigate to a page to initiate update.
 */

public class MLNotificationUIProvider {

    // the notification button
    private TSButton ntfBtn = null;
    
    /** Notification popup */
    private CalloutToolTip fTip;

    // Supported icons for the notification button.
    private static final Icon NOTIFICATION_DEFAULT_ICON =
            new IconSet(new Icon[]{new ImageIcon(
                                                    MLNotificationUIProvider.class.getResource(
                                                                                               "resources/no_notification_16.png")),
                                   new ImageIcon(
                                                    MLNotificationUIProvider.class.getResource(
                                                                                               "resources/no_notification_24.png"))});

    /**
     * Shown on the badge while the newest queued notification is still unread; in the "cpp" mode
     * it also marks the notification setting as on.
     */
    private static final Icon NOTIFICATION_NEW_ICON =
            new IconSet(new Icon[]{new ImageIcon(
                                                    MLNotificationUIProvider.class.getResource(
                                                                                               "resources/notification_16.png")),
                                   new ImageIcon(
                                                    MLNotificationUIProvider.class.getResource(
                                                                                               "resources/notification_24.png"))});

    /**
     * Shown in the "cpp" mode whenever the notification setting is off or cannot be read.
     */
    private static final Icon NOTIFICATION_DISBALED_ICON =
            new IconSet(new Icon[]{new ImageIcon(
                                                    MLNotificationUIProvider.class.getResource(
                                                                                               "resources/disabled_notification_16.png")),
                                   new ImageIcon(
                                                    MLNotificationUIProvider.class.getResource(
                                                                                               "resources/disabled_notification_24.png"))});

    /**
     * Shown in the "cpp" mode after the badge has been clicked while the notification setting is
     * on.
     */
    private static final Icon NOTIFICATION_SELECTED_ICON =
            new IconSet(new Icon[]{new ImageIcon(
                                                    MLNotificationUIProvider.class.getResource(
                                                                                               "resources/selected_notification_16.png")),
                                   new ImageIcon(
                                                    MLNotificationUIProvider.class.getResource(
                                                                                               "resources/selected_notification_24.png"))});

    private static final ResourceBundle notificationsRes = ResourceBundle.getBundle(
                                                                                    "com.mathworks.mde.desk.resources.RES_Notification");

    // Name of the notification button.
    private static final String NOTIFICATION_BADGE_NM = "ntfbadge";
    
    /**
     * Read from MW_UPDATES_NTF_TEST_ENV; only the exact value "cpp" switches the badge to the
     * browser-based popup and the setting-driven icons.
     */
    String isJSUI = null;
    /** Default value of the notification setting */
    private static final boolean NOTIFICATION_SETTING_DEFAULT = false;
    
    /**
     * Key of the boolean setting under the "matlab" settings group; it is created with
     * NOTIFICATION_SETTING_DEFAULT when missing.
     */
    private static final String NOTIFICATION_SETTING = "notification_setting";

    /**
     * Get the notification button to be added on the top bar.
     * 
     * @return the notification button.
     */
    public TSButton getNotificationsBadge() {

        // Any failure is logged and the button built so far is still returned, so callers may get
        // a partly configured button rather than null.
        try {
            ntfBtn = new TSButton();
            ntfBtn.setName(NOTIFICATION_BADGE_NM);
            // The listener gets this exact button; the icon changes it makes later land on the
            // same instance that is put in the toolbar.
            ntfBtn.addActionListener(new BadgeActionListener(ntfBtn));

            // This disables the button. When MATLAB is ready only, subscriber
            // is launched and then the button is enabled. If button is enabled
            // before MATLAB is ready then on clicking the button presents a
            // empty popup.
            ntfBtn.setEnabled(false);
            // A failed read of the environment leaves isJSUI null, which selects the native popup.
            try
            {
        		isJSUI = System.getenv("MW_UPDATES_NTF_TEST_ENV");
            }catch(Exception e) {
            	
           }
            if(isJSUI != null && isJSUI.equals("cpp")) {
            	if(getNotificationSetting()) {
            		ntfBtn.setIcon(NOTIFICATION_NEW_ICON);
            	}
            	else
            		ntfBtn.setIcon(NOTIFICATION_DISBALED_ICON);
            }
            else
            	ntfBtn.setIcon(NOTIFICATION_DEFAULT_ICON);
            
            ntfBtn.setButtonMnemonic("N");
            ntfBtn.setToolTipText(notificationsRes.getString("notificationbutton.tooltip"));

            // In MATLAB Online the subscriber is never started, so the button stays disabled.
            if (!Util.isMATLABOnline()) {
                addMATLABListener();
            }

        } catch (Exception e) {
            Log.logException(e);
        }

        return ntfBtn;
    }

    /**
     * Hooks up a listener to ensure we have a visible MATLAB before launching
     * notifications subscriber
     */
    private void addMATLABListener() {
        // Update Notifications subscription
        MLDesktop.getInstance().addReadyListener(new MLDesktop.MatlabReadyListener() {
            // Starts the subscriber off the EDT so its work cannot freeze the desktop, then
            // returns to the EDT for all button changes.
            public void matlabReady() {
                ExecutorService service = null;
                try {
                    service = ThreadUtils.newSingleDaemonThreadExecutor("Update Notifications Subscriber Thread");
                    service.submit(new Runnable() {

                        public void run() {
                            new UpdateNotificationSubscriber().start();

                            // Execute on EDT to enable the Notification badge buttton
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    // Only the head of the queue is checked; if it is already
                                    // read, the button keeps the icon set when it was built.
                                    UINotification notification = MatlabNotificationUIQueue.peek();
                                    if (notification != null && !notification.getReadStatus()) {
                                        ntfBtn.setIcon(NOTIFICATION_NEW_ICON);
                                    }
                                    ntfBtn.setEnabled(true);

                                }

                            });
                        }
                    });
                } finally {
                    // shutdown() right after submit still lets the submitted task finish, and it
                    // allows the single daemon thread to end once that task is done.
                    if (service != null) {
                        service.shutdown();
                    }
                }
            }
        });
    }

    /**
     * This is a ActionListener for when the badge button is clicked.
     */
    private class BadgeActionListener implements ActionListener {

        /**
         * Shadows the outer field; all icon and popup anchoring in this class uses the button
         * passed to the constructor.
         */
        private TSButton ntfBtn;

        // Pop-up for notifications
        private CalloutToolTip ntfPopup;
        
        // To monitor the notifications panel move
        private NotificationPopupComponentAdapter notificationPopupListener;

        private NotificationPopupWindowAdapter notificationWindowPopupListener;

        // Current notification.
        private UINotification notification;

        // Flag to indicate if notification has been read.
        private boolean isNotificationRead;

        public BadgeActionListener(TSButton ntfBtn) {
            super();
            isNotificationRead = false;
            this.ntfBtn = ntfBtn;
            
            // Add AWTEventListener to ensure that if user clicks anywhere on 
            // desktop, the notification popup is hidden.
            addAWTEventListener();
        }

        /**
         * A click while the popup is open only closes it, but the acknowledgement below still runs
         * on every click.
         */
        public void actionPerformed(ActionEvent e) {
            if (ntfPopup != null && ntfPopup.isShowing()) {
                ntfPopup.hide();
            } else {

                // Call a method to populate the popup.
            	if(isJSUI != null && isJSUI.equals("cpp")) {
            		if(getNotificationSetting()) 
            			createJSNotificationPopup();
            		else
            			createJSNoNotificationPopup();
            			
            	}
            	else
                    // Native implementation
                    createNotificationPopup();
                
                // Add TC to listen to the movement of the UI panel and hide the popup
                // So that the notification popup stays intact with the button
                Component component = (Component)e.getSource();
                Window editorWin = SwingUtilities.windowForComponent(component);
                // The window listeners are added once, on the first click. After that only their
                // popup reference is updated, because each click builds a new popup.
                if (notificationPopupListener == null)
                    addPopupListener(editorWin);
                else{
                    notificationPopupListener.setNtfPopup(ntfPopup);
                    notificationWindowPopupListener.setNtfPopup(ntfPopup);
                }

            }
            // Runs on both open and close clicks; in the "cpp" mode this resets the icon every
            // time.
            acknowledgeNotification();
        }

        /**
         * Create Notification popup UI and add content from NotificationPanel.
         */
        private void createNotificationPopup() {

            // Creating a TSPanel to be added on the popup
            TSPanel ntfPanel = new TSPanel();

            ntfPanel.setName("update_notification_popup");
            ntfPanel.setBackground(Color.WHITE);
            ntfPanel.setOpaque(true);

            // Setting the layout of the TSPanel as GridBadLayout
            ntfPanel.setLayout(new GridBagLayout());

            // Creat only one GridBagConstraints.
            GridBagConstraints gridBagConstGlobal = new GridBagConstraints();

            // Setting the constraints
            // Adding empty border to the TSPanel for the padding between the edge
            // and the component.
            ntfPanel.setBorder(BorderFactory.createEmptyBorder(
                                                               ResolutionUtils.scaleSize(10),
                                                               ResolutionUtils.scaleSize(10),
                                                               ResolutionUtils.scaleSize(10),
                                                               ResolutionUtils.scaleSize(10)));
            gridBagConstGlobal.anchor = GridBagConstraints.FIRST_LINE_START;
            gridBagConstGlobal.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstGlobal.weightx = 1;
            gridBagConstGlobal.weighty = 0;
            gridBagConstGlobal.gridx = 0;
            gridBagConstGlobal.insets = new Insets(0, 0, 0, 0);

            // Populating the TSPanel with UI content
            String releaseLink = notificationsRes.getString("notifications.default.text");
            // The notification is captured when the popup is built, so acknowledgeNotification and
            // the update button both refer to the one the user saw.
            notification = MatlabNotificationUIQueue.peek();
            if (notification != null) {
                releaseLink = notification.getMessage().getDisplayText();
            }
            HyperlinkTextLabel releaseLinkLabel = new HyperlinkTextLabel(releaseLink,
                                                                         new HyperlinkTextLabel.HyperlinkHandler() {
                @Override
                public void processHyperlink(String link) {
                    // URLs that are malformed or cannot be opened are dropped silently, and the
                    // popup stays open.
                    try {
                        URL url = new URL(link);
                        Desktop.getDesktop().browse(url.toURI());
                    } catch (Exception e) {

                    }
                }
            });

            releaseLinkLabel.getComponent().setName("releaselink");

            gridBagConstGlobal.gridy = 0;
            gridBagConstGlobal.insets = new Insets(0, 0, ResolutionUtils.scaleSize(2), 0);
            ntfPanel.add(releaseLinkLabel.getComponent(), gridBagConstGlobal);

            // Do not add the update button if there are no notifications.
            if (notification != null) {

                // Add the update button to the notification panel.
                final MJButton updateBtn = new MJButton(notification.getMessage().getActionButtonLabel());
                updateBtn.setSize(ResolutionUtils.scaleSize(160), ResolutionUtils.scaleSize(22));
                updateBtn.setName("update");
                updateBtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (ntfPopup != null && ntfPopup.isShowing()) {
                            ntfPopup.hide();
                        }
                        notification.getCallback().doButtonAction();
                        UIEventLogger.logClick("Install Update", updateBtn);
                    }
                });
                // Row 4 with weighty 1 and PAGE_END pushes the button to the bottom; rows 1 to 3
                // are empty.
                gridBagConstGlobal.gridy = 4;
                gridBagConstGlobal.weighty = 1;
                gridBagConstGlobal.weightx = 0;
                gridBagConstGlobal.anchor = GridBagConstraints.PAGE_END;
                gridBagConstGlobal.insets = new Insets(0, 0, 0, 0);
                ntfPanel.add(updateBtn, gridBagConstGlobal);
            }

            List<CalloutToolTip.Direction> directionsList = new ArrayList<CalloutToolTip.Direction>();

            // Popup is expected to show up below the button.
            directionsList.add(CalloutToolTip.Direction.SOUTH);

            // Initialize the popup.
            ntfPopup = new CalloutToolTip(ntfBtn, ntfPanel, directionsList);

            // Showing the callout.
            ntfPopup.show();
        }

        /**
         * Builds a new browser on each open, pointed at the notifications page with setting=on.
         * Any failure is swallowed and leaves no popup.
         */
        private void createJSNotificationPopup() {

            try {
                final LightweightBrowser browser = LightweightBrowserBuilder.buildDefaultBrowser();
				Connector.ensureServiceOn();
                String url = Connector.getUrl(
                        "ui/install/ncui/ncui/index.html") + "&setting=on";
                browser.load(url);
                MJPanel ntfPanel = new MJPanel(new BorderLayout());

                ntfPanel.setName("Notifications Panel");
                ntfPanel.setSize(600, 600);
                ntfPanel.setPreferredSize(new Dimension(300, 420));

                Component webView = browser.getComponent();
                ntfPanel.add(webView, BorderLayout.CENTER);
                webView.requestFocus();

                List<CalloutToolTip.Direction> directionsList = new ArrayList<CalloutToolTip.Direction>();

                // Popup is expected to show up below the button.
                directionsList.add(CalloutToolTip.Direction.SOUTH);

                // Initialize the popup.
                ntfPopup = new CalloutToolTip(ntfBtn, ntfPanel, directionsList);
                ntfPopup.show();
                
                // The window in which the notification panel is set
                final Window window = (Window) ntfPanel.getParent().getParent();

                if (PlatformInfo.isVersion9AndAbove()) {
                    window.setBackground(new Color(0, 0, 0, 0));
                } else {
                    AWTUtilities.setWindowOpaque(window, true);
                }
            } catch (Exception e) {

            }
        }
        
        /**
         * Same as createJSNotificationPopup but with setting=off, and it first switches the badge
         * to the disabled icon.
         */
        private void createJSNoNotificationPopup() {

            try {
                ntfBtn.setIcon(MLNotificationUIProvider.NOTIFICATION_DISBALED_ICON);
                final LightweightBrowser browser = LightweightBrowserBuilder.buildDefaultBrowser();
				Connector.ensureServiceOn();
                String url = Connector.getUrl(
                        "ui/install/ncui/ncui/index.html") + "&setting=off";
                browser.load(url);
                MJPanel ntfPanel = new MJPanel(new BorderLayout());

                ntfPanel.setName("Notifications Panel");
                ntfPanel.setSize(600, 600);
                ntfPanel.setPreferredSize(new Dimension(300, 420));

                Component webView = browser.getComponent();
                ntfPanel.add(webView, BorderLayout.CENTER);
                webView.requestFocus();

                List<CalloutToolTip.Direction> directionsList = new ArrayList<CalloutToolTip.Direction>();

                // Popup is expected to show up below the button.
                directionsList.add(CalloutToolTip.Direction.SOUTH);

                // Initialize the popup.
                ntfPopup = new CalloutToolTip(ntfBtn, ntfPanel, directionsList);
                ntfPopup.show();
                
                // The window in which the notification panel is set
                final Window window = (Window) ntfPanel.getParent().getParent();

                if (PlatformInfo.isVersion9AndAbove()) {
                    window.setBackground(new Color(0, 0, 0, 0));
                } else {
                    AWTUtilities.setWindowOpaque(window, true);
                }
            } catch (Exception e) {

            }
        }
        
        /**
         * A global listener that is never removed; it closes the open popup on any key press, or
         * on a mouse press or release outside its screen bounds.
         */
        private void addAWTEventListener() {
            Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener(){
                @Override
                public void eventDispatched(AWTEvent event) {
                    if (ntfPopup != null && ntfPopup.isShowing()){
                        Component com = ((ComponentEvent)event).getComponent();
                        // Events on the badge itself are ignored, so actionPerformed alone decides
                        // whether a badge click toggles the popup.
                        if(!NOTIFICATION_BADGE_NM.equals(com.getName())){
                            if (event.getID() == MouseEvent.MOUSE_PRESSED  || event.getID() == MouseEvent.MOUSE_RELEASED)
                            {
                                Point point = ((MouseEvent) event).getPoint();
                                // Converts the point to screen coordinates so it can be compared
                                // with the popup bounds.
                                SwingUtilities.convertPointToScreen(point, com);
                                if (ntfPopup.getBounds().contains(point))
                                    return;
                                ntfPopup.hide();
                            }
                            else if (event.getID() == KeyEvent.KEY_PRESSED)
                            {
                                ntfPopup.hide();
                            }
                        }
                    }                            
                }  
            }, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
        }

        /**
         * Method to add componentListener to listen to movement of the panel.
         * 
         * @param window
         *        windows which contains the notification badge button.
         */
        private void addPopupListener(Window window) {

            // add listener to the window to hide the
            // popup on the movement of the source window.
            if (window != null) {
                // If the button is not yet in a window, nothing is added, and later clicks then
                // hit the null-listener branch again.
                notificationPopupListener = new NotificationPopupComponentAdapter(
                                                                                  ntfPopup, window);
                notificationWindowPopupListener = new NotificationPopupWindowAdapter(
                                                                                     ntfPopup, window);
                window.addComponentListener(notificationPopupListener);
                window.addWindowListener(notificationWindowPopupListener);
            }

        }

        /**
         * Update the notification button icon and acknowledge the current
         * notification.
         */
        private void acknowledgeNotification() {
        	if(isJSUI != null && isJSUI.equals("cpp")) {
        		ntfBtn.setIcon(NOTIFICATION_DEFAULT_ICON);
        		if(getNotificationSetting()) {
            		ntfBtn.setIcon(NOTIFICATION_SELECTED_ICON);
            	}
            	else
            		ntfBtn.setIcon(NOTIFICATION_DISBALED_ICON);
        		
        	}
        	else
        	{
	            try {
	
	                // Acknowledges only an unread notification, and only once per listener; a
	                // service failure is ignored, but the icon has already been reset by then.
	                if (notification != null && !notification.getReadStatus() && !isNotificationRead) {
	                    // Update the UI icon if not already acknowledged previously.
	                    ntfBtn.setIcon(NOTIFICATION_DEFAULT_ICON);
	                    // Call the service
	                    new UpdatesNotificationAcknowledgeServiceCaller().ackowledge(
	                                                                                 notification.getNotificationId());
	                    // Set the flag to true, so that we do not send multiple ack request.
	                    isNotificationRead = true;
	                }
	            } catch (Exception e) {
	
	            }
	        }
        }
    }
    
    private void hipePopup(CalloutToolTip popup) {
        if (popup != null && popup.isShowing()) {
            popup.hide();
        }
    }
    
    /**
     * This class monitors the movement and resizing of the window containing
     * the notification badge. If there are any such changes, the notification
     * popup will hide itself. This makes the notification popup always stick
     * with the notification badge.
     */
    private class NotificationPopupComponentAdapter extends ComponentAdapter {
        // Reference notification popup window
        private CalloutToolTip ntfPopup;
        
        // Reference to the window containing the notification badge
        private Window mainFrame;
        
        public NotificationPopupComponentAdapter(CalloutToolTip ntfPopup,
                Window mainFrame) {
            this.ntfPopup = ntfPopup;
            this.mainFrame = mainFrame;
        }

        public void componentResized(ComponentEvent e) {
            hipePopup(ntfPopup);
        }

        public void componentMoved(ComponentEvent e) {
            hipePopup(ntfPopup);
        }
        
        public void setNtfPopup(CalloutToolTip ntfPopup) {
            this.ntfPopup = ntfPopup;
        }
        

    }
    
    private class NotificationPopupWindowAdapter extends WindowAdapter {
        // Reference notification popup window
        private CalloutToolTip ntfPopup;
        
        // Reference to the window containing the notification badge
        private Window mainFrame;
        
        public NotificationPopupWindowAdapter(CalloutToolTip ntfPopup,
                Window mainFrame) {
            this.ntfPopup = ntfPopup;
            this.mainFrame = mainFrame;
        }
        
        public void setNtfPopup(CalloutToolTip ntfPopup) {
            this.ntfPopup = ntfPopup;
        }
        
        public void windowIconified(WindowEvent e) {
             hipePopup(ntfPopup);
        }
        public void windowDeactivated(WindowEvent e) {
            hipePopup(ntfPopup);
        }

    }
    /**
     * Wraps only the creation of the missing setting; concurrent readers can still both miss it
     * and then create it one after the other.
     */
    private static final ReentrantLock reLock = new ReentrantLock();
    
    private static SettingPath getNotificationSettingsGroup()
            throws SettingException {
        MVM mvm = MvmContext.get();
        // New SettingPath for Notifications by giving the corresponding path
        // for
        // it.
        final SettingPath notificationPath = new SettingPath(mvm,
                new String[] { "matlab" });
        return notificationPath;
    }

    /**
     * Opens the existing setting or, if it is not found, adds it with the default value false.
     */
    private static Setting<Boolean> getNotificationSettingKey()
            throws SettingException {
        Setting<Boolean> desktopSetting = null;
        try {
            desktopSetting = new Setting<Boolean>(
                    getNotificationSettingsGroup(), Boolean.class,
                    NOTIFICATION_SETTING);
        } catch (SettingNotFoundException se) {
            reLock.lock();
            desktopSetting = getNotificationSettingsGroup().addSetting(
                    NOTIFICATION_SETTING, NOTIFICATION_SETTING_DEFAULT);
            reLock.unlock();
        }
        return desktopSetting;
    }

    // Returns true if notifications is enabled
    public static boolean getNotificationSetting() {
        boolean result;
        try {
            result = getNotificationSettingKey().get().booleanValue();

        } catch (Exception se) {
            return NOTIFICATION_SETTING_DEFAULT;
        }
        return result;
    }

}
