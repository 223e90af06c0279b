package com.mathworks.mlwidgets.actionbrowser;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.tooltip.BalloonToolTip;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;

/**
 * The TransparentDialog is a lightweight JDialog that is designed to hook into
 * another container (which we will refer to as the owner of the TransparentDialog).
 * The owner does not have to be the parent of the TransparentDialog, since the
 * TransparentDialog is generally just overlapping a part of the owner.
 * 
 * Transparency is used on Windows and Intel Mac only.  While transparent, the
 * dialog is not focusable.  The dialog disposes itself when its owner is
 * moved or hidden.
 */
public final class TransparentDialog extends MJDialog
{
    /**
     * Transparenced panel to paint the TransparentDialog.
     */
    private TransparentPanel fContentPane;

    /**
     * Whether this TransparentDialog is transparent or not.
     */
    private boolean fTransparent = true;

    /**
     * Owner of this TransparentDialog that we watch for relocation and visibility changes.
     * 
     * This can be null if owner is a Frame.
     */
    private Dialog fDialogOwner = null;

    /**
     * Owner of this TransparentDialog that we watch for relocation and visibility changes.
     * 
     * This can be null if owner is a Dialog.
     */
    private Frame fFrameOwner = null;

   /**
    * Listener to observe when the owner component is relocated or hidden.
    */
    private ComponentListener fComponentListener;

    /**
     * Listener that brings this dialog to the front when the owner is
     * activated or gains focus.
     */
    private WindowFocusListener fWindowFocusListener;

    /**
     * A robot to take screenshots, Windows only.
     */
    private static Robot sRobot;

    public TransparentDialog(Dialog dialog)
    {
        // The parent is the owner's own parent frame, not the owner, so the owner only serves as
        // the watched window. The nearest Frame among the owner's ancestors is used.
        super(findParentFrame(dialog));
        setUndecorated(true);
        fDialogOwner = dialog;
        this.init();
        setTransparent(true);
    }
    
    public TransparentDialog(Frame frame)
    {
        super((Frame)frame.getParent());
        setUndecorated(true);
        fFrameOwner = frame;
        this.init();
        setTransparent(true);
    }

    private static Frame findParentFrame(Dialog dialog)
    {
        Container parent = dialog.getParent();
        while (parent != null && !(parent instanceof Frame))
        {
            parent = parent.getParent();
        }
        return (Frame)parent;
    }

    TransparentDialog(Dialog dialog, boolean alwaysOnTop)
    {
        // These constructors call the no-argument superclass constructor, so the dialog has no
        // parent window.
        this.setAlwaysOnTop(alwaysOnTop);
        setUndecorated(true);
        fDialogOwner = dialog;
        this.init();
        setTransparent(true);
    }
    
    TransparentDialog(Frame frame, boolean alwaysOnTop)
    {
        this.setAlwaysOnTop(alwaysOnTop);
        setUndecorated(true);
        fFrameOwner = frame;
        this.init();
        setTransparent(true);
    }

    Rectangle getOwnerBounds() 
    { 
        // Returns null when the owner is a Frame, even though a frame owner is set.
        if (fDialogOwner != null)
        {
            return fDialogOwner.getBounds();
        }
        return null;
    }

    /**
     * Set whether this TransparentDialog should use transparency or not.
     * Transparency is only enabled as per @see #isTransparencySupported().
     */
    void setTransparent(boolean transparent)
    {
        fTransparent = transparent;
        // A fully transparent background is set only on supported platforms; turning transparency
        // off does not reset the background.
        if (fTransparent && isTransparencySupported()) 
           setBackground(new Color(0.0f, 0.0f, 0.0f, 0.0f)); 
    }

    public boolean getTranparent() { return fTransparent; }

    /**
     * Whether transparency is supported in this platform for TransparentDialogs.
     */
    static boolean isTransparencySupported()
    {
        return PlatformInfo.isIntelMac() || PlatformInfo.isWindows();
    }
    
    public void show()
    {
        // On Windows the screen under the dialog is captured before it appears, so the panel can
        // paint that image and look see-through.
        if (PlatformInfo.isWindows() && fTransparent && (fContentPane != null))
        {
            if (getContentPane() == fContentPane)
            {
                fContentPane.takeSnapShot();
            }
        }
        super.show();
        // Painting right after showing makes sure the snapshot is drawn at once.
        paint(getGraphics());
    }

