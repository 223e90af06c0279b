/*
 * Puts the current-directory controls into a toolbar: it builds a CwdComponentSet and adds its
 * history combo, optionally wrapped with a leading text label, then the browse and up-one buttons.
 * When the labeled panel is too narrow, the label gives up its width to the combo.
 */
package com.mathworks.mlwidgets.cwd;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.JComboBox;

public class CwdDisplayPanel extends MJToolBar
{
    CwdComponentSet fComponentSet;
    // Strings
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.cwd.resources.RES_Cwd");

    public CwdDisplayPanel(boolean includeLabel)
    {
        setName(sRes.getString("CurrentDirectoryTitle"));
        
        setInsideToolbarBorder();    
        setMorePopupEnabled(false);

        // Each panel gets its own component set, but all sets share one static history model.
        fComponentSet = new CwdComponentSet();

        JComboBox directoryCombo = fComponentSet.getDirectoryCombo();
        if (includeLabel) {
            add(new LabeledComboBox(directoryCombo));
        } else {
            add(directoryCombo); 
        }
        add(fComponentSet.getBrowseButton());
        add(fComponentSet.getUpOneButton());
    }
    
    private class LabeledComboBox extends MJPanel {
        private MJLabel fLabel;
        private JComboBox fCombo;
        
        public LabeledComboBox(JComboBox combo) {
            fCombo = combo;
            setLayout(new BorderLayout());
            fLabel = new MJLabel(sRes.getString("CurrentDirectoryLabel") + " ");
            fLabel.setName("Current Directory Label");
            fLabel.setLabelForWithoutGrabbingFocus(fCombo.getEditor().getEditorComponent());

            add(fLabel, BorderLayout.WEST);
            add(fCombo, BorderLayout.CENTER);
        }
        
        /**
         * Keeps the toolbar from stretching the labeled combo beyond its preferred width.
         */
        public Dimension getMaximumSize() {
            return this.getPreferredSize();
        }
        
        public void doLayout() {
            super.doLayout();
            // Runs after the BorderLayout pass, so the label width is the laid-out one. For
            // example, width 200 against combo 180 plus label 40 moves the combo to the label's x,
            // widens it to cover the label's 40 pixels, and shrinks the label to zero.
            if (this.getSize().width < (fCombo.getPreferredSize().width + fLabel.getWidth())) {
                // If the combo would be too narrow hide the label
                Rectangle newComboBounds = fCombo.getBounds();
                newComboBounds.x = fLabel.getX();
                newComboBounds.width = newComboBounds.width + fLabel.getWidth();
                fCombo.setBounds(newComboBounds);
                fLabel.setSize(0,0);
            }
        }
    }
}
