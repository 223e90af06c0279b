/*
 * Builds "..." buttons that open a file chooser or a folder chooser when pressed and hand the
 * chosen path back to the caller. The starting location comes from a supplier or from a text
 * field, and the result goes to a consumer or is written into that text field. Every factory
 * routes through createCustomButton, which wraps the click logic in an action labelled "..." for
 * the private constructor. The size overrides keep the button narrow while it shows the ellipsis,
 * using the measured width of that text.
 */
package com.mathworks.mlwidgets.dialog;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Ellipsis "..." button for displaying a file and/or folder chooser upon button activation.
 */
public class BrowseButton extends MJButton {

    /**
     * The input supplier is run on every click, so the chooser always opens at the caller's
     * current value rather than one captured when the button was created.
     */
    public static BrowseButton createFileBrowseButton(final Window argWindow,
                                                      final boolean argSaveDialog,
                                                      final ReturnRunnable<File> argInput,
                                                      final ParameterRunnable<File> argOutput,
                                                      final FileFilter argDefaultFilter,
                                                      final FileFilter... argFilters) {
        return createCustomButton(new ActionListener() {
            public void actionPerformed(ActionEvent argActionEvent) {
                MJFileChooser fileChooser = new MJFileChooser();
                fileChooser.setFileFilter(argDefaultFilter);
                for (FileFilter myFileFilter : argFilters) {
                    fileChooser.addChoosableFileFilter(myFileFilter);
                }

                File argInputFile = argInput.run();
                File curDir = argInputFile.getParentFile();
                // Fall back one level up if the parent folder does not exist
                if ((curDir != null) && (!curDir.exists())) {
                    // Only one extra level is tried, and the grandparent's existence is not
                    // checked. For example, for /a/b/c.txt with /a/b missing, the chooser opens at
                    // /a.
                    curDir = curDir.getParentFile();
                }
                // The parent is null for a bare name such as "x.txt", so the chooser keeps its own
                // default directory.
                if (curDir != null) {
                    fileChooser.setCurrentDirectory(curDir);
                }
                fileChooser.setSelectedFile(argInputFile);
                int option;
                if (argSaveDialog) {
                    option = fileChooser.showSaveDialog(argWindow);
                } else {
                    option = fileChooser.showOpenDialog(argWindow);
                }

                // The output receives the chooser's selected file whenever the dialog returns
                // something other than cancel.
                if (option != JFileChooser.CANCEL_OPTION) {
                    argOutput.run(fileChooser.getSelectedFile());
                }
            }
        });
    }

    public static BrowseButton createFileBrowseButton(final MJTextField argTextField,
                                                      final boolean argSaveDialog,
                                                      final FileFilter argDefaultFilter,
                                                      final FileFilter... argFilters) {
        return createCustomButton(new ActionListener() {
            public void actionPerformed(ActionEvent argActionEvent) {
                MJFileChooser fileChooser = new MJFileChooser();
                fileChooser.setFileFilter(argDefaultFilter);
                for (FileFilter myFileFilter : argFilters) {
                    fileChooser.addChoosableFileFilter(myFileFilter);
                }

                // The field's text is read on each click. Empty text gives a File with no parent,
                // so the directory is left unset and only the selection is applied.
                File argInputFile = new File(argTextField.getText());
                File curDir = argInputFile.getParentFile();
                // Fall back one level up if the parent folder does not exist
                if ((curDir != null) && (!curDir.exists())) {
                    curDir = curDir.getParentFile();
                }
                if (curDir != null) {
                    fileChooser.setCurrentDirectory(curDir);
                }
                fileChooser.setSelectedFile(argInputFile);
                int option;
                // The owner window is looked up at click time from the field's current ancestry.
                // It is null if the field is not inside a window.
                Window argWindow = SwingUtilities.windowForComponent(argTextField);
                if (argSaveDialog) {
                    option = fileChooser.showSaveDialog(argWindow);
                } else {
                    option = fileChooser.showOpenDialog(argWindow);
                }

                if (option != JFileChooser.CANCEL_OPTION) {
                    // The absolute path is written back, so a relative entry in the field is
                    // replaced by its full form.
                    argTextField.setText(fileChooser.getSelectedFile().getAbsolutePath());
                }
            }
        });
    }

    /**
     * @return <code>BrowseButton</code> that pops up a {@link MJFolderChooser#browseForFolder}
     * dialog with a {@link FileDialogState} being managed locally (within the button.)
     */
    public static BrowseButton createFolderBrowseButton(MJTextField textField, String prompt) {
        // A fresh state has no explicit folder, so its default is MATLAB's current working
        // directory, evaluated each time the button is clicked.
        return createFolderBrowseButton(textField, prompt, new FileDialogState());
    }

