package com.mathworks.mlwidgets.actionbrowser;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.ComponentMover;
import com.mathworks.mwswing.MJCornerGrip;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJGrip;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.DTTitleButton;
import com.mathworks.widgets.desk.Desktop;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Visible TearOffDialog as shown:
 * <pre>
 *     +--------------------------------+
 *     |   TearOffDialogGripper         |
 *     +--------------------------------+
 *     |   TearOffDialogTitlePanel      |
 *     +--------------------------------+
 *     |                                |
 *     |   TearOff Content              |
 *     |                                |
 *     +--------------------------------+
 * </pre>
 *
 * A TearOffDialogTitlePanel is visible when the TearOffDialog is floating.
 *
 * A TearOffDialogGripper is visible otherwise.  It allows the user to drag the
 * TearOffDialog around the window.
 *
 */
public class TearOffDialog extends MJDialog implements TearOffAble
{

    private static final long serialVersionUID = 1L;

    /**
     * The gripper for dragging the TearOffDialog and making it floating.
     */
    private DragableGripper fGripper;

    /**
     * The container for the Gripper.
     */
    private MJPanel fGripperPanel;

    /**
     * Grip mover for the title panel
     */
    private MJGrip fFrameMover;

    /**
     * Title panel for use when floating.
     */
    private MJPanel fTitlePanel;
    private MJLabel fTitleLabel;

    /**
     * Content panel for this TearOffDialog.
     */
    private MJPanel fContentPanel;

    /**
     * Scope panel for this TearOffDialog.
     */
    private MJPanel fScopePanel;

    /**
     * Close button for the title panel.
     */
    private DTTitleButton fCloseButton;
    
    /**
     * Restore button for the title panel.
     */
    private DTTitleButton fRestoreButton;

    /**
     * Maximize button for the title panel
     */
    private DTTitleButton fMaximizeButton;

    /**
     * Whether to show maximize and restore buttons
     */
    private boolean fShowMaximizeRestoreButtons;   
    
    /**
     * Whether this TearOffDialog is currently maximized.
     */
    private boolean fMaximumWindowMode;    
    
    /**
     * Bounds the TearOffDialog will revert to when it is restored.
     */
    private Rectangle fRestoreBounds;    
    
    /**
     * Corner grip on the bottom of this TearOffDialog for resizing.
     */
    private JComponent fCornerGripper;
    
    /**
     * Panel on the bottom of this TearOffDialog for resizing.
     */
    private MJPanel fResizeStatusBar;
    
    /**
     * Whether running on Mac; changes the order and alignment of the title panel.
     */
    protected static boolean sIsMacPlatform = PlatformInfo.isMacintosh();
    
    /**
     * Handles automatic closing of this TearOffDialog.
     */
    private TearOffCloser fCloser = null;

    /**
     * Window listener that updates the title bar appearance when the
     * TearOffDialog becomes active or inactive.
     */
    private WindowListener fTitlebarWindowListener = null;

    /**
     * Whether or not this TearOffDialog should be treated as transient or not.
     */
    private FloatingState fFloatingState = FloatingState.TRANSIENT;

    /**
     * Various state information to control how this TearOffDialog will be used.
     */
    public enum FloatingState { FLOATING, TRANSIENT };

    /**
     * Default TitlePanel height.
     */
    private static final int TITLEBAR_HEIGHT = 16;    

    /**
     * Default TitlePanel border.
     */
    private static final int BORDER_WIDTH = 1;

    private static Color DEFAULT_BACKGROUND_COLOR = new Color(240, 240, 240);
    private static Color GRAY_COLOR = new Color(191, 205, 219);
    private static ResourceBundle resources =
        java.util.ResourceBundle.getBundle("com.mathworks.mlwidgets.actionbrowser.resources.RES_ActionBrowser");

    /**
     * Under high contrast both the background and the border color become black, so the content
     * panel's matte border no longer differs from the background.
     */
    static
    {
        if (MJUtilities.isHighContrast()) {
            DEFAULT_BACKGROUND_COLOR = Color.black;
            GRAY_COLOR = Color.black;
        }
    }
    //
    //  Constructors
    //

