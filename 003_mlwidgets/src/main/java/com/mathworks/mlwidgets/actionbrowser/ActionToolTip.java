/*
 * A help tooltip for an action browser entry, shown beside an owner dialog. When the platform
 * supports transparency it appears as a balloon on a transparent dialog, otherwise as a plain
 * child dialog. Callers create it through createActionToolTip and set the arrow point, then call
 * openTooltip. openTooltip fills the tip panel with HTML parsed from a help file or, when no file
 * path is given, with MATLAB's help text fetched on the MATLAB thread, and then shows the tip.
 * hide disposes the dialog and clears every reference. detach instead turns the tip into a
 * standalone focusable window, which hide then leaves alone.
 */
package com.mathworks.mlwidgets.actionbrowser;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.tooltip.BalloonTip;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.widgets.tooltip.BalloonToolTip;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * A Tooltip that shows help for an action or apps
 *
 */
final class ActionToolTip {

    /**
     * Panel holding the HTML. It is null after detach or hide, and the MATLAB callback checks for
     * that before writing.
     */
    private ActionToolTipPanel fTipPanel;
    /**
     * Screen point the tip aims at. show reads it without a null check, so it must be set before
     * openTooltip.
     */
    private Point fArrowPointLocation;
    /**
     * Set only on the transparent path. show uses a non-null value to choose balloon placement
     * over plain dialog placement.
     */
    private BalloonToolTip fBalloonTip;
    private TransparentDialog fDialog;
    private ActionBrowserBalloonTip fActionBrowserBalloonTip;
    /**
     * Once true, hide does nothing and isShowing reports false.
     */
    private boolean fDetached = false;
    /**
     * Side of the target the tip sits on. It is set in the constructor and recomputed on each
     * show.
     */
    private int fAlign = SwingConstants.LEFT;
    private boolean fMouseWheelFocusState = false;
    private boolean fMouseWheelFocusManualState = false;

    private static final String resStr = "com.mathworks.mlwidgets.actionbrowser.resources.RES_ActionBrowser";
    private static final String key = "ActionToolTip.";
    /**
     * Loaded once for the class. Every lookup prefixes its key with "ActionToolTip.".
     */
    private static ResourceBundle resources = ResourceBundle.getBundle(resStr);

    private static int DEFAULT_MARGIN = 10;

    // Don't publicly create this. Create it with ActionToolTip.createActionToolTip()
    private ActionToolTip(final Dialog owner, final ActionToolTipPanel tipPanel) {

        final Rectangle virtualScreenBounds = WindowUtils.getVirtualScreenBounds();
        final Dimension dialogSize = tipPanel.getPreferredSize();

        // Transparent path: the balloon is aligned right, and through ActionBrowserBalloonTip it
        // hides the tooltip whenever the owner moves or resizes.
        if (TransparentDialog.isTransparencySupported()) {
            // create a transparent dialog
            fDialog = new TransparentDialog(owner);
            fActionBrowserBalloonTip = new ActionBrowserBalloonTip(tipPanel, owner);
            fAlign = SwingConstants.RIGHT;

            // Keep the balloon bounds vertically within the virtual screen.
            final Rectangle updatedBalloon = owner.getBounds();
            // Example with the screen spanning y 0 to 1000 and the owner at y=950 with height 200:
            // the first line keeps 950, and the second sees 1150 >= 1000 and sets 800.
            updatedBalloon.y = (updatedBalloon.y <= (virtualScreenBounds.y + 1) ? (virtualScreenBounds.y + 1) : updatedBalloon.y);
            updatedBalloon.y = ((updatedBalloon.y + updatedBalloon.height) >= (virtualScreenBounds.y + virtualScreenBounds.height) ?
                    (virtualScreenBounds.y + virtualScreenBounds.height) - updatedBalloon.height : updatedBalloon.y);

            fBalloonTip = BalloonToolTip.specialFactoryForJames(fDialog, tipPanel, BalloonToolTip.EAST_WEST, dialogSize,
                                                                updatedBalloon, fActionBrowserBalloonTip);
            fBalloonTip.getBalloon().setForeground(Color.lightGray);
        } else {
            // parent to the dialog
            if (dialogSize.width + owner.getBounds().x + owner.getBounds().width > virtualScreenBounds.x + virtualScreenBounds.width) {
                fAlign = SwingConstants.LEFT;
            } else {
                fAlign = SwingConstants.RIGHT;
            }
            fDialog = new TransparentDialog(owner, true);
            fDialog.getContentPane().add(tipPanel);
        }

        fTipPanel = tipPanel;
        tipPanel.setToolTipManager(this);
        fDialog.setTitle(resources.getString(key + "LinuxTitle"));
    }

