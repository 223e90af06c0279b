/*
 * Pairs a text field, validated as a file path, with a choose button. Clicking the button opens
 * the platform file chooser at the field's current path. Approving a file writes its path back
 * into the field on the event thread, where the validator checks it.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.validation.ValidatableTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ValidateableTextFieldWithEllipsisButton {
    private ValidatableTextField fMFileName;
    private MJButton fMFileNameEllipsis;

    public ValidateableTextFieldWithEllipsisButton() {
        // The field validates its text through ValidateableAssociatedMFileText, so blank text or
        // an invalid file path reads as invalid.
        fMFileName = new ValidatableTextField(new ValidateableAssociatedMFileText());
        fMFileNameEllipsis = new MJButton(ConfigurationUtils.lookup("choose.button"));
        init();
    }

    private void init() {
        initNames();
        initToolTips();
        initListeners();
    }

    private void initNames() {
        fMFileName.setName("MFileNameField");
        fMFileNameEllipsis.setName("MFileNameEllipsisButton");
    }

    private void initToolTips() {
        fMFileNameEllipsis.setToolTipText(ConfigurationUtils.lookup("choose.button.tooltip"));
    }

    private void initListeners() {
        fMFileNameEllipsis.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser starts from whatever path is currently typed in the field.
                MJFileChooserPerPlatform fileChooser = ConfigurationUtils.getFileChooser(new File(fMFileName.getText()));
                // Opens relative to the top-level window holding the button; the result arrives
                // through the change listener rather than as a return value.
                fileChooser.showOpenDialog(SwingUtilities.getRoot(getMFileNameEllipsis()), getChangeListener());
            }
        });
    }

    public ValidatableTextField getMFileName() {
        return fMFileName;
    }

    public MJButton getMFileNameEllipsis() {
        return fMFileNameEllipsis;
    }

    private ChangeListener getChangeListener() {
        return new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // The event source is the chooser itself, so its state and selection are read from
                // it.
                MJFileChooserPerPlatform chooser = (MJFileChooserPerPlatform) e.getSource();
                // state 0: the user approved a file
                if (chooser.getState() == 0) {
                    final File selectedFile = chooser.getSelectedFile();
                    // The field update is queued on the event dispatch thread instead of running
                    // inside the chooser's callback.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            fMFileName.setText(selectedFile.getPath());
                        }
                    });
                }
            }
        };
    }
}