    /**
     * Constructs a new TearOffDialog.
     * @param frame the parent frame.
     */
    public TearOffDialog(Frame frame)
    {
        this(frame, new MJPanel());
    }

    /**
     * Constructs a new TearOffDialog.
     * @param dialog the parent dialog.
     */
    public TearOffDialog(Dialog dialog)
    {
        this(dialog, new MJPanel());
    }

    /**
     * Constructs a new TearOffDialog.
     * @param frame the parent frame.
     * @param contentComponent the component to display in the center.
     */
    public TearOffDialog(Frame frame, JComponent contentComponent)
    {
        this(frame, contentComponent, new MJPanel());
    }
    
    /**
     * Constructs a new TearOffDialog.
     * @param frame the parent frame.
     * @param contentComponent the component to display in the center.
     * @param scopeComponent the component to display on the bottom.
     */
    public TearOffDialog(Frame frame, JComponent contentComponent,
                         JComponent scopeComponent)
    {
        this(frame, contentComponent, scopeComponent, false);        
    }
    
    /**
     * Constructs a new TearOffDialog <em>without</em> scope panel.
     * @param frame the parent frame.
     * @param showMaximizeRestoreButtons whether to show maximize and restore buttons.
     */
    public TearOffDialog(Frame frame, boolean showMaximizeRestoreButtons)
    {
        this(frame, new MJPanel(), new MJPanel(), showMaximizeRestoreButtons);
    }
    
    /**
     * Constructs a new TearOffDialog <em>without</em> scope panel.
     * @param dialog the parent dialog.
     * @param contentComponent the component to display in the center.
     */
    public TearOffDialog(Dialog dialog, JComponent contentComponent)
    {
        this(dialog, contentComponent, new MJPanel());
    }

    /**
     * Constructs a new TearOffDialog.
     * @param dialog the parent dialog.
     * @param contentComponent the component to display in the center.
     * @param scopeComponent the component to display on the bottom.
     */
    public TearOffDialog(Dialog dialog, JComponent contentComponent,
                         JComponent scopeComponent)
    {
        this(dialog, contentComponent, scopeComponent, false);
    }

    /**
     * Constructs a new TearOffDialog <em>without</em> scope panel.
     * @param dialog the parent dialog.
     * @param showMaximizeRestoreButtons whether to show maximize and restore buttons.
     */
    public TearOffDialog(Dialog dialog, boolean showMaximizeRestoreButtons)
    {
        this(dialog, new MJPanel(), new MJPanel(), showMaximizeRestoreButtons);
    }
    
    /**
     * Constructs a new TearOffDialog.
     * @param frame the parent frame.
     * @param contentComponent the component to display in the center.
     * @param scopeComponent the component to display on the bottom.
     * @param showMaximizeRestoreButtons whether to show maximize and restore buttons.
     */
    public TearOffDialog(Frame frame, 
                         JComponent contentComponent, 
                         JComponent scopeComponent,
                         boolean showMaximizeRestoreButtons)
    {
        super(frame);
        fShowMaximizeRestoreButtons = showMaximizeRestoreButtons;
        initWidgets();
        fContentPanel.add(contentComponent, BorderLayout.CENTER);
        fScopePanel.add(scopeComponent, BorderLayout.CENTER);
        fCloser = new DefaultTearOffCloser();

        // Start as floating so that makeTransient() applies the transient layout.
        FloatingState lastState = FloatingState.FLOATING;
        fFloatingState = lastState;
        // The height is adjusted by gripper height minus TITLEBAR_HEIGHT while the dialog is not
        // yet shown, so the starting height may differ from the DLU size set in initWidgets().
        makeTransient();
    }