    static ActionToolTip createActionToolTip(final Dialog owner, final HelpOnSelectionProvider hosProvider) {
        final ActionToolTipPanel panel = new ActionToolTipPanel(hosProvider);
        return new ActionToolTip(owner, panel);
    }

    static ActionToolTip createActionToolTip(final Dialog owner, final ActionToolTipPanel panel, final HelpOnSelectionProvider hosProvider) {
        // A null panel falls back to building one from hosProvider. Otherwise the given panel is
        // used as is.
        if (panel == null) {
            return createActionToolTip(owner, hosProvider);
        }
        return new ActionToolTip(owner, panel);
    }

    TransparentDialog getDialog(){
        return fDialog;
    }

    boolean isShowing() {
        return !fDetached && getDialog() != null && getDialog().isVisible();
    }

    /**
     * Has no effect on the plain dialog path, where there is no balloon.
     */
    private void setBorderColor(final Color c) {
        if (fBalloonTip != null && fBalloonTip.getBalloon() != null) {
            fBalloonTip.getBalloon().setForeground(c);
            fBalloonTip.getBalloon().repaint();
        }
    }
    
	boolean isMouseWheelFocusState() {
		return fMouseWheelFocusState;
	}

	boolean isMouseWheelFocusManual() {
		return fMouseWheelFocusManualState;
	}
	
    /**
     * Black marks wheel focus. Light grey, the border colour set when the balloon is built, marks
     * its absence.
     */
    void setMouseWheelFocus(boolean state) {
		fMouseWheelFocusState = state;
        if (fMouseWheelFocusState) {
            setBorderColor(Color.black);    
        } else {
            setBorderColor(Color.lightGray);
        }
   	}

    void setMouseWheelFocusManual(boolean state) {
		fMouseWheelFocusManualState = state;
    }
    
	int getAlignment() {
		return fAlign;
	}
	    
    public BalloonTip getBalloon() {
    	if(fBalloonTip != null) {
    		return fBalloonTip.getBalloon();
    	}
    	return null;
    }

    /**
     * Order matters here. The panel moves into the dialog before fTipPanel is cleared, and the
     * balloon is hidden before the dialog is deparented, made focusable and raised. Afterwards
     * getTipPanel returns null, and isShowing is false, so dispatchScrollEvent stops forwarding.
     */
    void detach() {
        // move the tip panel into the dialog itself and turn it into a normal window
        fDetached = true;
        getDialog().add(fTipPanel, BorderLayout.CENTER);
        fTipPanel = null;

        getDialog().setTransparent(false);
        getDialog().setBackground(UIManager.getColor("ToolTip.background"));
        final BalloonTip bTip = getBalloon();
        if (bTip != null) {
            bTip.hide();
        }
        getDialog().deParent();
        getDialog().setFocusableWindowState(true);
        getDialog().toFront();

    }

    ActionToolTipPanel getTipPanel() {
        return fTipPanel;
    }

    void setArrowPointLocation(final Point p) {
        fArrowPointLocation = p;
    }

    /**
     * funcName is trimmed. A null url makes the tip ask MATLAB for the help text instead of
     * parsing a file.
     */
    void openTooltip(final String funcName, final String name, final String url, final String highLightText) {
        showPopup(url, funcName.trim(), name, highLightText);
    }

