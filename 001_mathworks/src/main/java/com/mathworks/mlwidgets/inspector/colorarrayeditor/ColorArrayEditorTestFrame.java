/*
 * Small test window holding a three-color list (red, green, blue) and one button that opens the
 * color array dialog on a copy of that list. The dialog is application-modal, so setVisible blocks
 * until it closes. Only an OK result with changed contents is copied back into the frame's list,
 * so Cancel or closing discards the edits made to the copy. No help action is passed, so the
 * dialog shows no Help button and binds no F1 key.
 */
package com.mathworks.mlwidgets.inspector.colorarrayeditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

final class ColorArrayEditorTestFrame extends JFrame {
    private final JPanel propPanel = new JPanel();
    private final JFrame parent;
    private final List<Color> dataModel = new ArrayList<Color>();

    private final Action showDlgAction = new AbstractAction() {
        {
            putValue(Action.NAME, "Color Array Dialog"); //$NON-NLS-1$
            putValue(Action.SHORT_DESCRIPTION, "Edit ColorOrder property"); //$NON-NLS-1$
            setEnabled(true);
        }

        public void actionPerformed(final ActionEvent e) {
            // A copy is edited because the dialog changes the list it is given in place, even
            // before OK.
            final List<Color> dataModelClone = new ArrayList<Color>(dataModel);
            final ColorArrayEditorDialog colorArrayEditorDialog = ColorArrayEditorDialog.newInstance(
                ColorArrayEditorTestFrame.this, "Edit ColorOrder property", Dialog.ModalityType.APPLICATION_MODAL, null, dataModelClone);
            colorArrayEditorDialog.setComponentOrientation(ColorArrayEditorTestFrame.this.getComponentOrientation());
            colorArrayEditorDialog.pack();
            colorArrayEditorDialog.setLocationRelativeTo(ColorArrayEditorTestFrame.this);
            colorArrayEditorDialog.setVisible(true);

            // List equality compares element by element in order, so a pure reordering counts as a
            // change.
            if (colorArrayEditorDialog.getResult() == JOptionPane.OK_OPTION && !dataModel.equals(dataModelClone)) {
                dataModel.clear();
                dataModel.addAll(dataModelClone);
            }
        }
    };

    ColorArrayEditorTestFrame(final JFrame parent) {
        super("Color Array Editor Test");

        this.parent = parent;

        dataModel.add(Color.RED);
        dataModel.add(Color.GREEN);
        dataModel.add(Color.BLUE);
        init();
    }


    private void init() {
        propPanel.setLayout(new BorderLayout());

        final JButton button = new JButton("Show Dialog");
        button.setAction(showDlgAction);
        propPanel.add(button);

        getContentPane().add(propPanel, BorderLayout.SOUTH);
    }
}
