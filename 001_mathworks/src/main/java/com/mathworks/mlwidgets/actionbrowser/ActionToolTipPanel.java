/*
 * Builds the content of a function-hint tooltip: a banner with a bold title, a help-on-selection
 * hyperlink and a drag gripper, set above a scrollable read-only HTML pane. The owner first calls
 * setToolTipManager, which hooks the wheel-focus listener and a mover that drags the tooltip's
 * dialog, and then fills the panel through setFunctionName and setHtmlText. Pressing or dragging
 * the gripper calls makeFloating. That turns the hosting TransparentDialog into a movable,
 * resizable window with a title strip and close button, and detaches the panel from its
 * ActionToolTip. floatingComplete then unhooks the old mover. getDialogY places the popup
 * vertically so it stays within the usable screen area.
 */
package com.mathworks.mlwidgets.actionbrowser;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.html.LanguageLocale;
import com.mathworks.mwswing.ComponentMover;
import com.mathworks.mwswing.MJCornerGrip;
import com.mathworks.mwswing.MJGrip;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollBar;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.HyperlinkLabel;
import com.mathworks.widgets.desk.DTTitleButton;
import com.mathworks.widgets.tooltip.TooltipUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class ActionToolTipPanel extends MJPanel implements TearOffAble
{
  /**
   * Base content size, scaled for screen resolution. The constructor adds INSET_GAP once to each
   * dimension, so if scaling leaves 410 and 240 unchanged, the preferred size is 420 by 250.
   */
  public static final Dimension DEFAULT_SIZE = new Dimension(ResolutionUtils.scaleSize(410), ResolutionUtils.scaleSize(240));

  /**
   * applyMatlabFonts turns anti-aliasing off when the HTML font's name exactly equals one of these
   * names.
   */
  private static String[] sFontsWithNoSpecialRenderering = { "MS UI Gothic" };
  private static final int INSET_GAP = 10;

  // Ensures that tooltip has the MATLAB styling
  private static Color BANNER_COLOR = new Color(217, 218, 188);

  private TextPanel fhtmlPane;
  private MJLabel fTitleLabel;
  /**
   * Plain title kept for the help link, which falls back to it when fURL is null.
   */
  private String fFuncName;
  private DragableGripper fGripper;

  private static final String resStr = "com.mathworks.mlwidgets.actionbrowser.resources.RES_ActionBrowser";
  private static final String key ="ActionToolTip.";
  private static ResourceBundle resources = ResourceBundle.getBundle(resStr);

  private MJPanel fGripperPanel;
  /**
   * Set by setToolTipManager and cleared by makeFloating after detaching, so a null value means
   * the panel is floating.
   */
  private ActionToolTip fActionToolTip;
  private ComponentMover fMover;
  private MJScrollPane fLightScrollPane;



  // readjust appropriately so the buttons will be within the text bar
  private static int TITLEBAR_HEIGHT = 16;
  /**
   * Created only in makeFloating, so close handling and setActive refer to the floating window.
   */
  private DTTitleButton fCloseButton;
  /**
   * Non-null once registered, which keeps addWindowListener from adding a second listener.
   */
  private WindowListener fWindowListener;
  private URL fURL;
  private WheelFocusMouseListener fWheelFocusMouseListener;
  private HelpOnSelectionProvider fHelpOnSelectionProvider;
  /**
   * Recomputed by applyMatlabFonts and read by TextPanel.paint for every repaint.
   */
  private boolean fUseAntiAliasing = true;
  private MJPanel fHelpLinkPanel;
  private String fAlertMessage;


  public ActionToolTipPanel(HelpOnSelectionProvider helpOnSelectionProvider)
  {
    this(helpOnSelectionProvider, true);
  }
  /**
   * The flag shows or hides the gripper strip; the help link itself is toggled separately through
   * setHelpLinkVisible.
   */
  public ActionToolTipPanel(HelpOnSelectionProvider helpOnSelectionProvider, boolean showHelpOnSelectionLink)
  {
    super(new BorderLayout(0, 0));
    fHelpOnSelectionProvider = helpOnSelectionProvider;

    setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    setBackground(BANNER_COLOR);

    setPreferredSize(new Dimension(DEFAULT_SIZE.width + INSET_GAP, DEFAULT_SIZE.height + INSET_GAP));

    setOpaque(true);
    // The panel ends with the look-and-feel tooltip background; only the banner pieces keep
    // BANNER_COLOR.
    setBackground(UIManager.getColor("ToolTip.background"));

    // Default alert text from the resource bundle, replaceable later through setAlertMessage.
    setAlertMessage(resources.getString(key+"SelectionMsg"));

    //Create the HTML viewing pane.
    fhtmlPane = new TextPanel();
    fhtmlPane.setName("ActionToolTipPanel:fhtmlPane");

    // Fonts are applied here only when MATLAB is available, but setHtmlText applies them again on
    // every content update.
    if (Matlab.isMatlabAvailable()){
      applyMatlabFonts();

    }

    MJPanel titlePanel = new MJPanel(new BorderLayout(0, 0));
    titlePanel.setBackground(BANNER_COLOR);
    titlePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));

    // fFuncName is still null at this point, so the label shows no text until setFunctionName or
    // setShortDescription runs.
    fTitleLabel = new MJLabel(fFuncName, SwingConstants.LEFT);
    fTitleLabel.setName("ActionToolTipPanel:fTitleLabel");
    fTitleLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

    // Derived from the HTML pane's font, so the title keeps the pane's family but is bold at 20
    // points.
    Font font = fhtmlPane.getFont().deriveFont(Font.BOLD, 20 );
    fTitleLabel.setFont(font);

    // Create and add hyperlink.
    HyperlinkLabel helpLink = new HyperlinkLabel("{0}", 
                                                 new HyperlinkLabel.HyperlinkItem(resources.getString(key+"HOSLink"), new ActionListener() {
                                                   // getBounds gives parent-relative coordinates, so x
                                                   // and y are replaced with the screen location to
                                                   // anchor the help window; the size is kept. A URL
                                                   // takes precedence over the name. The tooltip is
                                                   // hidden afterwards only while it is still attached.
                                                   public void actionPerformed(ActionEvent e){
                        Rectangle r = getBounds();
                        r.x = ActionToolTipPanel.this.getLocationOnScreen().x;
                        r.y = ActionToolTipPanel.this.getLocationOnScreen().y;
                        if(fURL != null){
  			 fHelpOnSelectionProvider.showHelpOnSelection(fURL, r);
                        }
                        else{
  			 fHelpOnSelectionProvider.showHelpOnSelection(fFuncName, r);
                        }
                        if (fActionToolTip != null)
                        {
                
                          fActionToolTip.hide();
                        }		      
                      }
                    }, 
            "FunctionHints:HelpHyperlink", ""));
    helpLink.setBackground(BANNER_COLOR);

    fHelpLinkPanel = new MJPanel(new GridLayout(1,1));
    fHelpLinkPanel.setBackground(BANNER_COLOR);
    MJPanel hyperlinkContainer1 = new MJPanel();
    hyperlinkContainer1.setBackground(BANNER_COLOR);
    hyperlinkContainer1.add(helpLink);

    fHelpLinkPanel.add(hyperlinkContainer1);
    titlePanel.add(fTitleLabel, BorderLayout.CENTER);
    titlePanel.add(fHelpLinkPanel, BorderLayout.EAST);
    // The gripper calls back into this panel as a TearOffAble, so pressing or dragging it runs
    // makeFloating.
    fGripper = new DragableGripper(this, resources.getString(key+"TearOffTip"));
    fGripper.setName("FunctionBrowser:fGripper");
    fGripperPanel = new MJPanel(new BorderLayout());

    fGripperPanel.add(fGripper, BorderLayout.NORTH);
    fGripperPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

    titlePanel.add(fGripperPanel,BorderLayout.NORTH);
    fGripperPanel.setBackground(titlePanel.getBackground());
    fGripperPanel.setVisible(showHelpOnSelectionLink);

    fLightScrollPane = new MJScrollPane(fhtmlPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    fLightScrollPane.setWheelScrollingEnabled(true);
    fLightScrollPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    fLightScrollPane.setOpaque(true);

    MJScrollBar scrollBar = new LightScrollBar();
    scrollBar.setUnitIncrement(5);
 
    // Set block increment to the difference between
    // the panel's preferred height and the banner height.
    Dimension thisPref = getPreferredSize();
    // For example, a preferred height of 250 and a banner height of 30 give a page step of 220
    // pixels.
    Dimension titleSize = titlePanel.getPreferredSize();
    if(thisPref != null && titleSize != null){
      scrollBar.setBlockIncrement(thisPref.height - titleSize.height);
    }
    fLightScrollPane.setVerticalScrollBar(scrollBar);

    add(fLightScrollPane, BorderLayout.CENTER);
    add(titlePanel, BorderLayout.NORTH);
  }

  /**
   * Expects the window ancestor to be a TransparentDialog and setToolTipManager to have run,
   * because fActionToolTip is dereferenced and then cleared. The old gripper is hidden afterwards,
   * so it cannot start this a second time.
   */
  public void makeFloating() {

    final TransparentDialog container = (TransparentDialog)SwingUtilities.getWindowAncestor(this);
    int gripperHeight = fGripper.getHeight();
    Dimension containerSize = getSize();
    containerSize.height = containerSize.height + (TITLEBAR_HEIGHT - gripperHeight);
    addWindowListener(container);

    // The wheel-focus listener belongs to the tooltip that is detached below, so it is taken off
    // the pane.
    fhtmlPane.removeMouseListener(fWheelFocusMouseListener);
    MJGrip gripper = new MJGrip();
    gripper.setName("FunctionBrowser:fFrameMover");
    // take into account borders
    gripper.setBorder(BorderFactory.createEmptyBorder(TITLEBAR_HEIGHT/2, 2, TITLEBAR_HEIGHT/2, 2));
    gripper.setPreferredSize(new Dimension(8,TITLEBAR_HEIGHT));
    // Dragging this grip moves the whole dialog rather than the panel.
    gripper.setComponentToMove(container);
    gripper.setShouldDrawGripper(false);
    gripper.setShouldDrawGradient(true);
    if(PlatformInfo.isIntelMac())
    {
      gripper.setShouldDrawGradient(true);
    }
    gripper.setCursor(new Cursor(Cursor.MOVE_CURSOR));
    fGripperPanel.add(gripper, BorderLayout.CENTER);
    fCloseButton = new DTTitleButton(DTTitleButton.CLOSE);

    // Use JGoodies to center button in an easy way
    FormLayout layout = new FormLayout(
                                       "d:grow",   // columns
                                       "d");     // rows
    CellConstraints cc = new CellConstraints();
    // PanelBuilder replaces the gripper panel's layout with the single-cell FormLayout. The close
    // button is added first, so it sits above the grip in z-order; it is aligned right, or left on
    // Mac, while the grip fills the cell.
    PanelBuilder pb = new PanelBuilder(layout, fGripperPanel);

    String position = "right";
    if (PlatformInfo.isMacintosh()) {
      position = "left";
    }
    pb.add(fCloseButton,cc.xy(1,1, position+", center"));
    pb.add(gripper,cc.xy(1,1, "fill, fill"));
        
    fGripper.setVisible(false);
    fGripperPanel.revalidate();
    fGripperPanel.setBackground(SystemColor.activeCaption);
    // Rewires the close button so that clicking it disposes the floating window.
    parentPanelToContainer(container);
    fActionToolTip.detach();
    fActionToolTip = null;
    // Adds an always-visible resize grip in the bottom-right corner, using the Mac variant on
    // Macintosh.
    Component grip = PlatformInfo.isMacintosh() ? MACCornerGrip.createAlwaysVisibleCornerGrip() : MJCornerGrip.createAlwaysVisibleCornerGrip();
    ((JComponent)grip).setBackground(UIManager.getColor("ToolTip.background"));
    ((JComponent)grip).setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    MJPanel gripPanel = new MJPanel(new BorderLayout());
    gripPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    gripPanel.add(grip, BorderLayout.EAST);
    gripPanel.setBackground(UIManager.getColor("ToolTip.background"));
    add(gripPanel, BorderLayout.SOUTH);
    // The window is made focusable so it can be activated, which drives setActive through the
    // listener registered above.
    container.setFocusableWindowState(true);
    container.requestFocus();
    container.setSize(getSize());
    revalidate();
    repaint();
    
  }

  /**
   * Runs on the mouse release that ends the tear-off. It removes the mover tied to the old tooltip
   * dialog; moving is now done by the title grip.
   */
  public void floatingComplete() {
    fGripper.removeMouseListener(fMover);
    fGripper.removeMouseMotionListener(fMover);
  }

  /**
   * Every existing listener is removed first, so a click only disposes this container and repeated
   * calls never stack handlers.
   */
  private void parentPanelToContainer(final Window container) {
    ActionListener[] closeListeners = fCloseButton.getActionListeners();
    for (ActionListener listener : closeListeners) {
      fCloseButton.removeActionListener(listener);
    }

    fCloseButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          container.dispose();
        }
      });

  }

  void setHelpLinkVisible(boolean vis){
    fHelpLinkPanel.setVisible(vis);
  }

  /**
   * Must run before the gripper is used. The mover drags the tooltip's dialog while the panel is
   * still docked.
   */
  void setToolTipManager(ActionToolTip actionTip) {
    fActionToolTip = actionTip;

    fWheelFocusMouseListener = new WheelFocusMouseListener(fActionToolTip);
    fhtmlPane.addMouseListener(fWheelFocusMouseListener);

    fMover = new ComponentMover(fActionToolTip.getDialog());
    fGripper.addMouseListener(fMover);
    fGripper.addMouseMotionListener(fMover);
  }

  /**
   * The URL, when non-null, wins over the title when the help link is clicked.
   */
  void setFunctionName(String title, URL url){
    fTitleLabel.setText(title);
    fURL = url;
    fFuncName = title;
  }

  /**
   * Changes only the label text; fFuncName stays as set by setFunctionName, so the help link still
   * uses that name.
   */
  void setShortDescription(String shortDesc){
    fTitleLabel.setText(shortDesc);
  }
  public void setAlertMessage(String msg){
    fAlertMessage = msg;
  }
  public String getAlertMessage(){
    return fAlertMessage;
  }

  /**
   * A caret at 0 scrolls the pane back to the top. Reapplying fonts also recomputes the
   * anti-aliasing flag before the repaint.
   */
  void setHtmlText(String text){
    fhtmlPane.setText(text);
    fhtmlPane.setCaretPosition(0);
    applyMatlabFonts();
    fLightScrollPane.revalidate();
    fLightScrollPane.repaint();
  }

  /**
   * Returns the top y so that the anchor point sits two thirds down the preferred height. For a
   * height of 250 with p.y = 500 and a top inset of 5, the result is 500 - 166 - 5 = 329. A top
   * above the usable area is clamped to its top edge; a bottom past the usable area moves the
   * dialog so it ends one pixel above that edge.
   */
  int getDialogY( Point p, Insets insets)
  {
    // Magic number used to adjust popup window
    // appropriately.
    double k = 2.0/3.0;
    Rectangle usableBounds;
    // On Linux the maximum window bounds are used, which take desktop taskbars into account;
    // elsewhere the virtual bounds spanning all screens are used.
    if(PlatformInfo.isLinux())
      usableBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    else
      usableBounds = WindowUtils.getVirtualScreenBounds();

    int dialogPosY = p.y - (int)(k*getPreferredSize().height) - insets.top;
    int dialogBottom = p.y + (int)((1-k)*getPreferredSize().height) + insets.bottom;
    if(dialogPosY < usableBounds.y)
      dialogPosY = usableBounds.y;
    else if(dialogBottom > usableBounds.y + usableBounds.height)
      dialogPosY = usableBounds.y + usableBounds.height - getPreferredSize().height - insets.bottom - insets.top - 1;

    return dialogPosY;
  }
  /**
   * Lets the owner forward events, such as wheel events caught elsewhere, to the scroll pane so
   * that it scrolls.
   */
  void dispatchScrollEvent(final AWTEvent e){
    fLightScrollPane.dispatchEvent(e);
  }
  
  /**
   * Registers at most one listener; activation changes then recolor the grip strip, the close
   * button and a one-pixel border.
   */
  private void addWindowListener(Dialog container)
  {
    if(fWindowListener != null) return;
    
    fWindowListener = new WindowAdapter()
    {
      public void windowActivated(WindowEvent e)
      {
        setActive(true);
      }
    
      public void windowDeactivated(WindowEvent e)
      {
        setActive(false);
      }
    };
    container.addWindowListener(fWindowListener);
  }
  private void setActive(boolean active)
  {
    if(active)
    {
      fGripperPanel.setBackground(getPopupSelectionColor());
      fCloseButton.setActive(true);
      setBorder(BorderFactory.createLineBorder(AbstractActionTable.getPopupSelectionColor(),1));
    }
    else
    {
      fGripperPanel.setBackground(getPopupNonselectionColor());
      fCloseButton.setActive(false);
      setBorder(BorderFactory.createLineBorder(AbstractActionTable.getPopupNonselectionColor(),1));      
    }
  }

  /**
   * On Mac the text-selection background is used; on other platforms, the active internal-frame
   * title color.
   */
  private static Color getPopupSelectionColor()
  {
    return PlatformInfo.isMacintosh() ? UIManager.getColor("TextField.selectionBackground") : 
      UIManager.getColor("InternalFrame.activeTitleBackground");
  }
  private static Color getPopupNonselectionColor() 
  {
    return UIManager.getColor("InternalFrame.inactiveTitleBackground");
  }
  /**
   * Sets the pane's text color. Anti-aliasing is enabled only when both the help language and the
   * default locale are English. It is then turned off if the tooltip HTML font matches a listed
   * name, and the loop stops at the first match.
   */
  private void applyMatlabFonts()
  {
    fhtmlPane.setForeground(TooltipUtils.getTooltipFontColor());
    Font htmlFont = TooltipUtils.getTooltipHtmlFont();      
    fUseAntiAliasing = HelpUtils.getActiveLanguageLocale() == LanguageLocale.ENGLISH &&
                       Locale.getDefault() == Locale.ENGLISH;
    if(fUseAntiAliasing)
    {
      // Small check to see if one of the specialCaseFonts list is set. 
      // If one is, then we should not use anti-aliasing
      for(String specialCaseFont : sFontsWithNoSpecialRenderering) 
      {
        if(specialCaseFont.equals(htmlFont.getName())) {
          fUseAntiAliasing = false;
          return;
        }
      }
    }
  }
  
  private boolean useAntiAliasing()
  {
    return fUseAntiAliasing;
  }
  
  /**
   * updateUI runs again on each look-and-feel change, so the light scroll bar UI is reinstalled
   * each time.
   */
  class LightScrollBar extends MJScrollBar
  {
    public void updateUI(){
      setUI(LightScrollBarUI.createUI(this));
    }
  }
  class TextPanel extends JEditorPane
  {
    public TextPanel()
    {
      super();
      setContentType("text/html");
      setEditable(false);
      setFocusable(true);
      setBackground(UIManager.getColor("ToolTip.background"));
      setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    }
    /**
     * The hints are set before super.paint so they apply to all text and images drawn by the pane.
     */
    public void paint(Graphics g)
    {
      Graphics2D g2d = (Graphics2D)g;
      if(useAntiAliasing())
      {
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
      }
      super.paint(g2d);
    }    
  }
  /**
   * Entering the pane gives the tooltip mouse-wheel focus and leaving takes it away, except while
   * the tooltip reports manual wheel focus.
   */
  private static class WheelFocusMouseListener extends MouseAdapter
  {
    ActionToolTip iActionToolTip;

    public WheelFocusMouseListener(ActionToolTip actionToolTip)
    {
      iActionToolTip = actionToolTip;
    }

    public void mouseEntered(MouseEvent e)
    {
      if(!iActionToolTip.isMouseWheelFocusManual())
      {
        iActionToolTip.setMouseWheelFocus(true);
      }
    }
    public void mouseExited(MouseEvent e)
    {
      if(!iActionToolTip.isMouseWheelFocusManual())
      {
        iActionToolTip.setMouseWheelFocus(false);
      }
    }
  }

}
