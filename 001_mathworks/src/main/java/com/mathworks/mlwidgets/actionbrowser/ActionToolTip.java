/*
 * Builds and places a tooltip window that shows help for a function beside an owner dialog or
 * frame. When TransparentDialog reports transparency support it is drawn as a balloon with an
 * arrow; otherwise it is a plain dialog. A static factory builds the panel when none is given, and
 * the constructor picks the display mode and starting alignment. openTooltip fills the panel
 * through populateTipPanel, and show then places the window against the point from
 * setArrowPointLocation. The panel text comes either from the MATLAB help command run on a worker
 * or from the documentation reference API for a doc URL. hide disposes the window and clears all
 * fields, while detach turns the tooltip into a standalone window that hide no longer touches.
 */
package com.mathworks.mlwidgets.actionbrowser;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.tooltip.BalloonTip;
import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.FilePathReferenceRequest;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceDataRetriever;
import com.mathworks.helpsearch.reference.ReferenceRequest;
import com.mathworks.html.Url;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.DocCenterReferenceRetrievalStrategy;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.help.ddux.DduxLoggingProvider;
import com.mathworks.mlwidgets.help.ddux.DummyDduxLoggingProvider;
import com.mathworks.mlwidgets.html.LanguageLocale;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.widgets.tooltip.BalloonToolTip;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * ActionToolTip represents the enhanced toolTip.
 *
 */
public final class ActionToolTip {

    /**
     * Receives a help page view each time populateTipPanel finds a description through the
     * documentation API; factory overloads without this argument pass a DummyDduxLoggingProvider.
     */
    private final DduxLoggingProvider fDduxLoggingProvider;

    /**
     * Shared with the dialog or balloon that displays it; detach and cleanup set it to null, and
     * isShowing is what keeps dispatchScrollEvent from reaching it after detach.
     */
    private ActionToolTipPanel fTipPanel;

    /**
     * Screen point the tooltip is placed against; show reads it without a null check, so
     * setArrowPointLocation has to be called before any openTooltip.
     */
    private Point fArrowPointLocation;

    /**
     * Non-null only in balloon mode; its presence selects the balloon branch in show and is the
     * only case where setBorderColor and getBalloon act.
     */
    private BalloonToolTip fBalloonTip;
    /**
     * The window that holds the tooltip in both modes; in balloon mode it is handed to
     * BalloonToolTip, otherwise the panel is added to its content pane directly.
     */
    private TransparentDialog fDialog;
    /**
     * Created only in balloon mode; its listener on the owner hides the tooltip when the owner
     * moves or is resized.
     */
    private ActionBrowserBalloonTip fActionBrowserBalloonTip;

    /**
     * Set only by detach; once true, isShowing reports false and hide returns without disposing
     * anything.
     */
    private boolean fDetached = false;

    /**
     * Which side of the owner the tooltip sits on; the constructors set it and every show
     * recomputes it, and getAlignment reads it.
     */
    private int fAlign = SwingConstants.LEFT;

    //Booleans to track the mouse wheel focus state:
    //
    //  fMouseWheelFocusState true  : currently focused for scrollable contents
    //  fMouseWheelFocusState false : not focused for scrollable contents.
    //
    //  fMouseWheelFocusManualState true : setMouseWheelFocusManual(boolean) was called with true.
    //
    private boolean fMouseWheelFocusState = false;
    /**
     * Only stored and read back in this class; setMouseWheelFocus leaves it unchanged.
     */
    private boolean fMouseWheelFocusManualState = false;

    private static final String resStr
        = "com.mathworks.mlwidgets.actionbrowser.resources.RES_ActionBrowser"; //$NON-NLS-1$

    private static final String key = "ActionToolTip."; //$NON-NLS-1$

    /**
     * Loaded once when the class initialises; each user-visible string is looked up as key plus a
     * suffix, so key + "NoDesc" gives "ActionToolTip.NoDesc".
     */
    private static ResourceBundle resources = ResourceBundle.getBundle(resStr);
    private static int DEFAULT_MARGIN = 10;