    void openTooltip(final String funcName, final String name, final String url, final String highLightText, final String mtreeSelectedDesc) {
        showPopup(url, funcName.trim(), name, highLightText, mtreeSelectedDesc);
    }
    
    /**
     * Forwards only while showing, which keeps events away from a detached or disposed tooltip,
     * whose panel is null.
     */
    void dispatchScrollEvent(final AWTEvent e){
        if(!isShowing()){return;}   
        fTipPanel.dispatchScrollEvent(e);
    }

    /**
     * Returns null when parsing throws, so callers treat a parse error like having no help at all.
     */
    private static NekoHtmlSaxParser getParser(
                                        final String file,
                                        final String funcName,
                                        final String keyword) {
        NekoHtmlSaxParser parser = NekoHtmlSaxParser.getDescriptionParser(file, keyword);
        try {
            parser.parse(file);
        } catch (Exception e) {
           parser = null;
        }
        return parser;
    }
    
    /**
     * Removes the owner listeners before dropping references, so later owner moves no longer reach
     * this instance.
     */
    private void cleanup() {   
        if (fActionBrowserBalloonTip != null) {
            fActionBrowserBalloonTip.removeListeners();
        }
        fTipPanel = null;   
        fBalloonTip = null;
        fDialog = null;
        fActionBrowserBalloonTip = null;
    }

    /**
     * Balloon tied to the owner dialog. It registers move and resize listeners that hide the whole
     * tooltip, and removeListeners detaches them during cleanup.
     */
    private class ActionBrowserBalloonTip extends BalloonTip {

        private ComponentListener fComponentListener;
        private Dialog fOwner;

        public ActionBrowserBalloonTip(final Component comp, final Dialog owner) {
            super(comp);
            fOwner = owner;
            if (fComponentListener == null) {
                fComponentListener = new ComponentAdapter() {

                    @Override
                    public void componentMoved(final ComponentEvent e) {
                        ActionToolTip.this.hide();
                    }

                    @Override
                    public void componentResized(final ComponentEvent e) {
                        ActionToolTip.this.hide();
                    }
                };
                fOwner.addComponentListener(fComponentListener);
            }
        }

        @Override
        protected void customizePopup(final JidePopup popup) {
            super.customizePopup(popup);
            // A JIDE popup that is not transient is not hidden automatically when the user clicks
            // elsewhere, so it stays up until hide runs.
            popup.setTransient(false);
        }

        public void removeListeners() {
            fOwner.removeComponentListener(fComponentListener);
        }
    }

    private void showPopup(final String filePath, final String funcName, final String toolTipTitle, final String highLightText) {
        showPopup(filePath, funcName, toolTipTitle, highLightText, null);
    }

