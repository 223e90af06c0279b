/*
 * A vertical gripper that tears its parent off. The first press or drag of a gesture calls
 * parent.makeFloating, and the following release calls floatingComplete; fDragInProgress ensures
 * each happens once per gesture. Hovering shows a bordered hint popup 10 pixels below and right of
 * the pointer, hidden when the pointer leaves.
 */
package com.mathworks.mlwidgets.actionbrowser;

import com.jidesoft.swing.Gripper;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MPopup;

import java.awt.Color;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class DragableGripper extends Gripper
{
  private MPopup fTipPopup = null;
  /**
   * Tracks whether the hint is on screen, so that mouse moves do not open a second popup.
   */
  private boolean fIsGripTooltipShowing = false;
  /**
   * Set by the first press or drag and cleared on every release.
   */
  private boolean fDragInProgress = false;
  public DragableGripper(final TearOffAble parent, final String toolTipText)
  {
    super();
    setOrientation(SwingConstants.VERTICAL);
    setRolloverEnabled(true);
    addMouseMotionListener(new MouseMotionAdapter() {
                             public void mouseDragged(MouseEvent e) {
                               if (!fDragInProgress) {
                                 parent.makeFloating();
                                 fDragInProgress = true;   
                               }		
                             }
                             public void mouseMoved(MouseEvent e)
                             {
                               // Don't show the tooltip when the dialog is not
                               // activated.
                               if ((parent instanceof MJDialog) && !((MJDialog)parent).isActive()) {
                                 return;
                               }							
                               if(fTipPopup == null || fIsGripTooltipShowing == false){
                                 // A new label and popup are built each time the hint is shown
                                 // again.
                                 MJLabel lbl = new MJLabel(toolTipText);
                                 lbl.setOpaque(true);
                                 lbl.setBorder(BorderFactory.createLineBorder(Color.black));
                                 lbl.setBackground(SystemColor.info);

                                 Point p = e.getPoint();
                                 // Converted to screen coordinates for placing the popup.
                                 SwingUtilities.convertPointToScreen(p,DragableGripper.this);

                                 fTipPopup = MPopup.getPopup(DragableGripper.this, lbl, p.x + 10,  p.y+ 10);
                                 fTipPopup.show();
                                 fIsGripTooltipShowing = true;
                               }
                             }
  
                           });
    addMouseListener(new MouseAdapter() {
                       public void mouseReleased(MouseEvent mouse)
                       {
                         // Only a gesture that actually started floating reports completion.
                         if (fDragInProgress) {
                           parent.floatingComplete();   
                         }
                         fDragInProgress = false;
                       }
      
                       public void mouseExited(MouseEvent mouse)
                       {
                         if(fTipPopup != null && fIsGripTooltipShowing)
                         {
                           fTipPopup.hide();
                           fIsGripTooltipShowing = false;
                         }
                       }
                       // A press alone tears the panel off, so a click without movement also makes
                       // it float.
                       public void mousePressed(MouseEvent e) 
                       {
                         if (!fDragInProgress) {
                           parent.makeFloating();
                           fDragInProgress = true;   
                         }
                       }
                     });
  }
}