    public static BrowseButton createFolderBrowseButton(final Window argWindow, final String argPrompt,
                                                        final ReturnRunnable<File> argInput,
                                                        final ParameterRunnable<File> argOutput) {
        return createCustomButton(new ActionListener() {
            public void actionPerformed(ActionEvent argActionEvent) {
                File argInputFile = argInput.run();
                // The chooser reports its result through the listener's action command. Commands
                // that are null or shorter than two characters are ignored and produce no output.
                MJFolderChooser.browseForFolder( argWindow, argPrompt, new ActionListener() {
                    public void actionPerformed( ActionEvent ev ) {
                        final String command = ev.getActionCommand();
                        if (command != null && command.length() > 1) {
                            argOutput.run(new File(command));
                        }
                    }
                }, argInputFile);
            }
        });
    }


    /**
     * @return <code>BrowseButton</code> that pops up a {@link MJFolderChooser#browseForFolder}
     * dialog backed by the supplied {@link FileDialogState}.
     */
    public static BrowseButton createFolderBrowseButton(final MJTextField argTextField,
                                                        final String argPrompt,
                                                        final FileDialogState argFileDialogState) {
        return createCustomButton(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                File fileName = new File(argTextField.getText());
                File folder = null;
                // An existing directory is used as is. For example, "/data/run1" opens there,
                // while "/data/run1/x.m" or a missing "/data/run1" falls back to its parent.
                if (fileName.exists() && fileName.isDirectory()) {
                    folder = fileName;
                } else {
                    // Either the argTextField does not have a valid folder name, or 
                    // it has a non-existing folder name. Pick the parent folder as folder
                    folder = fileName.getParentFile();
                }
                // Only the immediate parent is tried. If it is absent or missing, the dialog
                // state's default folder is used instead.
                if (folder == null || !folder.exists()) {
                    // Both the argTextField and its parent are invalid. Use the default folder.
                    folder = argFileDialogState.getDefaultFolder();
                }

                MJFolderChooser.browseForFolder(SwingUtilities.windowForComponent(argTextField),
                    argPrompt, new ActionListener() {
                        public void actionPerformed(ActionEvent ev) {
                            final String command = ev.getActionCommand();
                            if (command != null && command.length() > 1) {
                                // The command text is stored verbatim, unlike the file variant,
                                // which writes an absolute path.
                                argTextField.setText(command);
                            }
                        }
    }, folder);
            }
        });
    }

    /**
     * The action is used as given, but the constructor still replaces its label with "...", so the
     * ellipsis sizing applies.
     */
    public static BrowseButton createCustomButton(Action action) {
        return new BrowseButton(action);
    }

    //
    // Wraps the listener in an action labelled "..." for the button.
    //
    public static BrowseButton createCustomButton(final ActionListener argActionListener) {
        // The anonymous action only forwards the event, so the listener sees the button's original
        // ActionEvent.
        return new BrowseButton(new AbstractAction("...") {
            public void actionPerformed(ActionEvent e) {
                argActionListener.actionPerformed(e);
            }
        });
    }

    private BrowseButton(final Action argAction) {
        super(argAction);
        // The label is set after super(argAction) because the superclass takes its text from the
        // action's name. This forces "..." whatever the action is called.
        setText("...");
    }

    /**
     * Override inherited method to preserve the look and feel of the button.
     * <p/>
     */
    @Override
    public Dimension getPreferredSize() {
        // The width comes from the measured text and the height from the look and feel. For
        // example, if "..." measures 12 px, the preferred size is 24 px wide with the superclass
        // height.
        if (getText().equals("...")) {
            return getEllipsisSize(this, super.getPreferredSize());
        } else {
            return super.getPreferredSize();
        }
    }

    /**
     * Override inherited method to preserve the look and feel of the button.
     * <p/>
     */
    @Override
    public Dimension getMinimumSize() {
        if (getText().equals("...")) {
            // Minimum and maximum both equal the preferred size, so layouts neither shrink nor
            // stretch the ellipsis button.
            return getPreferredSize();
        } else {
            return super.getMinimumSize();
        }
    }

    /**
     * Override inherited method to preserve the look and feel of the button.
     * <p/>
     */
    @Override
    public Dimension getMaximumSize() {
        if (getText().equals("...")) {
            return getPreferredSize();
        } else {
            return super.getMaximumSize();
        }
    }

    // Calculates button size for "..."
    private static Dimension getEllipsisSize(JComponent uiComponent, Dimension compSize) {
        String buttonText = "...";
        // getGraphics returns null until the component is displayable. The check below then falls
        // back to the size the superclass computed.
        Graphics2D g = (Graphics2D) uiComponent.getGraphics();

        if (g == null) {
            // If in off-screen rendering mode (createImage) graphics may not be valid
            return compSize;
        }

        Font currentFont = uiComponent.getFont();
        FontRenderContext frc = g.getFontRenderContext();
        Rectangle2D bounds = currentFont.getStringBounds(buttonText, frc);

        // Twice the text width leaves padding around the dots. The fractional width is truncated
        // to an int after doubling.
        return new Dimension((int) (bounds.getWidth() * 2), (int) compSize.getHeight());
    }
}
