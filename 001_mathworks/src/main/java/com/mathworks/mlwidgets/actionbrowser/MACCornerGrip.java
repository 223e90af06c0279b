package com.mathworks.mlwidgets.actionbrowser;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

/**
 * Grip found in the lower right corner of a Mac dialog which allows resize.
 */
public class MACCornerGrip extends JComponent {

    private static GhostWindow sGhostWindow = null;
    
    private final static int MAC_HEIGHT = 16;
    private final static int MAC_WIDTH = 16;
    private final static String UI_CLASS_ID = "MACCornerGripUI";
    
    private final static Color MAC_STRIPE_COLOR = new Color(125,125,125);

    static
    {
        // Maps the UI class id to MacUI so that UIManager.getUI in updateUI can build this grip's
        // delegate.
        UIManager.getDefaults().put(UI_CLASS_ID, "com.mathworks.mlwidgets.actionbrowser.MACCornerGrip$MacUI");
    }

    private static String sWindowName = "MACCornerGripWindow";

    /**
     * Create a corner grip to appear in the lower right corner
     * all the time.
     *
     * @return MACCornerGrip
     */
    public static MACCornerGrip createAlwaysVisibleCornerGrip() {
        return new MACCornerGrip();
    }

    /**
     * Construct and install the UI delegate
     */
    MACCornerGrip() {
        updateUI();
    }

    /**
    	* @return The component to resize
    	*/
    public Component getComponentToResize() {
        Component cmp = getParent();

        // Walks up the parents to the nearest Window or JInternalFrame; returns null if there is
        // neither.
        while (cmp != null && !(cmp instanceof Window) && !(cmp instanceof JInternalFrame)) {
            cmp = cmp.getParent();
        }

        return cmp;
    }

    /**
     * Look up and set the new LAF-specific UI.
     */
    public void updateUI()  {
        setUI(UIManager.getUI(this));
    }

    /**
     * String identifying the UI delegate
     */
    public String getUIClassID() {
	    return UI_CLASS_ID;
    }

    /**
     * MACCornerGrip MlUI
     */
    public static class MacUI extends ComponentUI {
        /**
         * A single listener serves both mouse and mouse-motion events and keeps the state of one
         * drag.
         */
        protected MouseInputListener fMouseListener = new CornerMouseListener();

        public void installUI(JComponent c) {
            c.addMouseListener(this.fMouseListener);
            c.addMouseMotionListener(this.fMouseListener);
        }

        public void uninstallUI(JComponent c) {
            c.removeMouseListener(this.fMouseListener);
            c.removeMouseMotionListener(this.fMouseListener);
        }

        public static ComponentUI createUI(JComponent c) {
            return new MacUI();
        }

        public Dimension getPreferredSize(JComponent c) {
            return new Dimension(MAC_WIDTH, MAC_HEIGHT);
        }

        public void paint(Graphics g, JComponent c) {
            final Color graphicsColor = g.getColor();
            
            final int width = c.getWidth();
            final int height = c.getHeight();
            
            final int SPACER = 3;
            
            // Draw angled lines starting at bottom right
            g.setColor(MAC_STRIPE_COLOR);
            Graphics2D g2 = (Graphics2D) g;
            final Object previousAnitaliasingSetting = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            
            
            // Each stripe runs diagonally from the bottom edge up to the right edge and stops 2px
            // short of both. With a 16x16 grip the first runs from (5,14) to (14,5).
            int xStart = width-11; // Start position of first line
            int yStart = height-2;
            int xEnd = width-2;
            int yEnd = height-11;
            int n = 3; // Number of lines
            
            // Each pass moves the start right by 4 and the end down by 4, so the three stripes get
            // shorter toward the corner.
            for (int i = 0; i < n; i++) {
                g.drawLine(xStart, yStart, xEnd, yEnd);
                xStart += SPACER+1;
                yEnd += SPACER+1;
            }
            
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, previousAnitaliasingSetting);
            
            g.setColor(graphicsColor);
        }


        public static class CornerMouseListener extends MouseInputAdapter implements AWTEventListener {

            private Component fResizeComponent;
            private Point fLastPoint;
            private boolean fChangedBounds; // component bounds changed

