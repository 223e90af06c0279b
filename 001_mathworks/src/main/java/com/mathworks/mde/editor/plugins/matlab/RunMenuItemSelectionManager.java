package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.mwswing.MJPanel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class RunMenuItemSelectionManager {
    
    /**
     * -1 means nothing is selected; otherwise the value is the index of a child component of the
     * panel.
     */
    private int fSelectedIndex = -1;
    private final MJPanel fSelectionManagerPanel;

    public RunMenuItemSelectionManager(final MJPanel panel) {
        fSelectionManagerPanel = panel;
        fSelectionManagerPanel.getActionMap().put("down", new AbstractAction("down") {
            public void actionPerformed(ActionEvent e) {
                adjustSelectedPosition(fSelectionManagerPanel, SelectionDirection.DOWN);
                RunMenuUtils.adjustPaintedSelection(fSelectionManagerPanel, fSelectedIndex);
            }
        });
        fSelectionManagerPanel.getActionMap().put("up", new AbstractAction("up") {
            public void actionPerformed(ActionEvent e) {
                adjustSelectedPosition(fSelectionManagerPanel, SelectionDirection.UP);
                RunMenuUtils.adjustPaintedSelection(fSelectionManagerPanel, fSelectedIndex);
            }
        });        
        fSelectionManagerPanel.getActionMap().put("enter", new AbstractAction("enter") {
            public void actionPerformed(ActionEvent e) {
                // Enter is forwarded as a synthetic KEY_PRESSED to the selected child's focusable
                // component; that child must implement SelectableMenuItem.
                if (fSelectedIndex >= 0) {
                    JComponent itemToDispatchTo = ((SelectableMenuItem) fSelectionManagerPanel.getComponent(fSelectedIndex)).getFocusableComponent();
                    itemToDispatchTo.dispatchEvent(new KeyEvent(itemToDispatchTo, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
                }
            }
        });
        // Bindings apply only while the panel itself has focus.
        InputMap im = fSelectionManagerPanel.getInputMap(JComponent.WHEN_FOCUSED);
        im.put(KeyStroke.getKeyStroke("UP"), "up");
        im.put(KeyStroke.getKeyStroke("DOWN"), "down");
        im.put(KeyStroke.getKeyStroke("ENTER"), "enter");
    }
    
    /**
     * An interface expected to be satisfied by any component added to the panel
     */ 
    public interface SelectableMenuItem {
        /**
         * @return a component that will be receiving the user input. 
         */
        public JComponent getFocusableComponent();
    }
    
    /**
     * @return the selected index associated with the panel
     */
    public int getSelectedIndex() {
        return fSelectedIndex;
    }
    
    /**
     * 
     * @param selectedIndex the index to be adjusted.
     * It can be a positive indicating a new selection or -1 
     */
    void setSelectedPosition(int selectedIndex) {
        fSelectedIndex = selectedIndex;
    }

    /**
     * Called in response to a key press; moves the selection and wraps around at the ends.
     */
    private void adjustSelectedPosition(MJPanel panelContainer, SelectionDirection direction) {
        if (SelectionDirection.DOWN == direction) {
            // Wraps around in both directions: with 3 items, DOWN from 2 gives 0, and UP from 0 or
            // from -1 gives 2. On an empty panel the index ends at -1.
            fSelectedIndex++;
        } else if (SelectionDirection.UP == direction) {
            fSelectedIndex--;
        }
        
        if (fSelectedIndex >= panelContainer.getComponentCount()) {
            fSelectedIndex = 0;
        } else if (fSelectedIndex < 0) {
         // if nothing is selected or we are at zero
            fSelectedIndex = fSelectionManagerPanel.getComponentCount() - 1;
        }
    }

    private enum SelectionDirection {
        UP, DOWN
    }

}
