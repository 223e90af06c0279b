/*
 * Builds the body of a function hint popup: a banner holding the function name in bold, a Help
 * hyperlink and a tear-off gripper, above a scrollable, read-only HTML pane. setToolTipManager
 * must be called before the gripper is used, because it wires the wheel-focus listener and a mover
 * that drags the owning tooltip's dialog. setFunctionName and setHtmlText then fill the banner and
 * the body. Pressing or dragging the gripper calls makeFloating, which turns the popup into a
 * standalone window with a drag bar, close button and resize grip and detaches it from its
 * ActionToolTip. On release, floatingComplete removes the mover. applyMatlabFonts sets an
 * anti-aliasing flag that TextPanel.paint reads on every repaint.
 */
package com.mathworks.mlwidgets.actionbrowser;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mwswing.MJCornerGrip;
import com.mathworks.mwswing.MJGrip;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollBar;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.desk.DTComponentMover;
import com.mathworks.mwswing.desk.DTTitleButton;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.HyperlinkLabel;
import com.mathworks.widgets.tooltip.TooltipUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

final class ActionToolTipPanel extends MJPanel implements TearOffAble {

    /**
     * Base size of the popup; the constructor adds INSET_GAP to both sides, giving a preferred
     * size of 330 by 280.
     */
    static Dimension DEFAULT_SIZE = new Dimension(320, 270);

    /**
     * Font names for which applyMatlabFonts turns rendering hints off.
     */
    private static String[] sFontsWithNoSpecialRenderering = new String[] { "MS UI Gothic" };

    private static int INSET_GAP = 10;
    private static Color BANNER_COLOR = new Color(217, 218, 188);

    /**
     * HTML body; its font decides whether anti-aliasing is used.
     */
    private TextPanel fhtmlPane;
    private MJLabel fFcnLabel;
    /**
     * Still null when the constructor builds the label; setFunctionName fills it in and the Help
     * link falls back to it when fURL is null.
     */
    private String fFuncName;

    private DragableGripper fGripper;

    private static final String resStr = "com.mathworks.mlwidgets.actionbrowser.resources.RES_ActionBrowser";
    private static final String key = "ActionToolTip.";
    private static ResourceBundle resources = ResourceBundle.getBundle(resStr);

    private MJPanel fGripperPanel;
    /**
     * Set by setToolTipManager and cleared by makeFloating once the panel is torn off, so the Help
     * link's hide call then does nothing.
     */
    private ActionToolTip fActionToolTip;

    /**
     * Drags the tooltip's dialog from the gripper until floatingComplete removes it.
     */
    private DTComponentMover fMover;

    private MJScrollPane fLightScrollPane;

    /**
     * Height of the drag bar after tear-off; the drag bar's top and bottom borders are each half
     * of it.
     */
    private static int TITLEBAR_HEIGHT = 16;

    private DTTitleButton fCloseButton;

    /**
     * Created at most once, so repeated tear-offs never register the activation listener twice.
     */
    private WindowListener fWindowListener;
    /**
     * Help target that takes priority over fFuncName when the link is clicked.
     */
    private URL fURL;

    private WheelFocusMouseListener fWheelFocusMouseListener;

    private HelpOnSelectionProvider fHelpOnSelectionProvider;

    /**
     * Written by applyMatlabFonts and read by TextPanel.paint.
     */
    private boolean fUseAntiAliasing = true;

