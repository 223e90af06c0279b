/*
 * Narrow panel beside the Command Window holding one button that opens FunctionBrowser below it.
 * With a null layout, doLayout places the button by hand at the prompt line's height, found from
 * the view's modelToView of the after-prompt offset, and hides it when that position is unknown.
 * Button and panel sizes follow the view's fRowHeight and are recomputed on code-font changes,
 * while document insertions trigger revalidation so the button tracks the prompt as output grows.
 * The button stays disabled until MATLAB first reports idle, and a popup-trigger click offers one
 * item that turns the margin preference off.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.functionbrowser.FunctionBrowser;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
	* FunctionBrowserRowHeader is a header on the left of the CmdWin
	  containing a button that acts as an anchor to the FunctionBrowser GUI.<p>
  */
public class FunctionBrowserRowHeader extends MJPanel 
  implements DocumentListener {
    // in current use, RIGHT_HORIZONTAL_BORDER will be 0
    private static final int RIGHT_HORIZONTAL_BORDER = 0;
    /**
     * Localized strings; the popup item's label comes from here.
     */
    private static ResourceBundle resources =
            ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");

    /**
     * Icon edge length, set by fitButtonIcon and read by updatePreferredWidth and doLayout when
     * the icon is taller than a row.
     */
    private int fIconSize;
    private MJButton fFunctionBrowserBtn;
    private MJPopupMenu fPopup;
    private XCmdWndView fCmdWin;
    
    public FunctionBrowserRowHeader(XCmdWndView view) {
        // A null layout manager, so only doLayout positions the button.
        super(null);
        setName("FunctionBrowserRowHeader");
        Color grayColor = UIManager.getColor("control");
        if(MJUtilities.isHighContrast() && ColorUtils.isDark(grayColor)){
            grayColor = Color.black;
            setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.white));
        }
        // Set before fitButtonIcon because its icon choice checks getBackground() for high
        // contrast.
        setBackground(grayColor);
        fCmdWin = view;
        // Must precede the button calls below: it creates fFunctionBrowserBtn on its first call
        // and sets fIconSize.
        fitButtonIcon();
        fFunctionBrowserBtn.setOpaque(false);
        fFunctionBrowserBtn.setEnabled(false);
        fFunctionBrowserBtn.setMargin(new Insets(0,0,0,0));
        add(fFunctionBrowserBtn); 
        fFunctionBrowserBtn.setName("FunctionBrowserRowHeader:fFunctionBrowserBtn");
        CmdWinDocument.getInstance().addDocumentListener(this);
        FontPrefs.addCodeFontListener(new FontListener() {
          public void fontChanged(Font newFont) {
            fitButtonIcon();
            updatePreferredWidth();
            doLayout(); 
          }
        });
        // Both press and release are checked because platforms differ in which one is the popup
        // trigger.
        fFunctionBrowserBtn.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                maybeOpenPopup(e);
            }

            public void mousePressed(MouseEvent e) {
                maybeOpenPopup(e);
            }
        });
        addMouseListener(new MouseAdapter() 
        {
            public void mouseReleased(MouseEvent e)
            {
                maybeOpenPopup(e);
            }
        });
        if (Matlab.isMatlabAvailable()) {
            // Enables the button on the first IDLE status only: the listener removes itself, and
            // the enable runs on the event dispatch thread.
            CmdWinMLIF.addMLExecutionListener(new MLExecutionListener() {
                public void stateChanged(ChangeEvent e) {
                    if (((MLExecutionEvent) e).getInterpretedStatus() == MLExecutionEvent.InterpretedStatus.IDLE) {
                        CmdWinMLIF.removeMLExecutionListener(this);
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                fFunctionBrowserBtn.setEnabled(true);
                            }
                        });
                    }
                }
            });
        }
        updatePreferredWidth();
    }  
    
  public void changedUpdate(final DocumentEvent documentEvent) {
  }

  /**
   * Inserted text may move the prompt, so layout is redone to follow it.
   */
  public void insertUpdate(final DocumentEvent documentEvent) {
    revalidate();
    repaint();
  }

  public void removeUpdate(final DocumentEvent documentEvent) {
  }

    /**
     * Returns the prompt's top-left in view coordinates, or null when modelToView gives null or
     * throws.
     */
    private Point getPromptPosition() {
        try {
            final CmdWinDocument cmdWinDoc = CmdWinDocument.getInstance();
            final Rectangle indicatorRect = fCmdWin.modelToView(cmdWinDoc.getAfterThePrompt());
            final Point indicatorLoc;
            if (indicatorRect == null) {
                return null;
            }
            indicatorLoc = new Point(indicatorRect.x, indicatorRect.y);
            return indicatorLoc;
        } catch (BadLocationException ex) {
        }
        return null;
    }
    
    private void maybeOpenPopup(MouseEvent e) {
        // The popup is built lazily, once; any open unfloating browser is closed before the popup
        // shows at the click point.
        if (!e.isPopupTrigger() && !MJUtilities.isMacintoshPopupTrigger(e)) return;
        if (fPopup == null) {
            fPopup = new MJPopupMenu();    
            fPopup.add(new MJAbstractAction(resources.getString("functionbrowser.closemargin")) {
                public void actionPerformed(ActionEvent ae) {
                    CmdWinPrefs.setShowFunctionBrowser(false);
                }
            });    
        }
        FunctionBrowser.closeUnfloating();
        fPopup.show((Component) e.getSource(), e.getX(), e.getY());
    }
    
    private void fitButtonIcon() {
        ApplicationIcon iconToUse;
        // Icon edge is the row height minus 2 but at least 16, and the smallest icon at least that
        // big is chosen: row height 20 gives 18 and the 24 icon, 12 gives 16 and the 16 icon.
        fIconSize = (fCmdWin.fRowHeight - 2 < 16) ? 16 : fCmdWin.fRowHeight - 2;
        if(MJUtilities.isHighContrast() && ColorUtils.isDark(getBackground())){
            if (fIconSize > 48) {
                iconToUse = ApplicationIcon.FUNCTION_BROWSER64_HC;
            }
            else if (fIconSize > 32) {
                iconToUse = ApplicationIcon.FUNCTION_BROWSER48_HC;
            }
            else if (fIconSize > 24) {
                iconToUse = ApplicationIcon.FUNCTION_BROWSER32_HC;
            }
            else if (fIconSize > 16) {
                iconToUse = ApplicationIcon.FUNCTION_BROWSER24_HC;
            }
            else {
                iconToUse = ApplicationIcon.FUNCTION_BROWSER16_HC;
            }
        }
        else{
            if (fIconSize > 48) {
                iconToUse = ApplicationIcon.FUNCTION_BROWSER64;
            }
            else if (fIconSize > 32) {
                iconToUse = ApplicationIcon.FUNCTION_BROWSER48;
            } 
            else if (fIconSize > 24) {
                iconToUse = ApplicationIcon.FUNCTION_BROWSER32;
            }
            else if (fIconSize > 16) {
                iconToUse = ApplicationIcon.FUNCTION_BROWSER24;
            }
            else {
                iconToUse = ApplicationIcon.FUNCTION_BROWSER16;
            }
        }
        // The button and its action are created once; the action is also registered as a Command
        // Window key binding, so the shortcut does the same thing.
        if (fFunctionBrowserBtn == null) {
            MJAbstractAction functionBrowserAction =
                new MJAbstractAction() {
                    public void actionPerformed(ActionEvent evt)
                    {
                        Cursor original = fFunctionBrowserBtn.getCursor();
                        // Shows a wait cursor while opening, then anchors FunctionBrowser to a
                        // button-sized rectangle whose top-left is the button's bottom-left in
                        // screen coordinates.
                        fFunctionBrowserBtn.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                        Point p = new Point(0, fFunctionBrowserBtn.getBounds().height);
                        SwingUtilities.convertPointToScreen(p, fFunctionBrowserBtn);
                        FunctionBrowser.open(new Rectangle(p.x, p.y,
                                    fFunctionBrowserBtn.getWidth(), fFunctionBrowserBtn.getHeight()), fCmdWin);
                        fFunctionBrowserBtn.setCursor(original);
                    }
                };
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CommandWindow", "function-browser-key",
                    functionBrowserAction);
        
            fFunctionBrowserBtn = new MJButton(functionBrowserAction);
        }
        fFunctionBrowserBtn.setIcon(iconToUse.getIcon());
        MJToolBar.configureButton(fFunctionBrowserBtn);
    }
    
    private void updatePreferredWidth() {
        // Width is the row height plus 1, or the icon size when the icon is taller: row height 14
        // gives icon 16 and width 16, while 20 gives 21.
        int newPreferredWidth = 1 + fCmdWin.fRowHeight;
        if (fCmdWin.fRowHeight < fIconSize) {
            newPreferredWidth = fIconSize;
        }
        Dimension newPreferredSize = new Dimension(newPreferredWidth + RIGHT_HORIZONTAL_BORDER, -1);
        setPreferredSize(newPreferredSize);
    }
    
    public void doLayout() {
        Point indicatorLoc = getPromptPosition();
        if (indicatorLoc == null) {
            fFunctionBrowserBtn.setVisible(false);

            return;
        }
        fFunctionBrowserBtn.setVisible(true);
        final Rectangle cmdWinBounds = fCmdWin.getBounds();
        JViewport enclosingViewport = (JViewport)SwingUtilities.getAncestorOfClass(JViewport.class, fCmdWin);
        Rectangle viewportBounds = null;
        if (enclosingViewport != null) {
            viewportBounds = enclosingViewport.getBounds();
        }
        
        // The view's own y is added, then an icon taller than a row is centred on it by shifting
        // up half the excess: row 12 with icon 16 moves up 2.
        int newLoc = indicatorLoc.y + cmdWinBounds.y;
        int size = 1 + fCmdWin.fRowHeight;
        if (fCmdWin.fRowHeight < fIconSize) {
            size = fIconSize;
            int oldHeight = -fCmdWin.fRowHeight + fIconSize;
            newLoc = newLoc - oldHeight / 2;
        }
        
        // Clamps so the button's bottom stays inside the view and the enclosing viewport; a
        // 300-pixel viewport with size 16 limits y to 284.
        if (newLoc > (cmdWinBounds.height - size)) {
            newLoc = cmdWinBounds.height - size;
        }
        if (viewportBounds != null) {
            if (newLoc > (viewportBounds.height - size)) {
                newLoc = viewportBounds.height - size;
            }
        }
        fFunctionBrowserBtn.setPreferredSize(new Dimension(size, size));
        fFunctionBrowserBtn.setBounds(new Rectangle(0, newLoc, size, size));
        
    }
    
    /**
     * Runs on the event dispatch thread and skips the call while the button does not exist.
     */
    public void setFunctionBrowserButtonEnabledForTesting(final boolean state) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fFunctionBrowserBtn != null) {
                    fFunctionBrowserBtn.setEnabled(state);
                }
            }
        });
    }
}