    /**
     * Constructs a new TearOffDialog.
     * @param dialog the parent dialog.
     * @param contentComponent the component to display in the center.
     * @param scopeComponent the component to display on the bottom.
     * @param showMaximizeRestoreButtons whether to show maximize and restore buttons.
     */
    public TearOffDialog(Dialog dialog, 
                         JComponent contentComponent, 
                         JComponent scopeComponent,
                         boolean showMaximizeRestoreButtons)
    {
        super(dialog);
        fShowMaximizeRestoreButtons = showMaximizeRestoreButtons;
        initWidgets();
        fContentPanel.add(contentComponent, BorderLayout.CENTER);
        fScopePanel.add(scopeComponent, BorderLayout.CENTER);
        fCloser = new DefaultTearOffCloser();

        // Start as floating so that makeTransient() applies the transient layout.
        FloatingState lastState = FloatingState.FLOATING;
        fFloatingState = lastState;
        makeTransient();
    }
    
    //
    //  Public API Methods
    //

    /**
     * Set the component that will be in the content panel.
     */
    public void setContentPanel(JComponent contentComponent)
    {
        fContentPanel.removeAll();
        fContentPanel.add(contentComponent, BorderLayout.CENTER);
        fContentPanel.revalidate();
        this.repaint();
    }

    /**
     * Set the component that will be in the scope panel.
     */
    public void setScopePanel(JComponent scopeComponent)
    {
        fScopePanel.removeAll();
        fScopePanel.add(scopeComponent, BorderLayout.CENTER);
        fScopePanel.revalidate();
        this.repaint();
    }

    /**
     * Set the TearOffDialogCloser for this TearOffDialog.
     * The previous closer is uninstalled.
     */
    public void setCloser(TearOffCloser closer)
    {
        // The closer is uninstalled before being replaced, so the old one never keeps its desktop
        // listener. The new one is installed at once only when a transient dialog is already
        // showing; otherwise open() installs it.
        assert closer != null;
        uninstallCloser();
        fCloser = closer;
        if (!isFloating() && isVisible())
            {
                installCloser();
            }   
    }
    
    /**
     * Shows this TearOffDialog, installing the closer when it is transient.
     */
    public void open()
    {
        // Installing only when transient and not yet visible keeps a second open() from installing
        // the closer twice.
        if (!isFloating() && !isVisible())
            {
                installCloser();
            }
        setVisible(true);
    }

    /**
     * Opens this TearOffDialog in floating or transient state.
     * @param isFloating true if open floating, false otherwise.
     */
    public void open(boolean isFloating)
    {
        // makeFloating() and makeTransient() each install or uninstall the closer themselves when
        // the state changes; a hidden dialog that is already transient installs it here.
        if (isFloating)
            {
                makeFloating();
            }
        else
            {
                if (!isFloating() && !isVisible())
                    {
                        installCloser();
                    }
                makeTransient();
            }
        setVisible(true);
    }


    /**
     * Close this TearOffDialog.
     */
    public void close()
    {
        // Hiding first, then returning to transient (which installs the closer), then uninstalling
        // leaves a closed dialog with no closer listening, whatever state it was in.
        setVisible(false);
        makeTransient();
        uninstallCloser();
    }

    //
    //  Tear Off Action Methods
    //
    
    private void maximize()
    {
        // Maximizing removes fMaximizeButton from the title panel and rebuilds it with the restore
        // button in its place.
        fMaximumWindowMode = true;
        resetMaximizeRestoreWindowSettings(fMaximizeButton);
    }

    private void restore()
    {
        fMaximumWindowMode = false;
        resetMaximizeRestoreWindowSettings(fRestoreButton);
    }

    /**
     * Swaps between the current bounds and the bounds of the screen that contains, or is nearest
     * to, the dialog. The current bounds are saved before maximizing and reused on restore; the
     * corner grip is removed while maximized so the dialog cannot be resized in that state. The
     * button passed in is the one being replaced in the title panel.
     */
    private void resetMaximizeRestoreWindowSettings(DTTitleButton button)
    {
        Rectangle screen = WindowUtils.getScreenBoundsWithOrNearestToPoint(getLocationOnScreen());
        if (fMaximumWindowMode)
        {
            fRestoreBounds = getBounds();
            fResizeStatusBar.remove(fCornerGripper);
        }
        else
        {
            // The screen rectangle is reused here only as a holder for the saved restore bounds.
            screen.setBounds(fRestoreBounds);
            fResizeStatusBar.add(fCornerGripper, BorderLayout.EAST);
        }
        setBounds(screen);
        
        fTitlePanel.remove(button);
        buildTitlePanel(getTitlePanelButtonList());
    }