    /**
     * Constructor
     *
     * @param pHelpOnSelectionProvider
     *            provide support for the "Help" hyperlink
     */
    public ActionToolTipPanel(final HelpOnSelectionProvider pHelpOnSelectionProvider) {
        // The panel lays out with no gaps: the banner goes NORTH and the scroll pane CENTER, and
        // the corner grip is added SOUTH after tear-off.
        super(new BorderLayout(0, 0));

        fHelpOnSelectionProvider = pHelpOnSelectionProvider;

        this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.setBackground(BANNER_COLOR);
        // The preferred size is set here, before the scroll bar's block increment is computed from
        // it further down.
        this.setPreferredSize(new Dimension(DEFAULT_SIZE.width + INSET_GAP, DEFAULT_SIZE.height
                + INSET_GAP));
        this.setOpaque(true);
        this.setBackground(UIManager.getColor("ToolTip.background"));

        fhtmlPane = new TextPanel();
        final MJPanel bannerPanel = new MJPanel(new BorderLayout(0, 0));
        bannerPanel.setBackground(BANNER_COLOR);
        bannerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));

        // label to display function name
        fFcnLabel = new MJLabel(fFuncName, SwingConstants.LEFT);
        fFcnLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

        // The name label reuses the HTML pane's font family, in bold at size 20.
        Font font = fhtmlPane.getFont();
        font = font.deriveFont(Font.BOLD, 20);
        fFcnLabel.setFont(font);

        // Add in "Help" hyperlink to call up the Help Browser Window
        final HyperlinkLabel helpGotoLabel = new HyperlinkLabel("{0}",
                new HyperlinkLabel.HyperlinkItem[] { new HyperlinkLabel.HyperlinkItem(
                        resources.getString("ActionToolTip.HOSLink"),
                        new ActionListener() {
                            public void actionPerformed(ActionEvent evt) {
                                // Show the help using the help mouse
                                // callback action
                                Rectangle rect = getBounds();
                                rect.x = getLocationOnScreen().x;
                                rect.y = getLocationOnScreen().y;

                                // A known help URL wins; otherwise help is looked up by function
                                // name.
                                if (fURL != null) {
                                    fHelpOnSelectionProvider.showHelpOnSelection(fURL, rect);
                                } else {
                                    fHelpOnSelectionProvider.showHelpOnSelection(fFuncName, rect);
                                }

                                // Dismiss the tooltip.
                                if (fActionToolTip != null) {
                                    fActionToolTip.hide();
                                }
                            }
                        },
                        // Help Topic
                        "FunctionHints:HelpHyperlink", "") });
        helpGotoLabel.setBackground(BANNER_COLOR);

        final MJPanel helpCon = new MJPanel(new GridLayout(1, 1));
        helpCon.setBackground(BANNER_COLOR);

        // Wrap the label in its own MJPanel.
        final MJPanel p1 = new MJPanel();
        p1.setBackground(BANNER_COLOR);
        p1.add(helpGotoLabel);
        helpCon.add(p1);

        // set up the tear-off gripper
        final String tipText = resources.getString(key + "TearOffTip");
        // The gripper calls makeFloating and floatingComplete on this panel, through the
        // TearOffAble interface.
        fGripper = new DragableGripper(this, tipText);

        fGripperPanel = new MJPanel(new BorderLayout());
        fGripperPanel.add(fGripper, BorderLayout.NORTH);
        fGripperPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // construct the banner: tear-off on top, function name on
        // left, help hyperlink on right
        bannerPanel.add(fFcnLabel, BorderLayout.CENTER);
        bannerPanel.add(helpCon, BorderLayout.EAST);
        bannerPanel.add(fGripperPanel, BorderLayout.NORTH);
        // The gripper panel takes the banner's colour until makeFloating and setActive recolour
        // it.
        fGripperPanel.setBackground(bannerPanel.getBackground());

        // construct the bottom panel: just the scroll panel with help text
        fLightScrollPane = new MJScrollPane(fhtmlPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        fLightScrollPane.setWheelScrollingEnabled(true);

        fLightScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        fLightScrollPane.setOpaque(true);

        // A custom scroll bar, so the scroll bar matches the tooltip colours.
        final LightScrollBar verticalScrollBar = new LightScrollBar();
        verticalScrollBar.setUnitIncrement(5);
        final Dimension selfSize = this.getPreferredSize();
        final Dimension panelSize = bannerPanel.getPreferredSize();
        if (selfSize != null && panelSize != null) {
            // One page step scrolls by the panel's preferred height less the banner's height,
            // roughly one screen of text.
            verticalScrollBar.setBlockIncrement(selfSize.height - panelSize.height);
        }
        fLightScrollPane.setVerticalScrollBar(verticalScrollBar);

        this.add(fLightScrollPane, BorderLayout.CENTER);
        this.add(bannerPanel, BorderLayout.NORTH);
    }

    /**
     * Set up the current panel for tear-off.
     */
    public void makeFloating() {
        // The panel must already sit inside a TransparentDialog; the cast fails otherwise.
        final TransparentDialog fd = (TransparentDialog)SwingUtilities.getWindowAncestor(this);
        final int tearOffBarHeight = fGripper.getHeight();

        final Dimension frameSize = this.getSize();

        final int heightAdj = TITLEBAR_HEIGHT - tearOffBarHeight;
        frameSize.height += heightAdj;

        // The dialog now shows active and inactive states through setActive.
        addWindowListener(fd);
        // After tear-off, hovering over the text no longer toggles the tooltip's wheel focus.
        fhtmlPane.removeMouseListener(fWheelFocusMouseListener);

        // Hide the tear-off bar and add the drag grip and close button.
        final MJGrip dragBar = new MJGrip();
        dragBar.setName("FunctionBrowser:fFrameMover");
        dragBar.setBorder(BorderFactory.createEmptyBorder(TITLEBAR_HEIGHT / 2, 2,
                TITLEBAR_HEIGHT / 2, 2));
        dragBar.setPreferredSize(new Dimension(8, TITLEBAR_HEIGHT));
        dragBar.setComponentToMove(fd);

        dragBar.setShouldDrawGripper(false);
        dragBar.setShouldDrawGradient(true);
        if (PlatformInfo.isIntelMac()) {
            dragBar.setShouldDrawGradient(true);
        }

        dragBar.setCursor(new Cursor(Cursor.MOVE_CURSOR));

        fGripperPanel.add(dragBar, BorderLayout.CENTER);
        fCloseButton = new DTTitleButton(5);

        // One grow column and one row; the close button and the drag bar share cell 1,1. The
        // button sits on the left on Mac and on the right elsewhere, and the drag bar fills the
        // rest of the cell.
        final FormLayout fl = new FormLayout("d:grow", "d");
        final CellConstraints cc = new CellConstraints();
        final PanelBuilder pb = new PanelBuilder(fl, fGripperPanel);
        final String j = PlatformInfo.isMacintosh() ? "left" : "right";
        pb.add(fCloseButton, cc.xy(1, 1, j + ", center"));
        pb.add(dragBar, cc.xy(1, 1, "fill, fill"));

        // The tear-off gripper is hidden so that it cannot start a second tear-off.
        fGripper.setVisible(false);
        fGripperPanel.revalidate();
        fGripperPanel.setBackground(SystemColor.activeCaption);

        // Close button functionality.
        parentPanelToContainer(fd);

        // setToolTipManager must have run, or fActionToolTip is null here. Detaching lets the
        // dialog live on its own, and nulling the field stops the Help link from hiding it.
        fActionToolTip.detach();
        fActionToolTip = null;

        // Add an always visible corner grip for resizing.
        final JComponent cornerGrip = PlatformInfo.isMacintosh() ? MACCornerGrip
                .createAlwaysVisibleCornerGrip() : MJCornerGrip.createAlwaysVisibleCornerGrip();
        cornerGrip.setBackground(UIManager.getColor("ToolTip.background"));
        cornerGrip.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        final MJPanel grip = new MJPanel(new BorderLayout());
        grip.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        grip.add(cornerGrip, BorderLayout.EAST);
        grip.setBackground(UIManager.getColor("ToolTip.background"));
        this.add(grip, BorderLayout.SOUTH);

        // A hint popup need not take focus; the torn-off window does, so it can be activated and
        // receive keys.
        fd.setFocusableWindowState(true);
        fd.requestFocus();

        // The dialog is resized to the panel's current size, which now includes the new grip row.
        fd.setSize(this.getSize());

        this.revalidate();
        this.repaint();
    }

    /**
     * Called by the gripper on mouse release after a tear-off; from then on, dragging the gripper
     * no longer moves the dialog.
     */
    public void floatingComplete() {
        // Tear-off is complete. Remove the mover.
        fGripper.removeMouseListener(fMover);
        fGripper.removeMouseMotionListener(fMover);
    }

    /**
     * Make the close button dispose the given container.
     *
     * @param container
     */
    private void parentPanelToContainer(final Window container) {
        // Remove the default listeners.
        for (ActionListener listener : fCloseButton.getActionListeners()) {
            // The button's existing listeners are all removed first, so closing only disposes the
            // torn-off window.
            fCloseButton.removeActionListener(listener);
        }

        // Add a new listener to close the frame.
        fCloseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                container.dispose();
            }
        });
    }

    /**
     * Set the tool tip manager.
     *
     * @param toolTipHoverManager
     */
    void setToolTipManager(ActionToolTip toolTipHoverManager) {
        // Must run before makeFloating, which removes the listener created here and detaches this
        // manager.
        fActionToolTip = toolTipHoverManager;

        // Add listeners
        fWheelFocusMouseListener = new WheelFocusMouseListener(fActionToolTip);
        fhtmlPane.addMouseListener(fWheelFocusMouseListener);

        // The mover drags the tooltip's own dialog and is attached to the gripper, so pressing it
        // both starts a tear-off and moves the window.
        fMover = new DTComponentMover(fActionToolTip.getDialog());

        fGripper.addMouseListener(fMover);
        fGripper.addMouseMotionListener(fMover);
    }

    /**
     * The label text changes at once; the URL and name are kept for the Help link.
     */
    void setFunctionName(String pFuncName, URL aURL) {
        fFcnLabel.setText(pFuncName);
        fURL = aURL;
        fFuncName = pFuncName;
    }

    void setHtmlText(String text) {
        fhtmlPane.setText(text);
        // Putting the caret at 0 scrolls new content back to the top.
        fhtmlPane.setCaretPosition(0);
        // Fonts and the anti-aliasing flag are set again for each new text.
        applyMatlabFonts();
        fLightScrollPane.revalidate();
        fLightScrollPane.repaint();
    }

    /**
     * Method to find the proper y position for the dialog, keeping the
     * dialog inside the visible screen area.
     *
     * @param pLocation
     *            point to display dialog at
     * @param delapVisibleRegionInsets
     *            dead area.
     *
     * @return
     */
    int getDialogY(Point pLocation, Insets delapVisibleRegionInsets) {
        // Calculate vertical position.
        // Two thirds of the dialog are placed above the given point and one
        // third below it.
        double budge = 0.6666666666666666;

        // Linux uses the usable window bounds from the graphics environment, and other platforms
        // use the combined bounds of all screens.
        Rectangle vbounds;

        if (PlatformInfo.isLinux()) {
            vbounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        } else {
            vbounds = WindowUtils.getVirtualScreenBounds();
        }

        // The insets are included when checking against the screen bounds.
        int y = pLocation.y;
        // Example with the preferred height of 280, no insets and screen bounds y 0, height 1080:
        // at y 500, ytop is 500 - 186 = 314 and ybottom is 500 + 93 = 593, so the dialog goes at
        // 314. At y 1050, ybottom is 1143 and exceeds 1080, so y becomes 1080 - 280 - 1 = 799.
        int ytop = y - (int)(budge * getPreferredSize().height) - delapVisibleRegionInsets.top;
        int ybottom = y + (int)((1.0 - budge) * getPreferredSize().height)
                + delapVisibleRegionInsets.bottom;

        if (ytop < vbounds.y) { // off top of screen
                                // put it in the upper part of the screen
            y = vbounds.y;
        } else if (ybottom > (vbounds.y + vbounds.height)) { // Off bottom of
                                                             // screen.
                                                             // put it in
                                                             // the bottom
                                                             // part of the
                                                             // screen.
            y = (vbounds.y + vbounds.height) - getPreferredSize().height - delapVisibleRegionInsets.bottom
                    - delapVisibleRegionInsets.top - 1;
        } else { // On screen -- position appropriately.
            y = ytop;
        }

        return y;
    }

    /**
     * Pass along mouse wheel events.
     *
     * @param e
     */
    void dispatchScrollEvent(AWTEvent e) {
        // Lets wheel events received elsewhere scroll the HTML text.
        fLightScrollPane.dispatchEvent(e);
    }

    private void addWindowListener(final Dialog dialog) {
        if (fWindowListener != null)
            return;
        fWindowListener = new WindowAdapter() {

            public void windowActivated(WindowEvent e) {
                // Activation recolours the drag area and border; see setActive.
                setActive(true);
            }

            public void windowDeactivated(WindowEvent e) {
                setActive(false);
            }
        };
        dialog.addWindowListener(fWindowListener);
    }

    /**
     * Colours the drag area, the close button state and a 1-pixel border with the active or
     * inactive caption colours.
     */
    private void setActive(final boolean active) {
        if (active) {
            fGripperPanel.setBackground(getPopupSelectionColor());
            fCloseButton.setActive(true);
            setBorder(BorderFactory.createLineBorder(AbstractActionTable.getPopupSelectionColor(), 1));
        } else {
            fGripperPanel.setBackground(getPopupNonselectionColor());
            fCloseButton.setActive(false);
            setBorder(BorderFactory.createLineBorder(AbstractActionTable
                    .getPopupNonselectionColor(), 1));
        }
    }

    private static Color getPopupSelectionColor() {
        // Mac takes the text selection colour and other platforms take the active internal-frame
        // title colour.
        return (PlatformInfo.isMacintosh() ? UIManager
                .getColor("TextField.selectionBackground") : UIManager
                .getColor("InternalFrame.activeTitleBackground"));
    }

    private static Color getPopupNonselectionColor() {
        return UIManager.getColor("InternalFrame.inactiveTitleBackground");
    }

    /**
     * Anti-aliasing is off when HelpUtils reports Japanese, or when the tooltip font's name is in
     * sFontsWithNoSpecialRenderering; for example, a font named MS UI Gothic turns it off.
     */
    private void applyMatlabFonts() {
        fhtmlPane.setForeground(TooltipUtils.getTooltipFontColor());
        final Font font = TooltipUtils.getTooltipHtmlFont();
        fhtmlPane.setFont(font);
        fUseAntiAliasing = !HelpUtils.isJapanese();
        if (fUseAntiAliasing) {
            for (String fontName : sFontsWithNoSpecialRenderering) {
                if (fontName.equals(font.getName()))
                    fUseAntiAliasing = false;
            }
        }
    }

    private boolean useAntiAliasing() {
        return fUseAntiAliasing;
    }

    /**
     * Gives the tooltip mouse-wheel focus while the pointer is over the text, unless wheel focus
     * has been set manually.
     */
    private static class WheelFocusMouseListener extends MouseAdapter {

        ActionToolTip iActionToolTip;

        public WheelFocusMouseListener(ActionToolTip pActionToolTip) {
            super();
            iActionToolTip = pActionToolTip;
        }

        public void mouseEntered(MouseEvent evt) {
            // prompt scrolling: automatically scroll mouse wheels over table
            // when mouse is over it
            if (!iActionToolTip.isMouseWheelFocusManual()) {
                iActionToolTip.setMouseWheelFocus(true);
            }
        }

        public void mouseExited(MouseEvent evt) {
            if (!iActionToolTip.isMouseWheelFocusManual()) {
                iActionToolTip.setMouseWheelFocus(false);
            }
        }
    }

    class LightScrollBar extends MJScrollBar {

        public LightScrollBar() {
            super();
        }

        /**
         * Installs LightScrollBarUI on each UI update, so a look-and-feel change keeps the light
         * style.
         */
        public void updateUI() {
            setUI(LightScrollBarUI.createUI(this));
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // TextPanel -- Only change is we use anti-aliasing flag to determine
    // anti-aliasing or not.
    //
    // ///////////////////////////////////////////////////////////////////////////
    class TextPanel extends JEditorPane {

        /**
         * An HTML pane that is not editable but can take focus, with a 5-pixel padding.
         * honorDisplayProperties makes the component's font and foreground apply to HTML that does
         * not set its own.
         */
        public TextPanel() {
            super();
            setContentType("text/html"); //$NON-NLS-1$
            setEditable(false);
            setFocusable(true);
            setBackground(UIManager.getColor("ToolTip.background"));
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE); //$NON-NLS-1$
        }

        public void paint(Graphics g) {
            final Graphics2D g2 = (Graphics2D)g;
            // The hints are set before super.paint, so the text is drawn with them; when the flag
            // is off, the hints are left as they were.
            if (useAntiAliasing()) { // Some fonts don't anti-alias well
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            }
            super.paint(g2);
        }
    }
}
