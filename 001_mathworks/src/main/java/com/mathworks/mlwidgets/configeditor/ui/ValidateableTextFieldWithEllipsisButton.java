/*
 * Pairs a validated M-file path field with a choose button. The button opens the platform file
 * chooser at the path currently typed and writes an approved selection back into the field. Both
 * components are exposed through getters so the caller can place them in its own layout.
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

/**
 * Class combining a ValidateableAssociatedMFileText and a button with ellipsis text on it
 */
public class ValidateableTextFieldWithEllipsisButton {
   
    private ValidatableTextField fMFileName = new ValidatableTextField(
            new ValidateableAssociatedMFileText());
    private MJButton fMFileNameEllipsis = new MJButton(ConfigurationUtils.lookup("choose.button"));

    public ValidateableTextFieldWithEllipsisButton() {
        init();
    }

    private void init() {
        initNames();
        initToolTips();
        initListeners();
    }

    private void initNames() {
        fMFileName.setName("MFileNameField"); //$NON-NLS-1$
        fMFileNameEllipsis.setName("MFileNameEllipsisButton"); //$NON-NLS-1$
    }

    private void initToolTips() {
        fMFileNameEllipsis.setToolTipText(ConfigurationUtils.lookup("choose.button.tooltip")); //$NON-NLS-1$
    }

    private void initListeners() {
        fMFileNameEllipsis.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The chooser starts from whatever text is in the field, even when it is empty or
                // not valid.
                MJFileChooserPerPlatform chooser = ConfigurationUtils.getFileChooser(new File(fMFileName.getText()));
                // The button's root window becomes the chooser's parent, and the change listener
                // receives the outcome instead of a return value.
                chooser.showOpenDialog(SwingUtilities.getRoot(getMFileNameEllipsis()), getChangeListener());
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
            public void stateChanged(ChangeEvent event) {
                MJFileChooserPerPlatform source = (MJFileChooserPerPlatform) event.getSource();
                // state 0: the user approved a selection
                if (source.getState() == 0) {
                    final File selectedFile = source.getSelectedFile();
                    // The text is set later on the event dispatch thread, after the chooser's
                    // notification has finished. Setting it fires the field's validation on the
                    // chosen path.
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