    /** 
     * JButtons that get added to the title panel.  These are dependent on whether maximize
     * and restore functionality is enabled and what current state of maximize or restore the 
     * dialog is in.  The close button is always available as a form of tear off.
     * 
     * @return List of tear off buttons.
     */
    private ArrayList getTitlePanelButtonList()
    {
        // The list holds [maximize or restore, close], or just [close]; on Mac the order is
        // reversed so close comes first.
        ArrayList buttonList = new ArrayList();
        
        if (fShowMaximizeRestoreButtons)
        {
            // Add a maximize or a restore button followed by the close button.
            buttonList.add(fMaximumWindowMode ? fRestoreButton : fMaximizeButton);
            buttonList.add(fCloseButton);
        }
        else
        {
            // Only the close button.
            buttonList.add(fCloseButton);
        }
        if (sIsMacPlatform)
        {
            Collections.reverse(buttonList);
        }
        
        return buttonList;
    }
    
    /** 
     * Build the title panel initially, or rebuild it if the maximize and restore functionality
     * is toggled.
     * 
     * @param buttonList The list of buttons to add to the panel
     */
    private void buildTitlePanel(ArrayList buttonList)
    {
        CellConstraints cc = new CellConstraints();
        String titleAlign   = sIsMacPlatform ? "left"   : "right";
        String leftRight    = sIsMacPlatform ? "center" : "left";
        // Column offset needed for leading column of label in Mac.
        int column = 0;
        
        // Put the label in 1,1 for windows and leave room.
        // For Mac we have to group the label nearer to the buttons.
        if (!sIsMacPlatform)
        {
            fTitlePanel.add(fTitleLabel, cc.xy(1, 1, leftRight +", center"));
        }

        if (buttonList != null)
        {
            for (int ii = 0; ii < buttonList.size(); ii++)
            {
                JButton button = (JButton)buttonList.get(ii);
                // Button ii goes in column ii+1; with the Mac layout "d, 10px, d:grow" and two
                // buttons, the second button lands in the 10px spacer column.
                fTitlePanel.add(button, cc.xy(ii+1, 1, titleAlign + ", center"));
                column++;
            }
        }
        
        // For Mac place the label after the buttons.
        if (sIsMacPlatform)
        {
            // With one button the label shares column 1; with two buttons, column is 2, so the
            // label goes to column 3, the growing column past the spacer.
            column = column == 1 ? column : column + 1;
            fTitlePanel.add(fTitleLabel, cc.xy(column, 1, leftRight +", center"));
        }
        
        column = 0;
        // The grip spans 3 columns when the extra buttons exist and 1 otherwise, matching the
        // column count of the layout chosen in initWidgets().
        int gripStartColumn = fShowMaximizeRestoreButtons ? 3 : 1;
        fTitlePanel.add(fFrameMover, cc.xyw(1, 1, gripStartColumn, "fill, fill"));
    }
    
    /**
     * Sets the title of this TearOffDialog.
     */
    public void setTitle(String title)
    {
        super.setTitle(title);
        // setTitle can run from the superclass constructor before initWidgets() has created the
        // label, so the null check is needed.
        if (fTitleLabel != null)
        {
            fTitleLabel.setText(title);
            repaint();
        }
    }
    
    //
    //  Constructor helper methods
    //