    /**
     * In balloon mode, alignment starts RIGHT and the balloon is anchored to the owner's bounds.
     * Otherwise RIGHT is chosen only if the panel's preferred width fits right of the owner on the
     * virtual screen: an owner at x 1200 with width 500, a panel width of 300 and a screen
     * spanning 0 to 1920 give 2000 > 1920, so LEFT.
     */
    private ActionToolTip(final Dialog dialog,
                          final ActionToolTipPanel tipPanel,
                          final DduxLoggingProvider dduxLoggingProvider) {
        fDduxLoggingProvider = dduxLoggingProvider;

        Rectangle screenRectangle = WindowUtils.getVirtualScreenBounds();

        Dimension preferredDimension = tipPanel.getPreferredSize();

        if (TransparentDialog.isTransparencySupported()) {
            // fDialog must exist before createBalloonTip runs, because the balloon is built around
            // it.
            fDialog = new TransparentDialog(dialog);
            fActionBrowserBalloonTip =
                new ActionBrowserBalloonTip(
                                   tipPanel, dialog);
            fAlign = SwingConstants.RIGHT;
            createBalloonTip(dialog.getBounds(), tipPanel, screenRectangle,
                             preferredDimension);
        }
        else {
            // If the tip panel is cutoff when displayed in its current position of
            // parent frame, display the tip panel to the left of the parent frame.
            if (dialog.getBounds().x + dialog.getBounds().width
                + preferredDimension.width <= screenRectangle.x + screenRectangle.width) {
                fAlign = SwingConstants.RIGHT;
            }
            else {
                fAlign = SwingConstants.LEFT;
            }
            fDialog = new TransparentDialog(dialog, true);

            fDialog.getContentPane().add(tipPanel);
        }
        fTipPanel = tipPanel;
        fTipPanel.setToolTipManager(this);

        // An absent resource key makes ResourceBundle throw MissingResourceException here, during
        // construction.
        fDialog.setTitle(resources.getString(key + "LinuxTitle"));
    }

    /**
     * Same mode choice as the Dialog constructor, but the balloon is anchored to the caller's
     * bounds, which createBalloonTip changes in place, while the fallback width test still uses
     * the frame's own bounds.
     */
    private ActionToolTip(final Frame frame,
                          final Rectangle bounds,
                          final ActionToolTipPanel tipPanel,
                          final DduxLoggingProvider dduxLoggingProvider) {
        fDduxLoggingProvider = dduxLoggingProvider;

        Rectangle screenRectangle = WindowUtils.getVirtualScreenBounds();

        Dimension preferredDimension = tipPanel.getPreferredSize();

        if (TransparentDialog.isTransparencySupported()) {
            fDialog = new TransparentDialog(frame);
            fActionBrowserBalloonTip =
                new ActionBrowserBalloonTip(
                                   tipPanel, frame);
            fAlign = SwingConstants.RIGHT;
            createBalloonTip(bounds, tipPanel, screenRectangle,
                         preferredDimension);
        }
        else {
            // If the tip panel is cutoff when displayed in its current position of
            // parent frame, display the tip panel to the left of the parent frame.
            if (frame.getBounds().x + frame.getBounds().width
                + preferredDimension.width <= screenRectangle.x + screenRectangle.width) {
                fAlign = SwingConstants.RIGHT;
            }
            else {
                fAlign = SwingConstants.LEFT;
            }
            fDialog = new TransparentDialog(frame, true);

            fDialog.getContentPane().add(tipPanel);
        }

        fTipPanel = tipPanel;
        fTipPanel.setToolTipManager(this);

        fDialog.setTitle(resources.getString(key + "LinuxTitle"));
    }

    /**
     * Clamps the anchor vertically into the virtual screen, writing each result back into
     * componentBounds, then builds the east-west balloon around fDialog. With screen y 0 and
     * height 1080, bounds at y -20 become y 1, and bounds at y 900 with height 300 give 1200 >=
     * 1080, so y 780. The bottom clamp runs second, so it wins when the rectangle is taller than
     * the screen.
     */
    private void createBalloonTip(Rectangle componentBounds, ActionToolTipPanel tipPanel, Rectangle screenRectangle, Dimension preferredDimension) {

        int yLoc = componentBounds.y;

        yLoc =
            yLoc <= screenRectangle.y + 1 ? screenRectangle.y + 1 : yLoc;
        componentBounds.y = yLoc;

        yLoc = yLoc + componentBounds.height >= screenRectangle.y
            + screenRectangle.height ?
                                  screenRectangle.y + screenRectangle.height
            - componentBounds.height :
                                  yLoc;
        componentBounds.y = yLoc;

        //create the balloontip.
        fBalloonTip = BalloonToolTip.specialFactoryForJames(fDialog, tipPanel, BalloonToolTip.EAST_WEST,
                                                      preferredDimension, componentBounds, fActionBrowserBalloonTip);
        // Starts with the same light gray border that setMouseWheelFocus(false) sets.
        fBalloonTip.getBalloon().setForeground(Color.lightGray);
    }

