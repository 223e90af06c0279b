/*
 * Modal dialog that wraps a ProductFilterPanel with OK, Cancel and Help buttons. Construction lays
 * out the content, packs it and positions it relative to the parent. Instances come only from the
 * create methods, invoke or main, since the constructors are private. OK saves the panel's product
 * selection, while Cancel and closing the window reset the panel; both paths hide and then dispose
 * the dialog. While the dialog is displayable it is registered with the full-window registry.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJDialogParent;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.window.MJFullWindowRegistry;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;

public class ProductFilterWindow extends MJDialog {

    private ProductFilterPanel fProductFilterPanel;

    static {
        // Runs once, before any dialog of this class is built.
        MJUtilities.initJIDE();
    }

    /**
     * Standalone entry point. The parent Frame is not made visible; only its bounds are used to
     * place the dialog.
     */
    public static void main(String[] args) {
        // Call local method to create a new ProductFilterWindow and display it.
        invoke(new Frame());
    }

    private ProductFilterWindow(Frame aFrame) {
        super(aFrame, "", true);
        init(aFrame);
    }

    private ProductFilterWindow(Dialog aDialog) {
        super(aDialog, "", true);
        init(aDialog);
    }

    /**
     * @see java.awt.Component#addNotify()
     */
    public void addNotify() {
        super.addNotify();
        // Registration pairs with removal in removeNotify, so the registry holds the dialog only
        // while it is displayable.
        MJFullWindowRegistry.register(this);
    }

    /**
     * @see java.awt.Component#removeNotify()
     */
    public void removeNotify() {
        MJFullWindowRegistry.unregister(this);
        super.removeNotify();
    }

    private void init(Container parent) {
        setName("Product Filter Dialog");
        setTitle(HelpUtils.getLocalizedString("search.menu.filter_by_product"));

        fProductFilterPanel = new ProductFilterPanel();
        MJPanel dialogPanel = new MJPanel(new BorderLayout());
        dialogPanel.add(fProductFilterPanel, BorderLayout.CENTER);

        // Create the button panel
        MJPanel panel1 = new MJPanel(new FlowLayout(FlowLayout.CENTER));
        ButtonActionListener buttonListener = new ButtonActionListener();

        MJButton okButton = new MJButton(HelpUtils.getLocalizedString("filter.ok"));
        okButton.setName("OK");
        // The action command strings must match those checked in ButtonActionListener.
        okButton.setActionCommand("OK");
        okButton.addActionListener(buttonListener);
        panel1.add(okButton);
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);

        MJButton cancelButton = new MJButton(HelpUtils.getLocalizedString("filter.cancel"));
        cancelButton.setName("Cancel");
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(buttonListener);
        panel1.add(cancelButton);

        MJButton helpButton = new MJButton(HelpUtils.getLocalizedString("filter.help"));
        helpButton.setName("Help");
        helpButton.setActionCommand("Help");
        helpButton.addActionListener(buttonListener);
        panel1.add(helpButton);

        // Create the dialog panel
        MJPanel panel3 = new MJPanel(new BorderLayout(5, 5));
        panel3.add(dialogPanel, BorderLayout.CENTER);
        panel3.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        // Add the panels to our frame
        getContentPane().add(panel3, BorderLayout.CENTER);
        getContentPane().add(panel1, BorderLayout.SOUTH);

        pack();

        // center the dialog horizontally on its parent, a third of the way down
        Rectangle parentBounds = parent.getBounds();
        // Example: a parent at x 100 with width 800 and a 300-wide dialog gives x = 100 + 400 -
        // 150 = 350. A parent at y 0 with height 300 and a 400-high dialog gives y = 0 + 100 - 200
        // = -100, which is clamped to 0.
        parentBounds.x = Math.max(0, (parentBounds.x + (parentBounds.width / 2)) - (getPreferredSize().width / 2));
        parentBounds.y = Math.max(0, (parentBounds.y + (parentBounds.height / 3)) - (getPreferredSize().height / 2));
        // Width and height reuse the preferred size, so the parent's bounds only supply the
        // position.
        setBounds(parentBounds.x, parentBounds.y, getPreferredSize().width, getPreferredSize().height);

        // Add listener so we can dispose if it's closed any other way
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing through the window frame counts as Cancel.
                closeWindow(false);
            }
        });

        setModal(true);
    }

    public static ProductFilterWindow create() {
        // Uses an MJDialogParent as the owner frame, and its bounds position the dialog.
        return new ProductFilterWindow(new MJDialogParent());
    }

    public static ProductFilterWindow create(Dialog parent) {
        return new ProductFilterWindow(parent);
    }

    public void setEnableNonRefPages(boolean enable) {
        fProductFilterPanel.setEnableNonRefPages(enable);
    }

    private class ButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("OK")) {
                closeWindow(true);
            } else if (e.getActionCommand().equals("Cancel")) {
                closeWindow(false);
            } else if (e.getActionCommand().equals("Help")) {
                // Opens the product filter topic from the matlab_env map file, with this dialog as
                // the parent of the help display.
                MLHelpServices.cshDisplayTopic(ProductFilterWindow.this,
                                               MLHelpServices.getMapfileName("matlab", "matlab_env"),
                                               "matlab_env_product_filter");
            }
        }
    }

    private void closeWindow(boolean saveSelections) {
        // The dialog is hidden first, then the panel is saved or reset. dispose then releases the
        // dialog, which also triggers removeNotify and so unregistration.
        setVisible(false);
        if (saveSelections) {
            fProductFilterPanel.saveSelectedProducts();
        } else {
            fProductFilterPanel.resetSelectedProducts();
        }
        dispose();
    }

    /**
     * Shows a modal <code>ProductFilterWindow</code> positioned over <code>aFrame</code>.
     * @param aFrame the parent frame
     */
    static void invoke(Frame aFrame) {
        // Because the dialog is modal, setVisible blocks the caller until OK, Cancel or a window
        // close.
        new ProductFilterWindow(aFrame).setVisible(true);
    }
}