    private void showPopup(String filePath, final String funcName,final String toolTipTitle,  final String highLightText, final String mtreeSelectedDesc) {

        // Keeps the balloon window from taking keyboard focus when it appears.
        if (fBalloonTip != null) {
        	fBalloonTip.setFocusableWindowState(false);
        }
       
        // No help file path, so ask MATLAB for the help text instead
        if (filePath == null) {
        	// The placeholder message is shown at once. The worker replaces it when MATLAB
        	// answers.
        	fTipPanel.setHtmlText("<html><i>" + resources.getString(key + "RetrievingMsg") + funcName + "...</i></html>");
        	this.show();
            new MatlabWorker() {
                @Override
                public Object runOnMatlabThread() {
                	Object helpWinAndKeyword = null;
                	try {
	                	// Calls help with -helpwin and asks for two outputs. Only the first, used
	                	// as the help text, is read later.
	                	helpWinAndKeyword = Matlab.mtFeval("help", new Object[]{"-helpwin", (Object)funcName},
	    					    2);            	}
                	catch (Exception e) {
                    	// Any MATLAB error gives null, which the event-thread callback drops,
                    	// leaving the placeholder.
                    	return null;
                	}
                	return helpWinAndKeyword;
                }

                @Override
                public void runOnAWTEventDispatchThread(final Object resultObj) {
                    // The tooltip may have been hidden while MATLAB ran, leaving fTipPanel null,
                    // and then the result is discarded.
                    if ((resultObj == null) || (fTipPanel == null)) {
                        return;
                    }
                    
                    final Object[] helpWinKeywordArray = (Object[]) resultObj;
                    final String helpWin = (String) helpWinKeywordArray[0];
                    // With no help text the panel shows the NoFile message, and the function name
                    // is not set.
                    if (helpWin == null) {
                    	fTipPanel.setHtmlText(resources.getString(key + "NoFile"));
                    	return;
                    } else {
                    	// replacing any new line characters sothat it is displayed properly in HTML.
                        final String formattedHelpWin = ActionBrowserUtils.hiliteKeyword(helpWin.replaceAll("\n","<br>"), highLightText);
                    	if (mtreeSelectedDesc != null) {
                            fTipPanel.setHtmlText("<html><body>" + getSelectionMessageHtml(mtreeSelectedDesc) + "<br><br>" + formattedHelpWin + "</body></html>");
                        } else {
                            fTipPanel.setHtmlText("<html><body>" + formattedHelpWin + "</body></html>");
                        }
                    }
                    fTipPanel.setFunctionName(funcName, null);
                }
            }.start();

            return;
        }

        final NekoHtmlSaxParser parser = getParser(filePath, funcName, highLightText);
        // The tip is not shown when the file cannot be parsed.
        if (parser == null) {
            return;
        }

        final String note = parser.getNote();
        final String descTxt = parser.getDescription();
        String helpWinTxt = null;
        // Note alone gives the bold note. Description alone gives the description. Both give the
        // bold note followed by the description. Neither leaves null. E.g. note "X" with
        // description "d" gives "<br><br><b>Note:&nbsp;X</b>d".
        if (note == null || descTxt == null) {
            if (note != null) {
                helpWinTxt = "<br><br><b>Note:&nbsp;" + note + "</b>";
            }
            else if (descTxt != null) {
                helpWinTxt = descTxt;
            }
        }
        else {
            helpWinTxt = "<br><br><b>Note:&nbsp;" + note + "</b>" + descTxt;
        }

        // For Japanese, retry with the path from HelpUtils.getPrefixForHtmlPath
        if (helpWinTxt == null && HelpUtils.isJapanese()) {
            filePath = HelpUtils.getPrefixForHtmlPath(filePath);
            if (filePath != null) {
                // Only the description of this second parse is used, not its note.
                final NekoHtmlSaxParser parser2 = getParser(filePath, funcName, highLightText);
                if (parser2 != null) {
                    helpWinTxt = parser2.getDescription();
                }
            }
        }

        if (helpWinTxt == null) {
            // if no helpwin
        	fTipPanel.setHtmlText(resources.getString(key + "NoDesc"));
        } else {
            String htmlTxt = "<html>";
            // Marks the HTML as Japanese when the help language is Japanese.
            if (HelpUtils.isJapanese()) {
                htmlTxt = "<html lang='ja'>";
            }
            if (mtreeSelectedDesc != null) {
            	fTipPanel.setHtmlText(htmlTxt + "<b>" + toolTipTitle + "</b><br>" + getSelectionMessageHtml(mtreeSelectedDesc) + helpWinTxt + "</html>");
            } else {
            	fTipPanel.setHtmlText(htmlTxt + "<b>" + toolTipTitle + "</b><br>" + helpWinTxt + "</html>");
            }
        }
        // A path that is not a valid URL still sets the function name, with a null URL.
        try {
        	fTipPanel.setFunctionName(funcName, new URL(filePath));
        } catch (MalformedURLException e) {
        	fTipPanel.setFunctionName(funcName, null);
        }
        this.show();
    }