    /**
     * Package-level overloads for a Dialog owner; those without a logging provider pass a
     * DummyDduxLoggingProvider, and the balloon is anchored to the dialog's bounds.
     */
    static ActionToolTip createActionToolTip(final Dialog dialog,
                                             final HelpOnSelectionProvider helpOnSelectionProvider) {
        return createActionToolTip(
            dialog, helpOnSelectionProvider, new DummyDduxLoggingProvider());
    }

    static ActionToolTip createActionToolTip(final Dialog dialog,
                                             final HelpOnSelectionProvider helpOnSelectionProvider,
                                             final DduxLoggingProvider dduxLoggingProvider) {

        // Create a container for the information to be displayed on the tooltip. 
        ActionToolTipPanel tipPanel =
            new ActionToolTipPanel(helpOnSelectionProvider);

        // Create the tooltip dialog
        return new ActionToolTip(dialog, tipPanel, dduxLoggingProvider);
    }

    static ActionToolTip createActionToolTip(final Dialog dialog,
                                             final ActionToolTipPanel actionToolTipPanel,
                                             final HelpOnSelectionProvider helpOnSelectionProvider) {
        return createActionToolTip(dialog, actionToolTipPanel, helpOnSelectionProvider,
                                   new DummyDduxLoggingProvider());
    }

    /**
     * Reuses the given panel when there is one; with null a new panel is built from
     * helpOnSelectionProvider, so the provider only matters in that case.
     */
    static ActionToolTip createActionToolTip(final Dialog dialog,
                                             final ActionToolTipPanel actionToolTipPanel,
                                             final HelpOnSelectionProvider helpOnSelectionProvider,
                                             final DduxLoggingProvider dduxLoggingProvider) {
        final ActionToolTip tip;
        if (actionToolTipPanel == null) {
            tip = createActionToolTip(dialog, helpOnSelectionProvider, dduxLoggingProvider);
        }
        else {
            tip = new ActionToolTip(dialog, actionToolTipPanel, dduxLoggingProvider);
        }
        return tip;
    }

    /**
     * Public overloads for a Frame owner take explicit anchor bounds, which the balloon uses in
     * place of the frame's bounds.
     */
    public static ActionToolTip createActionToolTip(final Frame frame,
                                                    final Rectangle bounds,
                                                    final HelpOnSelectionProvider helpOnSelectionProvider) {
        return createActionToolTip(
            frame, bounds, helpOnSelectionProvider, new DummyDduxLoggingProvider());
    }

    public static ActionToolTip createActionToolTip(final Frame frame,
                                                    final Rectangle bounds,
                                                    final HelpOnSelectionProvider helpOnSelectionProvider,
                                                    final DduxLoggingProvider dduxLoggingProvider) {

        // Create a container for the information to be displayed on the tooltip. 
        ActionToolTipPanel tipPanel =
            new ActionToolTipPanel(helpOnSelectionProvider);

        // Create the tooltip dialog
        return new ActionToolTip(frame, bounds, tipPanel, dduxLoggingProvider);
    }

    public static ActionToolTip createActionToolTip(final Frame frame,
                                                    final ActionToolTipPanel actionToolTipPanel,
                                                    final Rectangle bounds,
                                                    final HelpOnSelectionProvider helpOnSelectionProvider) {
        return createActionToolTip(frame, actionToolTipPanel, bounds, helpOnSelectionProvider,
                                   new DummyDduxLoggingProvider());
    }

    /**
     * Same null-panel rule as the Dialog variant; here the panel parameter comes before bounds.
     */
    public static ActionToolTip createActionToolTip(final Frame frame,
                                                    final ActionToolTipPanel actionToolTipPanel,
                                                    final Rectangle bounds,
                                                    final HelpOnSelectionProvider helpOnSelectionProvider,
                                                    final DduxLoggingProvider dduxLoggingProvider) {
        final ActionToolTip tip;
        if (actionToolTipPanel == null) {
            tip = createActionToolTip(frame, bounds, helpOnSelectionProvider, dduxLoggingProvider);
        }
        else {
            tip = new ActionToolTip(frame, bounds, actionToolTipPanel, dduxLoggingProvider);
        }
        return tip;
    }

    public TransparentDialog getDialog() {
        return fDialog;
    }

    /**
     * False once detached, even while the standalone window is visible, so event forwarding stops
     * reaching the panel that detach cleared.
     */
    public boolean isShowing() {
        return (!fDetached && getDialog() != null && getDialog().isVisible());
    }

