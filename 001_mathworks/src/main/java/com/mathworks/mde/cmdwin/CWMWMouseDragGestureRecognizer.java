/*
 * Provides a mouse drag gesture recognizer for the Command Window text area, along with the
 * hit-testing and text-boundary methods it supplies. isClickInSelection decides whether a mouse
 * point lies inside the current selection. It compares line numbers first and checks x coordinates
 * only on the selection's first and last lines. The select-word and select-line methods look up
 * editor kit actions by name and fire them at the component. The offset helpers map a point or
 * offset to word and row boundaries; each logs any failure and falls back to the offset it was
 * given.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mwswing.datatransfer.MWMouseDragGestureRecognizer;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Point;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Action;
import javax.swing.JTextArea;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class CWMWMouseDragGestureRecognizer extends MWMouseDragGestureRecognizer {

    CWMWMouseDragGestureRecognizer(DragSource ds,
                                          Component c,
                                          int act,
                                          DragGestureListener dgl, 
                                          MouseListener ml,
                                          MouseMotionListener mml) {
        super(ds, c, act, dgl, ml, mml);
    }

    /**
     * The event's component is cast to JTextArea, so it must be one. An empty selection, a point
     * on a line outside the selection, or a BadLocationException all give false.
     */
    public boolean isClickInSelection(MouseEvent evt) {
        JTextArea jTextArea = (JTextArea)evt.getComponent();

        int selStart = jTextArea.getSelectionStart();
        int selEnd = jTextArea.getSelectionEnd();

        if (selStart == selEnd)
            return false;
            
        Point pt = evt.getPoint();

        // viewToModel returns the offset nearest the point, so a point past a line's end maps onto
        // that line; x checks below handle that.
        int lastOffset = jTextArea.viewToModel(pt);
        
        try {
            int lastLine = jTextArea.getLineOfOffset(lastOffset);
            int selStartLine = jTextArea.getLineOfOffset(selStart);
            int selEndLine = jTextArea.getLineOfOffset(selEnd);
        
            // greater than first line and less than the last line - 
            // I am in the click
            if (lastLine == selStartLine)   {  // on the first line
                // need to know where on the line
                // convert coords of selStart to compare with point
                if (jTextArea.modelToView(selStart).x > pt.getX()) 
                    return false;
                else { // check the end if we are on a single line
                    // Example: a single-line selection spanning x=40 to x=120. A point on that
                    // line at x=80 gives true, x=30 fails the selStart check and x=130 fails this
                    // check.
                    if ((selStartLine == selEndLine) &&
                         (jTextArea.modelToView(selEnd).x < pt.getX()))
                        return false;
                    else return true;
                }
            } else { 
                if (lastLine < selStartLine) 
                    return false;  // at or before the line start not in 2nd line yet
                else {
                    // Lines strictly between the first and last selected lines count as inside
                    // whatever the x position.
                    if (lastLine < selEndLine) 
                        return true;     // before the last line
                    else {// this is the last line can be before or after endline
                        if (lastLine == selEndLine) {
                            // On the last line of a multi-line selection, only points up to the x
                            // of selEnd count as inside.
                            if (pt.getX() > jTextArea.modelToView(selEnd).x)
                                return false;  // after the last char in the line
                            else return true;
                        } else 
                            return false; // after the end of the last line
                    }
                }
            }
        } 
        catch (javax.swing.text.BadLocationException e) {
        }
        // Reached only after a BadLocationException from the offset and view conversions.
        return false;
    }



    /**
     * Fires selectWordAction only on a click count of exactly 2 when PlatformInfo.getVersion() is
     * 1 to 5. Versions 0 and 6 or above do nothing but still return true. False comes only from a
     * thrown exception.
     */
    public boolean doSelectWordAction(MouseEvent evt) {
        try { 
        // only select the word on a double click for platform versions 1 through 5
            if ((PlatformInfo.getVersion() == 0) || (PlatformInfo.getVersion() >= 6)) {
            } else {
            if (evt.getClickCount() == 2) {
                Action wordAction = CmdWinEditorKit.getActionByName(DefaultEditorKit.selectWordAction);
                wordAction.actionPerformed(new ActionEvent(getComponent(), 
                                                           ActionEvent.ACTION_FIRST, 
                                                           null, 
                                                           evt.getWhen(), 
                                                           evt.getModifiers()));
                }
            }
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Builds an ActionEvent carrying the mouse event's time and modifiers. Returns false only if
     * looking up or running the action throws.
     */
    public boolean doSelectLineAction(MouseEvent evt) {
        try {
            Action lineAction = CmdWinEditorKit.getActionByName(DefaultEditorKit.selectLineAction);
            lineAction.actionPerformed(new ActionEvent(getComponent(), 
                                                           ActionEvent.ACTION_FIRST, 
                                                           null, 
                                                           evt.getWhen(), 
                                                           evt.getModifiers()));
        }
        catch (Exception e) {
            return false;
        }
       return true;
    }


    /**
     * Maps through the singleton view, not through the event's own component.
     */
    public int getOffsetFromEvent(MouseEvent e) {
        return XCmdWndView.getInstance().viewToModel(e.getPoint());
    }  

    /**
     * Any exception, including a failed cast to JTextComponent, is logged and the input offset is
     * returned unchanged; the three sibling helpers do the same.
     */
    public int getWordStart(Object component, int offset) {
        try {
            return javax.swing.text.Utilities.getWordStart((JTextComponent)component, offset);
        }
        catch (Exception e) { Log.logException(e);}
       return  offset;
    }

    public int getWordEnd(Object component, int offset) {
        try {
            return javax.swing.text.Utilities.getWordEnd((JTextComponent)component, offset);
        }
        catch (Exception e) { Log.logException(e); }
        return offset;
    }


    public int getLineStart(Object component, int offset) {
       try { 
           return javax.swing.text.Utilities.getRowStart((JTextComponent)component, offset);
        }
        catch (Exception e) { Log.logException(e);}
       return  offset;
    }

    public int getLineEnd(Object component, int offset) {
        try {
            JTextComponent componentWithText = (JTextComponent) component;
            // include the following character when the row is not at the document end
            int rowEnd = javax.swing.text.Utilities.getRowEnd(componentWithText, offset);
            // Example: document length 10 and a row ending at 4 give 5; a row ending at 10 gives
            // 10.
            return componentWithText.getDocument().getLength() > rowEnd ? rowEnd + 1 : rowEnd;
        }
        catch (Exception e) { Log.logException(e); }
        return offset;
    }
}