            public void mousePressed(MouseEvent e) {
                // ignore right clicks when the engine is available
                if (Matlab.isMatlabAvailable() && SwingUtilities.isRightMouseButton(e))
                {
                    return;
                }

                // starting a new resize operation
                fLastPoint = e.getPoint();
                MACCornerGrip grip = (MACCornerGrip)e.getSource();
                // The drag deltas are taken in screen coordinates so that they stay valid when
                // the window moves under the pointer.
                SwingUtilities.convertPointToScreen(fLastPoint, grip);
                fResizeComponent = grip.getComponentToResize();
                // The cast throws ClassCastException unless the resize target is an MJDialog.
                MJDialog dialog = (MJDialog)fResizeComponent;

                // create an untitled window that must be used for resize
                if (sGhostWindow == null) {
                    assert EventQueue.isDispatchThread();
                    sGhostWindow = new GhostWindow();
                    MACCornerGrip.tagGhostWindow(sGhostWindow);
                }
                // make it the same bounds as the resize component
                sGhostWindow.setBounds(dialog.getBounds());
                // The drag resizes the ghost outline, not the real component; the component takes
                // the ghost's bounds only on release.
                sGhostWindow.setVisible(true);

                // add an event listener to get mouse release
                Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
            }

            public void mouseDragged(MouseEvent e) {

                // if the current resize component is null, not participating
                // in the resize, so just return
                if (fResizeComponent == null) {
                    return;
                }

                MACCornerGrip grip = (MACCornerGrip)e.getSource();
                // If no start point was recorded, this drag event only sets the start point and no
                // resize happens yet.
                if (fLastPoint == null) {
                    fLastPoint = e.getPoint();
                    SwingUtilities.convertPointToScreen(this.fLastPoint, grip);
                    return;
                }

                Point newPos = e.getPoint();
                // Shifts the point by one pixel before converting it to screen coordinates; the
                // press point gets no such shift, so the first delta is one pixel larger.
                newPos.x ++;
                newPos.y ++;
                SwingUtilities.convertPointToScreen(newPos, grip);

                int width = sGhostWindow.getWidth();
                int height = sGhostWindow.getHeight();

                // deltas
                int dx = newPos.x - this.fLastPoint.x;
                int dy = newPos.y - this.fLastPoint.y;

                width += dx;
                height += dy;

                // No lower bound is applied, so a drag far up or left can give a zero or negative
                // size.
                sGhostWindow.setSize(width, height);
                sGhostWindow.invalidate();
                sGhostWindow.validate();
                fChangedBounds = true;
                
                fLastPoint = newPos;
            }

            public void eventDispatched(AWTEvent e) {
                // the only event that will be posted here is the mouse release
                // during resizing. if the component is still in the middle of
                // resizing, the release needs to be handled to stop resize

                // a null resize component is caught by the handler below
                
                try {
                    final MouseEvent mouseEvent = (MouseEvent)e;
                    final int eventID = mouseEvent.getID();

                    // Only a release ends the resize; any other mouse event passes through
                    // unchanged.
                    if (eventID == MouseEvent.MOUSE_RELEASED) {
                        if (sGhostWindow != null) {
                            sGhostWindow.setVisible(false);

                            // set the component bounds
                            this.fResizeComponent.setBounds(sGhostWindow.getBounds());
                        }

                        // Revalidates and repaints only when a drag really changed the size.
                        if (fChangedBounds) {
                            this.fResizeComponent.invalidate();
                            this.fResizeComponent.validate();
                            this.fResizeComponent.repaint();
                            fChangedBounds = false;
                        }
                        
                        

                        // reset state
                        this.fResizeComponent = null;
                        this.fLastPoint = null;

                        // The global listener is removed so later clicks elsewhere are not taken
                        // as the end of a resize.
                        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
                    }
                } catch (Exception ex) {
                    // ignore but don't throw, do not want to kill EDT 
                }
            }
        }
    }

    
	private static void tagGhostWindow(MJFrame ghostWindow)
	{
		ghostWindow.setName(sWindowName);
	}

	public static boolean isGhostWindow(MJFrame comp)
	{
        // Tests the window name only, so any MJFrame that carries the same name counts once a
        // ghost window exists.
        return comp != null && sGhostWindow != null && sWindowName.equals(comp.getName());
	}


	public static void setGhostWindow(GhostWindow ghostWindow) {
		sGhostWindow = ghostWindow;
	}
	
    /**
     * A window useful for resizing that is transparent, and has a 3px thick border
     */
    public static class GhostWindow extends MJFrame 
    {
        public GhostWindow() {
            super();
            setUndecorated(true);
            // A fully transparent background together with the non-opaque content pane leaves only
            // the 3px gray border visible while dragging.
            setBackground(new Color(0.0F, 0.0F, 0.0F, 0.0F));
            ((JComponent)getContentPane()).setBorder(BorderFactory.createLineBorder(Color.gray, 3));
            ((JComponent)getContentPane()).setOpaque(false);
            // Turns off dragging by the window background, so clicks on the ghost do not move it.
            getRootPane().putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);
        }
    }
}
