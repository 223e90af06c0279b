/*
 * A gripper that tears off its TearOffAble owner and shows its own tooltip popup. Pressing or
 * dragging calls makeFloating once per gesture, guarded by fDragInProgress; release calls
 * floatingComplete and resets the guard. Moving the pointer shows a label popup near it, which
 * mouseExited hides. The two flags are shared by the motion listener and the button listener.
 */
package com.mathworks.mlwidgets.actionbrowser;

import com.jidesoft.swing.Gripper;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MPopup;

import java.awt.Color;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

/**
 * Gripper that starts a tear-off of its <CODE>TearOffAble</CODE> parent when
 * pressed or dragged, and shows its own tooltip.
 */
public class DragableGripper extends Gripper {

    /**
     * Reused only while showing; after it is hidden, the next move creates a new popup.
     */
    private MPopup fTipPopup = null;
    private boolean fIsGripTooltipShowing = false;
    /**
     * True from the first press or drag until release, so one gesture tears off only once.
     */
    private boolean fDragInProgress = false;

    public DragableGripper(final TearOffAble pTearOffAble, final String pTipText) {
        super();
        this.setOrientation(1);
        setRolloverEnabled(true);

        // dragging tears off; moving shows the gripper tooltip
        this.addMouseMotionListener(new MouseMotionAdapter() {
            // Pointer has been dragged. Tear off tip.
            public void mouseDragged(MouseEvent me) {
                // Normally the press has already set the flag, so this branch runs only when no
                // press was seen first.
                if (!fDragInProgress) {
                    pTearOffAble.makeFloating();
                    fDragInProgress = true;
                }
            }

            // Custom Gripper Tooltip.
            public void mouseMoved(final MouseEvent e) {
                // A popup is only created when none is showing, so moving within the gripper does
                // not stack popups.
                if (fTipPopup == null || fIsGripTooltipShowing == false) {
                    final MJLabel lbl = new MJLabel(pTipText);
                    lbl.setOpaque(true);
                    lbl.setBorder(BorderFactory.createLineBorder(Color.black));
                    lbl.setBackground(SystemColor.info);
                    final Point p = e.getPoint();
                    SwingUtilities.convertPointToScreen(p, DragableGripper.this);
                    // The pointer point is converted to screen coordinates and offset by 10 pixels
                    // right and down, so the tip does not cover the cursor.
                    fTipPopup = MPopup.getPopup(DragableGripper.this, lbl, p.x + 10, p.y + 10);
                    fTipPopup.show();
                    fIsGripTooltipShowing = true;
                }
            }
        });

        addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent me) {
                // floatingComplete runs only after a tear-off actually began; the flag is cleared
                // in either case.
                if (fDragInProgress) {
                    pTearOffAble.floatingComplete();
                }
                fDragInProgress = false;
            }

            // Hide the gripper tooltip.
            public void mouseExited(MouseEvent me) {

                if (fTipPopup != null && fIsGripTooltipShowing == true) {
                    fTipPopup.hide();
                    fIsGripTooltipShowing = false;
                }
            }

            public void mousePressed(MouseEvent me) {
                // The press alone starts the tear-off, before any drag.
                if (!fDragInProgress) {
                    pTearOffAble.makeFloating();
                    fDragInProgress = true;
                }
            }
        });
    }
}
