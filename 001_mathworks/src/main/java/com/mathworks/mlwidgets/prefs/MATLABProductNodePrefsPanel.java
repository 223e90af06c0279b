package com.mathworks.mlwidgets.prefs;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.prefs.PrefsEditorPanel;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The <code>MATLABProductNodePrefsPanel</code> is a single-component place holder
 * component providing the content view for the "MATLAB" product node.
 * 
 */
@SuppressWarnings("serial")
public class MATLABProductNodePrefsPanel extends MJPanel implements PrefsEditorPanelV1 {

    /**
     * Holds the label text; a missing key throws when the panel is built.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    /**
     * Construct a new <code>MATLABProductNodePrefsPanel</code>.
     * @param preferredSize not used
     */
    public MATLABProductNodePrefsPanel(Dimension preferredSize) {
        final JLabel productNodeLabel = new JLabel();
        productNodeLabel.setText(BUNDLE.getString("matlab.product.node.text"));

        setLayout(new FlowLayout(FlowLayout.LEFT));
        
        add(productNodeLabel);
    }

    /**
     * Implementation of {@link PrefsEditorPanel#commitChanges(PrefsNode)}
     */
    public void commitChanges(PrefsNode aNode) {
    }

    /**
     * Implementation of {@link PrefsEditorPanel#cancelChanges(PrefsNode)}
     */
    public void cancelChanges(PrefsNode node) {
    }

    /**
     * Implementation of {@link PrefsEditorPanel#validateChanges(PrefsNode)}
     */
    public boolean validateChanges(PrefsNode node) {
        // Always valid, so this node never blocks committing other nodes.
        return true;
    }

    /**
     * Implementation of {@link PrefsEditorPanel#canDetectPendingEdits(PrefsNode)}
     */
    public boolean canDetectPendingEdits(PrefsNode node) {
        // Reports that pending edits can't be detected; hasPendingEdits returns false anyway.
        return false;
    }

    /**
     * Implementation of {@link PrefsEditorPanel#hasPendingEdits(PrefsNode)}
     */
    public boolean hasPendingEdits(PrefsNode node) {
        return false;
    }

    /**
     * Implementation of {@link PrefsEditorPanel#getComponent(PrefsNode)}
     */
    public JComponent getComponent(PrefsNode node) {
        // The same component is returned for every node.
        return this;
    }

    /**
     * Implementation of {@link PrefsEditorPanel#getHelp()}
     */
    public PrefsHelp getHelp() {
        // No help target exists for this node.
        return null;
    }

    /**
     * Implementation of {@link PrefsEditorPanel#doHelp()}
     */
    public void doHelp() {
    }

    /**
     * Implementation of {@link PrefsEditorPanel#dispose()}
     */
    public void dispose() {
    }
}