    /**
     * Builds nested tables. The first row holds a warning icon and the localised selection
     * message, and the second row holds the selection text in bold.
     */
    private static String getSelectionMessageHtml(final String mtreeSelectedDesc) {
        final String imageFile = (ActionToolTip.class.getResource("/com/mathworks/mlwidgets/graphics/resources/dialog_warning_16.png")).toString();
        final StringBuilder sb = new StringBuilder();
        sb.append("<table border='1'  width='100%' cellspacing='0' style=\"background-color:#ffffff\"><tr><td>");
        sb.append("<table border='0' width='100%' cellspacing='0' cellpadding = '1' style=background-color:#FFFFFF> <COL width='20' align='left'> ");
        sb.append("<tr><td width='20'> <img src='").append(imageFile).append("'></td><td>").append(resources.getString(key + "SelectionMsg"));
        sb.append("</td></tr><tr><td td width='25'></td><td><b>").append(mtreeSelectedDesc).append("</b></td></tr></table></td></tr></table>");
        return sb.toString();
    }

    private void show() {
        // Does nothing when the dialog is gone or already visible, so repeated calls while the tip
        // is shown do not move it.
        if (fDialog != null && !fDialog.isVisible()) {
            if (fBalloonTip != null) {
                final Insets popupInsets = fBalloonTip.getShape().getInsets(null);
                // The panel computes the dialog's y from the arrow point and the balloon insets. x
                // stays where the dialog already is.
                final Point dialogInsets = new Point(fDialog.getBounds().x, fTipPanel.getDialogY(fArrowPointLocation, popupInsets));

                // The arrow position as a fraction of the panel height. E.g. an arrow at y=500, a
                // dialog at y=400, a top inset of 10 and a height of 300 give (500-400-10)/300 =
                // 0.3.
                final double arrowSlide = ((double) fArrowPointLocation.y - dialogInsets.y - popupInsets.top) / fTipPanel.getPreferredSize().height;
                fBalloonTip.setArrowSlide((arrowSlide));
                fDialog.setLocation(dialogInsets);
                fBalloonTip.show();
                // After showing, a hot spot past the balloon's horizontal middle sets LEFT,
                // otherwise RIGHT.
                if (getBalloon() != null && getBalloon().getHotSpot() != null &&
                        getBalloon().getHotSpot().x > getBalloon().getBalloonSize().width / 2) {
                    fAlign = SwingConstants.LEFT;
                } else {
                    fAlign = SwingConstants.RIGHT;

                }
            } else {
                // Packs first so the size is known, then centres the dialog vertically on the
                // arrow point. E.g. an arrow at y=500 and a height of 200 give y=400.
                fDialog.pack();
                final Rectangle virtualScreenBounds = WindowUtils.getVirtualScreenBounds();
                final Point location = new Point(
                        fArrowPointLocation.x,
                        fArrowPointLocation.y - ((int) fDialog.getSize().getHeight() / 2));
                // Make sure we don't go outside the bounds of the screen
                if (fDialog.getOwner() != null && fArrowPointLocation.x + fDialog.getSize().width > virtualScreenBounds.x + virtualScreenBounds.width) {
                    location.x = fDialog.getOwnerBounds().x - fDialog.getSize().width;
                    fAlign = SwingConstants.LEFT;
                } else {
                    fAlign = SwingConstants.RIGHT;
                }
                fDialog.setLocation(location);
                fDialog.setFocusableWindowState(BalloonToolTip.isAlwaysFocusable());
                fDialog.show();
            }
        }
    }

    void hide() {
        if (fDetached) {
            return;
        }
        // Hides the balloon before disposing the dialog it sits on. cleanup then leaves no dialog,
        // so isShowing reports false afterwards.
        if (TransparentDialog.isTransparencySupported() && (getBalloon() != null && getBalloon().isVisible())) {
            getBalloon().hide();
        }
        if (getDialog() != null) {
            getDialog().dispose();
        }
        cleanup();
    }
}