    /**
     * Does nothing in plain dialog mode or after hide, where there is no balloon border to color.
     */
    private void setBorderColor(Color color) {
        if (fBalloonTip != null && fBalloonTip.getBalloon() != null) {
            fBalloonTip.getBalloon().setForeground(color);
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
     * Keep track of the current state of the mousewheel activation policy.  The
     * balloon border is drawn black while focused and light gray otherwise.
     *
     * @param focus true for focused - false for not focused.
     */
    void setMouseWheelFocus(boolean focus) {
        fMouseWheelFocusState = focus;
        if (fMouseWheelFocusState) {
            setBorderColor(Color.black);
        }
        else {
            setBorderColor(Color.lightGray);
        }
    }

    /**
     * Records whether the mouse wheel focus has been set manually.
     *
     * @param focus      true:  focus enabled
     *                   false: not enabled
     */
    void setMouseWheelFocusManual(boolean focus) {
        fMouseWheelFocusManualState = focus;
    }

    /**
     * LEFT or RIGHT for the latest placement; show may change the value the constructor chose.
     */
    int getAlignment() {
        return fAlign;
    }

    /**
     * Null in plain dialog mode and after hide.
     */
    public BalloonTip getBalloon() {
        if (fBalloonTip != null) {
            return fBalloonTip.getBalloon();
        }
        return null;
    }

    /**
     * Moves the panel into the centre of the dialog, calls setTransparent(false) and gives it the
     * look-and-feel tooltip background, hides the balloon, then calls deParent, makes the window
     * focusable and raises it. Clearing fTipPanel and setting fDetached keep later hide, isShowing
     * and dispatchScrollEvent calls away from the moved panel; getTipPanel returns null from here
     * on.
     */
    void detach() {
        fDetached = true;

        // Move the tip panel into the dialog itself.
        getDialog().add(fTipPanel, BorderLayout.CENTER);
        fTipPanel = null;

        getDialog().setTransparent(false);
        getDialog().setBackground(UIManager.getColor("ToolTip.background")); //$NON-NLS-1$
        BalloonTip balloon = getBalloon();
        if (balloon != null) {
            balloon.hide();
        }

        getDialog().deParent();
        getDialog().setFocusableWindowState(true);
        getDialog().toFront();
    }

    ActionToolTipPanel getTipPanel() {
        return fTipPanel;
    }

    /**
     * The balloon path derives the dialog's vertical position and the arrow slide from this point;
     * the plain path uses its x as the left edge and centres the window on its y.
     */
    public void setArrowPointLocation(Point arrowPointLocation) {
        fArrowPointLocation = arrowPointLocation;
    }

    /**
     * Trims the function name, then shows help either fetched with the help command (null
     * urlString) or resolved from the doc URL; the six-argument overload adds an alert message
     * shown above the description.
     */
    void openTooltip(String functionName,
                     String title,
                     Url urlString,
                     String hilite,
                     Url helpUrl) {

        showPopup(urlString, functionName.trim(), title, hilite, helpUrl);
    }

    public void openTooltip(String functionName,
                            String title,
                            Url urlString,
                            String hilite,
                            String message,
                            Url helpUrl) {

        showPopup(urlString, functionName.trim(), title, hilite, message, helpUrl);
    }

    /**
     * Shows caller text with no lookup; the description is wrapped in italics but not escaped, so
     * any markup in it is rendered.
     */
    public void openTooltip(String description, String functionName, boolean showHelpLink) {
        if (fBalloonTip != null) {
            fBalloonTip.setFocusableWindowState(false);
        }
        fTipPanel.setHtmlText("<html><i>" + description + "</i></html>"); //$NON-NLS-1$ //$NON-NLS-2$
        fTipPanel.setFunctionName(functionName, null);
        fTipPanel.setHelpLinkVisible(showHelpLink);
        show();
    }

    /**
     * Scroll events are forwarded only while the tooltip is visible and not detached.
     */
    void dispatchScrollEvent(AWTEvent e) {
        if (!isShowing()) {
            return;
        }
        fTipPanel.dispatchScrollEvent(e);
    }

    /**
     * Removes the owner listener before dropping references, so a later owner move or resize no
     * longer calls hide. Afterwards show returns at once because fDialog is null.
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

    private void showPopup(Url urlString,
                           final String functionName,
                           final String title,
                           final String hilite,
                           final Url helpUrl) {
        showPopup(urlString, functionName, title, hilite, null, helpUrl);
    }

    /**
     * The balloon is made non-focusable before its content changes; the dialog name includes the
     * function name, for example ActionToolTip:plot.
     */
    private void showPopup(Url urlString,
                           final String functionName,
                           final String title,
                           final String hilite,
                           final String message,
                           final Url helpUrl) {
        if (fBalloonTip != null) {
            fBalloonTip.setFocusableWindowState(false);
        }

        populateTipPanel(
            fTipPanel,
            urlString,
            functionName,
            null /*shortDescription*/,
            title,
            hilite,
            message,
            helpUrl,
            fDduxLoggingProvider);

        fDialog.setName("ActionToolTip:" + functionName); //$NON-NLS-1$
        show();
    }

    /**
     * Static, so it can fill any panel, not only this tooltip's own; this overload passes a
     * DummyDduxLoggingProvider.
     */
    public static void populateTipPanel(final ActionToolTipPanel tipPanel,
                                        final Url urlString,
                                        final String functionName,
                                        final String shortDescription,
                                        final String title,
                                        final String hilite,
                                        final String message,
                                        final Url helpUrl) {
        populateTipPanel(
            tipPanel,
            urlString,
            functionName,
            shortDescription,
            title,
            hilite,
            message,
            helpUrl,
            new DummyDduxLoggingProvider());
    }

    /**
     * Fills the panel by one of two routes. With no urlString, a retrieving placeholder appears at
     * once and the MATLAB help command runs on a MatlabWorker, which updates the panel later on
     * the event thread. With a urlString, the doc reference API is queried synchronously and the
     * help link comes from helpUrl. Only the second route reaches the final setName, since the
     * first returns early.
     */
    public static void populateTipPanel(final ActionToolTipPanel tipPanel,
                                        final Url urlString,
                                        final String functionName,
                                        final String shortDescription,
                                        final String title,
                                        final String hilite,
                                        final String message,
                                        final Url helpUrl,
                                        final DduxLoggingProvider dduxLoggingProvider) {
        MatlabWorker definitionWorker;

        if (urlString == null) {
            tipPanel.setHtmlText(
                "<html><i>" + resources.getString(key + "RetrievingMsg") //$NON-NLS-1$ //$NON-NLS-2$
                + functionName + "..." + "</i></html>"); //$NON-NLS-1$ //$NON-NLS-2$

            definitionWorker = new MatlabWorker() {
                public Object runOnMatlabThread() {
                    try {
                        // Requests two outputs from help -helpwin; any exception returns null,
                        // which leaves the placeholder text in place.
                        return Matlab.mtFeval("help", new Object[] { "-helpwin", functionName }, 2); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    catch (Exception ex) {
                        return null;
                    }
                }

                public void runOnAWTEventDispatchThread(final Object result) {
                    if (result == null) {
                        return;
                    }
                    // The first output holds the help text; null there selects the NoFile message.
                    final String description = ((String)((Object[])result)[0]);

                    if (description == null) {
                        tipPanel.setHtmlText(resources.getString(key + "NoFile") //$NON-NLS-1$
                        );
                    }

                    else {
                        // Escaping runs before newlines become <br>, so the inserted tags stay
                        // real markup: "a<b\nc" becomes "a&lt;b<br>c" before keyword highlighting.
                        String hilitedDesc =
                            ActionBrowserUtils.hiliteKeyword(escapeHtml(description)
                                                             .replaceAll("\n", "<br>"), hilite);//$NON-NLS-1$ //$NON-NLS-2$
                        if (message != null) {
                            final String escapedMessage = escapeHtml(message);
                            // The alert table comes before the help text, separated by two line
                            // breaks.
                            tipPanel.setHtmlText("<html><body>" + getAlertMessageHtml(tipPanel.getAlertMessage(), escapedMessage) + "<br><br>" + hilitedDesc + "</body></html>");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        }
                        else {
                            tipPanel.setHtmlText("<html><body>" + hilitedDesc + "</body></html>");//$NON-NLS-1$ //$NON-NLS-2$
                        }
                        // Function name and short description are set only when help text was
                        // found.
                        tipPanel.setFunctionName(functionName, null);
                        if (shortDescription != null) {
                            tipPanel.setShortDescription(shortDescription);
                        }
                    }
                }
            };
            definitionWorker.start();
            return;
        }
        else {

            // Stays null when the URL is malformed, when it does not resolve to a product page, or
            // when there is no reference data; each of these shows the NoDesc text.
            String descAndCodeHtml = null;
            ProductPathWrapper refDataWrapper = null;
            try {
                refDataWrapper = getProductPathWrapperForUrl(urlString);
                descAndCodeHtml = getDescriptionFromDocAPI(refDataWrapper);
            }
            catch (MalformedURLException e) {
                //descAndCodeHtml stays null and the no-description text is shown
            }

            if (descAndCodeHtml == null) {
                tipPanel.setHtmlText(
                    resources.getString(key + "NoDesc")); //$NON-NLS-1$
            }
            else {
                final String localizedHtmlStartTag = getLocalizedHtmlTag();
                // Despite its name this holds the escaped title, shown in bold as the first line.
                final String escapedMessage = escapeHtml(title);


                if (message != null) {
                    final String escapedHiliteMsg = escapeHtml(message);

                    tipPanel.setHtmlText(localizedHtmlStartTag +
                                         "<b>" + escapedMessage + "</b>"  + "<br>" + getAlertMessageHtml(tipPanel.getAlertMessage(), escapedHiliteMsg) + descAndCodeHtml + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                else { 
                     tipPanel.setHtmlText(localizedHtmlStartTag + 
                                          "<b>" + escapedMessage + "</b>"  + "<br>" +  descAndCodeHtml + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // Logs the view only when a description was found; refDataWrapper is non-null here
                // because a null wrapper makes the description null.
                dduxLoggingProvider.logHelpPageView(refDataWrapper.getDocPage());
            }

            try {
                // The help link is converted for file URLs before parsing; if parsing fails the
                // function name is still set, just without a link.
                String helpUrlText = ActionBrowserUtils.correctUrlForFileProtocol(helpUrl.toString());
                tipPanel.setFunctionName(
                    functionName,
                    new URL(helpUrlText));
            }
            catch (MalformedURLException e) {
                // Failing to set the help url is not fatal
                tipPanel.setFunctionName(functionName, null);
            }
            if (shortDescription != null) {
                tipPanel.setShortDescription(shortDescription);
            }
        }      
        tipPanel.setName("ActionToolTipPanel:" + functionName); //$NON-NLS-1$
    }
    
    /**
     * Resolves the URL with the local doc configuration's parser and returns a wrapper only when
     * the page belongs to a DocProduct. An unresolved page, a page with no doc set item and any
     * other item type all give null.
     */
    private static ProductPathWrapper getProductPathWrapperForUrl(final Url url)
    throws MalformedURLException {
        final DocPage page = ((DocConfig) DocCenterDocConfig.getLocalConfig()).getDocUrlParser().resolve(url);

        if (page != null) {
            final DocSetItem docSetItem = page.getDocSetItem();
            if (docSetItem == null) {
                return null;
            }

            if (docSetItem instanceof DocProduct) {
                return new ProductPathWrapper((DocProduct) docSetItem, page);
            }
        }
        return null;
    }

    /**
     * Pairs the product and page found for a URL, so getDescriptionFromDocAPI can build its
     * reference request from both.
     */
    private static class ProductPathWrapper {
        private final DocProduct iDocProduct;
        private final DocPage iDocPage;

        private ProductPathWrapper(final DocProduct docProduct, final DocPage docPage) {
            iDocProduct = docProduct;
            iDocPage = docPage;
        }

        private DocProduct getDocProduct() {
            return iDocProduct;
        }

        private DocPage getDocPage() {
            return iDocPage;
        }

        /**
         * Path of the page relative to its doc set; the caller strips any localized segment before
         * using it.
         */
        private String getRelativePath() {
            return getDocPage().getRelativeUrl().getRelativePath();
        }
    }

    /**
     * Builds an HTML fragment from the first reference record only: the escaped description and a
     * break, then each escaped syntax line followed by <br> inside <pre>. A description "Sum of
     * elements" with syntax lines "S = sum(A)" and "S = sum(A,dim)" gives Sum of
     * elements<br><pre>S = sum(A)<br>S = sum(A,dim)<br></pre>. Returns null for a null wrapper or
     * an empty list.
     */
    private static String getDescriptionFromDocAPI(final ProductPathWrapper refDataWrapper) {
        if (refDataWrapper == null) {
            return null;
        }

        String descAndCodeHtml = null;
        final List<ReferenceData> referenceData = getReferenceData(new FilePathReferenceRequest(refDataWrapper.getDocProduct(),
                                                                                         HelpUtils.removeLocalizedPath(refDataWrapper.getRelativePath())));
        if (!referenceData.isEmpty()) {
            //Just grab the first doc
            descAndCodeHtml = escapeHtml(referenceData.get(0).getDescription()) + "<br>"; //$NON-NLS-1$
            final List<String> syntax = referenceData.get(0).getSyntaxLines();
            descAndCodeHtml += "<pre>"; //$NON-NLS-1$
            for (final String syntaxLine : syntax) {
                descAndCodeHtml += escapeHtml(syntaxLine) + "<br>";   //$NON-NLS-1$
            }
            descAndCodeHtml += "</pre>";   //$NON-NLS-1$
        }
        return descAndCodeHtml;
    }

    /**
     * Delegates to Commons Lang, which turns characters such as < and & into entities and returns
     * null for null input.
     */
    private static String escapeHtml(final String description) {
        return StringEscapeUtils.escapeHtml(description);
    }

    /**
     * Opens a new retriever for each request and closes it in finally; an IOException from close
     * is dropped, so it cannot replace the result or an exception thrown by the query.
     */
    private static List<ReferenceData> getReferenceData(final ReferenceRequest request) {
        final ReferenceDataRetriever dataRetriever = DocCenterReferenceRetrievalStrategy.createDataRetriever();
        try {
            return dataRetriever.getReferenceData(request);
        }
        finally {
            try {
                dataRetriever.close();
            }
            catch (final IOException e) {
                // Discard.
            }
        }
    }

    /**
     * Builds the opening html tag for the active help language: plain <html> for English,
     * otherwise a lang attribute with the language. When the locale requires a territory it is
     * appended after a hyphen, giving the form <html lang='language-territory'> instead of <html
     * lang='language'>.
     */
    private static String getLocalizedHtmlTag() {
        final String localizedHtmlStartTag;
        final LanguageLocale languageLocale = HelpUtils.getActiveLanguageLocale();
        if (languageLocale.equals(LanguageLocale.ENGLISH)) {
            //English gets no lang attribute.
            localizedHtmlStartTag = "<html>";            //$NON-NLS-1$    
        }
        else if (languageLocale.isRequiresTerritory()) {
            localizedHtmlStartTag = "<html lang='" + languageLocale.getLanguage() + "-" + languageLocale.getTerritory() + "'>";   //$NON-NLS-1$    //$NON-NLS-2$    //$NON-NLS-3$    
        }
        else {
            localizedHtmlStartTag = "<html lang='" + languageLocale.getLanguage() + "'>";   //$NON-NLS-1$    //$NON-NLS-2$       
        }
        return localizedHtmlStartTag;
    }

    /**
     * Returns a bordered white table whose first row holds a warning icon and alertMessage, and
     * whose second row holds message in bold under an empty icon column. Both callers pass message
     * already escaped, while alertMessage is inserted as given. The icon URL is looked up on the
     * class path on each call.
     */
    private static String getAlertMessageHtml(String alertMessage, String message) {
        String warningIconURL =                                     
                ActionToolTip.class.getResource("/com/mathworks/mlwidgets/graphics/resources/dialog_warning_16.png").toString();

        return "<table border='1'  width='100%' cellspacing='0' " +
                "style=\"background-color:#ffffff\"><tr><td><table border='0' width='100%' cellspacing='0' cellpadding = '1' " +
                "style=background-color:#FFFFFF> <COL width='20' align='left'> " +
                "<tr><td width='20'> <img src='" + warningIconURL + "'></td>" + 
                "<td>" + alertMessage + "</td>"+
                "</tr><tr><td td width='25'></td><td><b>"+ message +"</b></td></tr>"+
                "</table></td></tr></table>";
    }

    /**
     * Returns at once when the dialog is gone after hide or is already visible, so a second open
     * while showing replaces the content without moving the window.
     */
    private void show() {
        if (fDialog == null || fDialog.isVisible()) {
            return;
        }

        if (fBalloonTip != null) {
            Insets insets = fBalloonTip.getShape().getInsets(null);
            // Location of the dialog, placed so the balloon arrow points at the arrow point.
            Point dialogPoint =
                new Point(
                    fDialog.getBounds().x,
                    fTipPanel.getDialogY(
                        fArrowPointLocation, insets));
            double arrowSlide;

            // The arrow's offset below the panel's top edge, as a fraction of the panel's
            // preferred height: arrow y 500, dialog y 400, top inset 10 and preferred height 180
            // give (500 - 400 - 10) / 180 = 0.5.
            arrowSlide =
                (((double)fArrowPointLocation.y)
                    - ((double)dialogPoint.y) - ((double)insets.top))
                    / (double)fTipPanel.getPreferredSize().height;

            fBalloonTip.setArrowSlide(arrowSlide);

            fDialog.setLocation(dialogPoint);

            fBalloonTip.show();

            // Alignment is read from where the balloon put its hot spot: past half the balloon
            // width means the tooltip lies LEFT of the target; with no balloon or hot spot, RIGHT
            // is used.
            if (getBalloon() != null && getBalloon().getHotSpot() != null
                && getBalloon().getHotSpot().x > (getBalloon().getBalloonSize().width / 2)) {
                // The hot spot is in the right half of the balloon.
                fAlign = SwingConstants.LEFT;
            }
            else {
                // The hot spot is in the left half of the balloon.
                fAlign = SwingConstants.RIGHT;
            }
        }
        else {
            // Packing first gives the real size that the placement below depends on.
            fDialog.pack();

            Rectangle screenRectangle = WindowUtils.getVirtualScreenBounds();
            // Centres the window vertically on the arrow point; the cast applies to the height
            // before integer division, so a height of 301 gives an offset of 150.
            Point p =
                new Point(
                    fArrowPointLocation.x,
                    fArrowPointLocation.y - (int) fDialog.getSize().getHeight() / 2);
          
            // A window that would pass the right screen edge moves to the left of its owner
            // instead, and without an owner it stays at the arrow x. Arrow x 1800, width 400 and a
            // right edge of 1920 give 2200 > 1920, so x becomes the owner's x minus 400.
            if (fDialog.getOwner() != null && fArrowPointLocation.x + fDialog.getSize().width > screenRectangle.x
                + screenRectangle.width) {
                p.x = fDialog.getOwnerBounds().x - fDialog.getSize().width;
                fAlign =
                        SwingConstants.LEFT;
            } else {
            	fAlign = SwingConstants.RIGHT;
            }        
            fDialog.setLocation(p);
            // In this mode focusability follows the shared BalloonToolTip setting.
            fDialog.setFocusableWindowState(BalloonToolTip.isAlwaysFocusable());
            fDialog.show();
        }
    }

    /**
     * Disposes the window and releases everything through cleanup, so the instance cannot be shown
     * again; a detached tooltip is left alone because it is now a standalone window.
     */
    public void hide() {
        if (fDetached) {
            return;
        }

        if (TransparentDialog.isTransparencySupported()) {
            if ((getBalloon() != null) && getBalloon().isVisible()) {
                getBalloon().hide();
            }
        }
        
        if(getDialog() != null) {
            getDialog().dispose();
        }
        
        cleanup();
    }

    /**
     * Balloon used in transparent mode; it closes the tooltip when its owner moves or is resized
     * and limits which clicks count as inside the popup.
     */
    private class ActionBrowserBalloonTip extends BalloonTip {
        private ComponentListener fComponentListener;
        private Dialog fDialogOwner;
        private Frame fFrameOwner;

        /**
         * Each constructor sets only one owner field, which is why removeListeners checks both for
         * null.
         */
        public ActionBrowserBalloonTip(Component content, Dialog owner) {
            super(content);
            fDialogOwner = owner;
            if (fComponentListener == null) {
                fComponentListener = createComponentListener();
                fDialogOwner.addComponentListener(fComponentListener);
            }
        }

        public ActionBrowserBalloonTip(Component content, Frame owner) {
            super(content);
            fFrameOwner = owner;
            if (fComponentListener == null) {
                fComponentListener = createComponentListener();
                fFrameOwner.addComponentListener(fComponentListener);
            }
        }

        /**
         * Any move or resize of the owner closes the tooltip, whose position was computed from the
         * owner's bounds when it was shown.
         */
        private ComponentAdapter createComponentListener() {
            return new ComponentAdapter() {
                public void componentMoved(ComponentEvent e) {
                    ActionToolTip.this.hide();
                }

                public void componentResized(ComponentEvent e) {
                    ActionToolTip.this.hide();
                }
            };
        }

        /**
         * Marks the popup non-transient after the base customisation, so the popup does not close
         * itself and closing is left to hide and the owner listener.
         */
        protected void customizePopup(JidePopup popup) {
            super.customizePopup(popup);
            popup.setTransient(false);
        }

        public void removeListeners() {
            if (fDialogOwner != null) {
                fDialogOwner.removeComponentListener(fComponentListener);
            }
            if (fFrameOwner != null) {
                fFrameOwner.removeComponentListener(fComponentListener);
            }
        }

        protected JidePopup createPopup() {
            return new JidePopup() {
                // A click counts as inside only if its point, converted from the event source into
                // the coordinates of the content's parent, falls within that parent.
                public boolean isClickOnPopup(MouseEvent e) {
                    Point p =
                        SwingUtilities.convertPoint(
                            (Component)e.getSource(),
                            e.getPoint(),
                            ActionBrowserBalloonTip.this.getContent().getParent());
                    return ActionBrowserBalloonTip.this.getContent()
                        .getParent().contains(p);
                }

                // Returns a 1x1 rectangle at the requested point and ignores the target component.
                protected Rectangle getAdjustedRectangle(int x, int y, Component targetComponent) {
                    return new Rectangle(x, y, 1, 1);
                }
            };
        }
    }
}