    /**
     * Initialize all pieces of this TearOffDialog
     */
    private void initWidgets()
    {
        // The window is undecorated; moving, closing and resizing are done by the gripper, title
        // panel and corner grip instead of the system frame.
        setUndecorated(true);
        setMinimumSize(new Dimension(150, 150));
        setName("TearOff");
        setCloseOnEscapeEnabled(true);
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        // This sets the size in dialog units, so the pixel size follows the font; the 150x150
        // minimum still applies.
        WindowUtils.setSizeInDlus(this, 232, 182);

        addTitlebarWindowListener();

        fGripper = new DragableGripper(this, resources.getString("TearOffDialog.ClickPrompt"));
        fGripper.setName("fGripper");
        setComponentToMove();

        fFrameMover = new MJGrip();
        fFrameMover.setName("fFrameMover");
        fFrameMover.setBorder(BorderFactory.createEmptyBorder(8, 2, 8, 2));
        fFrameMover.setPreferredSize(new Dimension(8, TITLEBAR_HEIGHT));
        fFrameMover.setShouldDrawGripper(false);
        fFrameMover.setShouldDrawGradient(true);
        fFrameMover.setComponentToMove(this);

        if (fShowMaximizeRestoreButtons)
        {
            fRestoreButton = new DTTitleButton(DTTitleButton.RESTORE);
            fRestoreButton.setName("fRestoreButton");
            fRestoreButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    restore();
                }
            });

            fMaximizeButton = new DTTitleButton(DTTitleButton.MAXIMIZE);
            fMaximizeButton.setName("fMaximizeButton");
            fMaximizeButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    maximize();
                }
            });
        }

        fCloseButton = new DTTitleButton(DTTitleButton.CLOSE);
        fCloseButton.setName("fCloseButton");
        fCloseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                close();
            }
        });

        fTitleLabel = new MJLabel();
        fTitleLabel.setFont(UIManager.getFont("InternalFrame.titleFont"));

        String titlePanelConstraint = "d:grow";
        if (fShowMaximizeRestoreButtons)
        {
            // The Windows column spec has a growing label column followed by two button columns;
            // on Mac it is button, 10px spacer, growing column.
            titlePanelConstraint = sIsMacPlatform ? "d, 10px, d:grow" : "d:grow, d, d";
        }
        fTitlePanel = new MJPanel(new FormLayout(titlePanelConstraint, "d"));
        // This must be false before the first build so that the maximize button, not restore, is
        // placed in the title panel.
        fMaximumWindowMode = false;
        buildTitlePanel(getTitlePanelButtonList());
     
        fGripperPanel = new MJPanel(new BorderLayout());
        fGripperPanel.add(fGripper, BorderLayout.NORTH);
        fGripperPanel.add(fTitlePanel, BorderLayout.CENTER);

        fContentPanel = new MJPanel(new BorderLayout());

        fContentPanel.setBackground(DEFAULT_BACKGROUND_COLOR);

        fContentPanel.setBorder(BorderFactory.createMatteBorder(BORDER_WIDTH, 0, BORDER_WIDTH, 0, GRAY_COLOR));
        
        Component comp = null;
        if (sIsMacPlatform)
        {
            // Mac uses its own corner grip.
            comp = MACCornerGrip.createAlwaysVisibleCornerGrip();
        }
        else
        {
            MJCornerGrip grip = MJCornerGrip.createAlwaysVisibleCornerGrip();
            grip.setEnforceMinimumSize(true);
            comp = grip;
        }
        
        fCornerGripper = (JComponent) comp;
        
        fScopePanel = new MJPanel(new BorderLayout());
        fResizeStatusBar = new MJPanel(new BorderLayout());
        fResizeStatusBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        fResizeStatusBar.setBackground(DEFAULT_BACKGROUND_COLOR);
        fResizeStatusBar.add(comp, BorderLayout.EAST);
        fResizeStatusBar.add(fScopePanel, BorderLayout.CENTER);
        
        // fRestoreBounds is set here only so it is never null; the status bar is not laid out yet,
        // so the rectangle is empty until maximize() saves real bounds.
        fRestoreBounds = fResizeStatusBar.getBounds();

        getContentPane().setBackground(DEFAULT_BACKGROUND_COLOR);

        getContentPane().add(fGripperPanel, BorderLayout.NORTH);
        getContentPane().add(fContentPanel, BorderLayout.CENTER);
        getContentPane().add(fResizeStatusBar, BorderLayout.SOUTH);
    }


    private void setComponentToMove()
    {
        ComponentMover mover = new ComponentMover(this);

        fGripper.addMouseListener(mover);
        fGripper.addMouseMotionListener(mover);
    }

    /**
     * Adds a titlebar window listener which updates the title bar appearance
     * when the window becomes active or inactive.
     */
    private void addTitlebarWindowListener()
    {
        // Guarded so a second call never registers a duplicate listener.
        if (fTitlebarWindowListener != null) return;
        fTitlebarWindowListener = new WindowAdapter()
            {
                public void windowActivated(WindowEvent we) 
                {
                    setActive(true);
                }
                public void windowDeactivated(WindowEvent we) 
                {
                    setActive(false);
                }
            };
        addWindowListener(fTitlebarWindowListener);
    }

    /**
     * Updates the colors and buttons of this TearOffDialog for the active state.
     * @param active true if active window, false otherwise
     */
    private void setActive(boolean active)
    {
        Color color = active ? getPopupSelectionColor() : getPopupNonselectionColor();
        // The gripper panel is tinted only while floating; in transient mode it keeps
        // DEFAULT_BACKGROUND_COLOR from makeTransient().
        if (isFloating()) fGripperPanel.setBackground(color);
        fCloseButton.setActive(active);
        // The maximize and restore buttons exist only when fShowMaximizeRestoreButtons is set;
        // otherwise they are null.
        if (fShowMaximizeRestoreButtons)
        {
            fMaximizeButton.setActive(active);
            fRestoreButton.setActive(active);
        }

        Border outsideBorder = BorderFactory.createLineBorder(color, BORDER_WIDTH);
        ((JComponent)getContentPane()).setBorder(outsideBorder);
        
        if (fTitleLabel != null)
        {
            fTitleLabel.setForeground(active ? Color.WHITE : Color.BLACK);
        }
    }

    /**
     * Gets an appropriate non-selection color.
     * @return the not-selected color for the titlebars
     */
    private static Color getPopupNonselectionColor()
    {
        return UIManager.getColor("InternalFrame.inactiveTitleBackground");
    }

    /**
     * Gets an appropriate selection color.
     * @return the selected color for the titlebars
     */
    private static Color getPopupSelectionColor()
    {
        return (PlatformInfo.isMacintosh()) ? 
            UIManager.getColor("TextField.selectionBackground") :
            UIManager.getColor("InternalFrame.activeTitleBackground");
    }

    /**
     * Disposes of this TearOffDialog.  This closes this TearOffDialog as well as
     * disposing and cleaning up all GUI and Resources.
     */
    public void dispose()
    {
        // close() runs before the fields are nulled because it needs fGripper, fTitlePanel and
        // fCloser through makeTransient().
        close();
        fGripper = null;
        fGripperPanel = null;
        fTitlePanel = null;
        fFrameMover = null;
        fCloseButton = null;
        fMaximizeButton = null;
        fRestoreButton = null;
        fScopePanel = null;
        fContentPanel = null;
        removeWindowListener(fTitlebarWindowListener);
        fTitlebarWindowListener = null;
        super.dispose();
    }

    //
    //  Floating State Controls
    //

    /**
     * Switches to transient mode: shows the gripper, hides the title panel
     * and installs the closer.
     */
    public void makeTransient()
    {
        // Returns early when already transient, so the height change and closer install happen
        // once per state change.
        if (!isFloating()) return;
        fFloatingState = FloatingState.TRANSIENT;
        installCloser();
        // The gripper replaces the title bar: with a 24 px gripper and a 200 px dialog, the new
        // height is 200 + 24 - 16 = 208. makeFloating() undoes this.
        int newHeight = this.getHeight() + fGripper.getHeight() - TITLEBAR_HEIGHT;
        this.setSize(this.getWidth(), newHeight);
        fFrameMover.setCursor(new Cursor(Cursor.MOVE_CURSOR));
        fTitlePanel.setVisible(false);
        fGripper.setVisible(true);
        fGripperPanel.setBackground(DEFAULT_BACKGROUND_COLOR);
        fGripperPanel.revalidate();
        repaint();
    }

    /**
     * Switches to floating mode: shows the title panel, hides the gripper
     * and uninstalls the closer.
     */
    public void makeFloating()
    {
        // Returns early when already floating, so the height change is not applied twice.
        if (isFloating()) return;
        fFloatingState = FloatingState.FLOATING;
        uninstallCloser();
        int newHeight = this.getHeight() - fGripper.getHeight() + TITLEBAR_HEIGHT;
        this.setSize(this.getWidth(), newHeight);
        fFrameMover.setCursor(null);
        fTitlePanel.setVisible(true);
        fGripper.setVisible(false);
        fGripperPanel.revalidate();
        repaint();
    }

    public void floatingComplete()
    {
        fFrameMover.setCursor(null);
    }

    /**
     * Returns whether the TearOffDialog is in transient or floating mode.
     * @return true if floating mode, false if transient mode
     */
    public boolean isFloating()
    {
        return (fFloatingState == FloatingState.FLOATING);
    }

    private void installCloser()
    {
        fCloser.install(this);
    }

    private void uninstallCloser()
    {
        fCloser.uninstall(this);
    }

    /**
     * Returns a default host frame for a TearOffDialog.
     *
     * @return DTFrame the host frame for a TearOffDialog
     */
    public static MJFrame getDefaultHostFrame()
    {
        DTFrame frame = null;
        // Returns null when MATLAB is not available. Otherwise it tries the frame holding the
        // selected client, then the frame holding the selected group, and finally the main frame.
        if (Matlab.isMatlabAvailable())
        {
            Desktop desktop = MatlabDesktopServices.getDesktop();

            Component selectedClient = desktop.getSelected();
            if (selectedClient != null)
                {
                    frame = desktop.getContainingFrame(selectedClient);
                }
            else
                {
                    String selectedGroup = desktop.getSelectedGroup();
                    if (selectedGroup != null)
                        {
                            frame = desktop.getFrameContainingGroup(selectedGroup);
                        }
                }

            // use main frame if has not been able to find any other frame
            if (frame == null)
                {
                    frame = desktop.getMainFrame();
                }
        }
        return frame;
        
    }

    //
    //  Inner Classes
    //

    /**
     * A closer for a TearOffDialog.  Handles all closing cases.
     */
    private static class DefaultTearOffCloser
        extends DTClientAdapter
        implements TearOffCloser
    {

        private TearOffDialog fTearOff;

        /**
         * Installs this TearOffCloser for the given TearOffDialog.
         *
         * @param tearOff the TearOffDialog to close when something happens.
         */
        public void install(TearOffDialog tearOff)
        {
            // Hold onto the tearOff.
            fTearOff = tearOff;
            // The desktop listener is added only when MATLAB is available; fTearOff is stored
            // either way.
            if (Matlab.isMatlabAvailable())
                {
                    MatlabDesktopServices.getDesktop().addClientListener(this);
                }
        }

        /**
         * Removes this TearOffCloser.  No handling will happen.
         * @param tearOff the TearOffDialog to close when something happens.
         */
        public void uninstall(TearOffDialog tearOff)
        {
            if (Matlab.isMatlabAvailable())
                {
                    MatlabDesktopServices.getDesktop().removeClientListener(this);
                }
            fTearOff = null;
        }

        /**
         * Any client activation, move or resize on the desktop dismisses the transient dialog.
         */
        public void clientActivated(DTClientEvent evt) { closeTearOff(); }
        public void clientRelocated(DTClientEvent evt) { closeTearOff(); }
        public void clientResized(DTClientEvent evt) { closeTearOff(); }

        private void closeTearOff()
        {
            if ((fTearOff != null) && !fTearOff.isFloating() && fTearOff.isVisible())
                {
                    fTearOff.close();
                }
        }
    }
}