    public void toFront()
    {
        // A transparent dialog never takes focus; otherwise focusability follows
        // BalloonToolTip.isAlwaysFocusable().
        if (fTransparent)
        {
            setFocusableWindowState(false);
        }
        else
        {
            setFocusableWindowState(BalloonToolTip.isAlwaysFocusable());
        }
        super.toFront();
    }

    void init()
    {
        if (PlatformInfo.isWindows())
        {
            // If the Robot cannot be created, sRobot stays as it was and takeSnapShot() returns
            // without capturing when it is null.
            try { sRobot = new Robot(); }
            catch(AWTException ex) { }
            fContentPane = new TransparentPanel();
            setContentPane(fContentPane);
        }
        else if (PlatformInfo.isIntelMac())
        {
            getRootPane().putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);
        }
        // Any move or hide of the owner disposes this dialog, because a screen snapshot would no
        // longer match what lies underneath.
        fComponentListener = new ComponentAdapter()
        {
            void removeListenersAndDispose()
            {
                if (fDialogOwner != null)
                {
                    fDialogOwner.removeComponentListener(fComponentListener);
                }
                if (fFrameOwner != null)
                {
                    fFrameOwner.removeComponentListener(fComponentListener);
                }
                TransparentDialog.this.dispose();
            }
            
            public void componentHidden(ComponentEvent e) 
            {
                removeListenersAndDispose();
            }

            public void componentMoved(ComponentEvent e) 
            {
                removeListenersAndDispose();
            }
        };

        // Keeps the dialog above its owner whenever the owner is activated or gains focus.
        fWindowFocusListener = new WindowAdapter() 
        {
            public void windowActivated(WindowEvent e)
            {
                toFront();
            }

            public void windowGainedFocus(WindowEvent e)
            {
                toFront();
            }
        };

        // Only one owner field is set by the constructors, so only one owner is watched.
        if (fDialogOwner != null)
        {
            fDialogOwner.addComponentListener(fComponentListener);
            fDialogOwner.addWindowFocusListener(fWindowFocusListener);
        }
        else if (fFrameOwner != null)
        {
            fFrameOwner.addComponentListener(fComponentListener);
            fFrameOwner.addWindowFocusListener(fWindowFocusListener);
        }
    }

    /**
     * Detaches this TransparentDialog from its owner without disposing it.
     */
    void deParent()
    {
        cleanup();
    }

    public void dispose()
    {
        cleanup();
        super.dispose();
    }

    /**
     * Clean up listeners and the owner of this TransparentDialog.
     */
    void cleanup()
    {
        // Both owner fields are cleared, so a later dispose() after deParent() finds nothing to
        // remove.
        if (fDialogOwner != null)
        {
            fDialogOwner.removeComponentListener(fComponentListener);
            fDialogOwner.removeWindowFocusListener(fWindowFocusListener);
        }

        if (fFrameOwner != null)
        {
            fFrameOwner.removeComponentListener(fComponentListener);
            fFrameOwner.removeWindowFocusListener(fWindowFocusListener);
        }

        fComponentListener = null;
        fWindowFocusListener = null;
        fDialogOwner = null;
        fFrameOwner = null;
    }


    //
    //  Inner Classes
    //

    /**
     * TransparentPanels are MJPanels which provide custom painting to
     * TransparentDialogs
     */
    private class TransparentPanel extends MJPanel
    {
        private BufferedImage fImage;

        TransparentPanel()
        {
            super(new BorderLayout(5,5));

            setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        }
        
        /**
         * Overrides the basic paintComponent.
         * 
         * If the transparency flag is enabled, this component will paint a image
         * instead.
         */
        protected void paintComponent(Graphics g)
        {
            if (fTransparent)
            {
                // A null fImage, when no snapshot was taken, draws nothing.
                g.drawImage(fImage, getBounds().x, getBounds().y, null);
            }
            else
            {
                super.paintComponent(g);
            }
        }

        /**
         * Captures the screen area covered by this dialog.
         */
        private void takeSnapShot()
        {
            if (sRobot == null)
            {
                return;
            }
            Rectangle bounds = TransparentDialog.this.getBounds();
            // A dialog with zero or negative size is skipped because createScreenCapture does not
            // accept an empty rectangle.
            if (bounds.width <= 0 || bounds.height <= 0)
            {
                return;
            }
            Point point = new Point(bounds.x, bounds.y);
            fImage = sRobot.createScreenCapture(new Rectangle(point.x, point.y, bounds.width, bounds.height));
        }
    }
}
