/*
 * Builds a small form inside a popup menu: collapsible titled sections stacked in a grid, then an
 * OK/Cancel row. The shared fLocked flag makes the menu ignore visibility changes, so the popup
 * stays open while a file chooser, folder chooser or dialog opened from it is showing. fOkRan and
 * fCancelRan let exactly one of the OK or Cancel actions run, once, whether it comes from a
 * button, the Enter key or the popup being dismissed. Callers add sections, then the buttons, then
 * call show; the Enter key is bound only on components present when the buttons are added.
 */
package com.mathworks.mlwidgets.dialog;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.util.tree.TreeUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileFilter;

public class PopupDialog {
    /**
     * Shared by the main panel and every section panel.
     */
    private static final Color BACKGROUND_COLOR = ColorUtils.convertToCurrentColorScheme(new Color(242, 241, 246),
            UIManager.getColor("control"));

    /**
     * One constraints object is reused for every row. gridy is advanced after each add, so rows
     * stack down column 0, and changed insets are put back afterwards.
     */
    private final GridBagConstraints fConstraints;
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.dialog.resources.RES_dialog");
    private final MJPanel fComponent;

    /**
     * While locked, the menu ignores both show and hide requests.
     */
    private final MJPopupMenu fMenu = new MJPopupMenu() {
        @Override
        public void setVisible(boolean b) {
            if (!fLocked) {
                super.setVisible(b);
            }
        }
    };

    private MJButton fOkButton;
    /**
     * The panel is put into the menu once, on the first call to show.
     */
    private boolean fAdded;
    private boolean fCancelRan, fOkRan;

    private boolean fLocked;

    public PopupDialog() {
        fComponent = new MJPanel(new GridBagLayout());
        fComponent.setBackground(BACKGROUND_COLOR);
        fConstraints = new GridBagConstraints();
        fConstraints.gridx = 0;
        fConstraints.gridy = 0;
        fConstraints.anchor = GridBagConstraints.WEST;
        fConstraints.insets = new Insets(4, 4, 4, 4);
        fConstraints.weightx = 1;
        fConstraints.weighty = 0;
        fConstraints.fill = GridBagConstraints.HORIZONTAL;
    }

    /**
     * Adds two rows: the clickable title, then the section indented 21 pixels on the left. For
     * example, the first section takes rows 0 and 1, so the next one starts at row 2.
     */
    public void addSection(String title, MJPanel component) {
        component.setBackground(BACKGROUND_COLOR);
        fComponent.add(new SectionLabel(title, component), fConstraints);
        fConstraints.gridy++;
        fConstraints.insets = new Insets(4, 21, 4, 4);
        fComponent.add(component, fConstraints);
        fConstraints.insets = new Insets(4, 4, 4, 4);
        fConstraints.gridy++;
    }

    /**
     * The lock lasts until the dialog fires windowClosed. The listener is registered before show
     * so that the close is not missed.
     */
    public void showWithoutClosing(MJDialog argDialog)
    {
        fLocked = true;
        argDialog.addWindowListener(new WindowAdapter() {
            @Override public void windowClosed(WindowEvent e) {
                fLocked = false;
            }
        });
        argDialog.show();
    }

    /**
     * JFileChooser's open and save dialogs go through showDialog, so this override keeps the popup
     * locked for any chooser dialog.
     */
    public MJFileChooser createFileChooser()
    {
        return new MJFileChooser() {
            @Override
            public int showDialog(Component parent, String approveButtonText) {
                fLocked = true;
                int out = super.showDialog(parent, approveButtonText);
                fLocked = false;
                return out;
            }
        };
    }

    /**
     * Lets subclasses hold the popup open around their own child windows.
     */
    protected void lock() {
        fLocked = true;
    }

    protected void unlock()
    {
        fLocked = false;
    }

    /**
     * Starts the chooser at the parent of the typed path, going up at most one more level if that
     * parent is missing. For example, "/a/b/c.m" with /a/b absent starts in /a. The typed file is
     * preselected.
     */
    public BrowseButton createFileBrowseButton(
            final MJTextField argTextField, final boolean argSaveDialog,
            final FileFilter argDefaultFilter, final FileFilter... argFilters)
    {

        return BrowseButton.createCustomButton(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                fLocked = true;
                MJFileChooser chooser = new MJFileChooser();
                chooser.setFileFilter(argDefaultFilter);
                for (FileFilter filter : argFilters)
                {
                    chooser.addChoosableFileFilter(filter);
                }
                File file = new File(argTextField.getText());

                // Look up the hierarchy to find a directory that does exist.
                File directory = file.getParentFile();
                if (directory != null && !directory.exists())
                {
                    directory = directory.getParentFile();
                }
                if (directory != null)
                {
                    chooser.setCurrentDirectory(directory);
                }
                chooser.setSelectedFile(file);
                Window window = SwingUtilities.windowForComponent(argTextField);
                int out;
                if (argSaveDialog)
                {
                    out = chooser.showSaveDialog(window);
                }
                else
                {
                    out = chooser.showOpenDialog(window);
                }

                // Any result other than CANCEL_OPTION copies the chosen absolute path into the
                // field.
                if (out != JFileChooser.CANCEL_OPTION)
                {
                    argTextField.setText(chooser.getSelectedFile().getAbsolutePath());
                }
                fLocked = false;
            }
        });
    }

    /**
     * If the typed text is not an existing folder, browsing starts at its parent. The unlock
     * happens in the chooser's callback, so the lock covers the whole browse. Only callback text
     * longer than one character replaces the field.
     */
    public BrowseButton createFolderBrowseButton(final MJTextField argTextField, final String argPrompt)
    {
        return BrowseButton.createCustomButton(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fLocked = true;
                File file = new File(argTextField.getText());
                if (!file.exists() || !file.isDirectory())
                {
                    file = file.getParentFile();
                }
                MJFolderChooser.browseForFolder(SwingUtilities.windowForComponent(argTextField),
                        argPrompt, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        String text = e.getActionCommand();
                        if (text != null && text.length() > 1)
                        {
                            argTextField.setText(text);
                        }
                        fLocked = false;
                    }
                }, file);
            }
        });
    }

    /**
     * Each handler clears fLocked before running its code, so that code can hide the popup. The
     * shared flags stop a second run after either action has fired.
     */
    public void addOkCancelButtons(final Runnable argOkCode, final Runnable argCancelCode)
    {
        MJAbstractAction okAction = new MJAbstractAction(sRes.getString("button.ok")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Dont want to run code again if the fMenu is showing after ok or cancel is clicked.
                if (!fOkRan && !fCancelRan)
                {
                    fOkRan = true;
                    fLocked = false;
                    argOkCode.run();
                }
            }
        };
        fOkButton = new MJButton(okAction);

        MJButton cancelButton = new MJButton(sRes.getString("button.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!fCancelRan && !fOkRan)
                {
                    fCancelRan = true;
                    fLocked = false;
                    argCancelCode.run();
                }
            }
        });
        JComponent buttons = ButtonBarFactory.buildOKCancelBar(fOkButton, cancelButton);
        buttons.setOpaque(false);
        fComponent.add(buttons, fConstraints);
        fConstraints.gridy++;
        // Dismissing the popup, for example by clicking outside it, counts as Cancel when neither
        // action has run yet.
        fMenu.addPopupMenuListener(new PopupMenuListener()
        {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {}

            @Override
            public void popupMenuWillBecomeInvisible(final PopupMenuEvent e)
            {}

            @Override
            public void popupMenuCanceled(PopupMenuEvent e)
            {
                if (!fCancelRan && !fOkRan)
                {
                    fCancelRan = true;
                    fLocked = false;
                    argCancelCode.run();
                }
            }
        });

        // Binds Enter to the OK action in the focused-component input map of each JComponent found
        // in the panel at this moment. Sections added later get no binding.
        for (JComponent component : (Collection<JComponent>) (Collection) TreeUtils.findComponents(fComponent,
                JComponent.class))
        {
            component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ok");
            component.getActionMap().put("ok", okAction);
        }
    }

    /**
     * A bold header whose arrow shows whether its section is expanded. Clicking it toggles the
     * section's visibility. Each show or hide resizes the popup to the panel's preferred size plus
     * 6 pixels wide and 4 tall, so the popup grows and shrinks with it.
     */
    private class SectionLabel extends MJLabel
    {
        SectionLabel(String title, final MJPanel component)
        {
            setFont(getFont().deriveFont(Font.BOLD, 12.0F));
            setText(title);
            setIcon(DocumentIcon.BLACK_DOWN_ARROW.getIcon());
            component.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent e)
                {
                    setIcon(DocumentIcon.BLACK_DOWN_ARROW.getIcon());
                    fMenu.setPopupSize(new Dimension(
                            (int) (fComponent.getPreferredSize().getWidth() + 6),
                            (int) (fComponent.getPreferredSize().getHeight() + 4)));
                }

                @Override
                public void componentHidden(ComponentEvent e)
                {
                    setIcon(DocumentIcon.BLACK_RIGHT_ARROW.getIcon());
                    fMenu.setPopupSize(new Dimension(
                            (int) (fComponent.getPreferredSize().getWidth() + 6),
                            (int) (fComponent.getPreferredSize().getHeight() + 4)));
                }
            });
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    if (component.isVisible())
                    {
                        component.setVisible(false);
                    }
                    else
                    {
                        component.setVisible(true);
                    }
                }
            });
        }
    }

    public void show(Component component, int x, int y)
    {
        if (!fAdded)
        {
            fMenu.add(fComponent);
            fAdded = true;
        }
        fMenu.show(component, x, y);
    }

    /**
     * Returns the popup menu, not the inner panel.
     */
    public JComponent getComponent()
    {
        return fMenu;
    }

    /**
     * Has no effect while the popup is locked.
     */
    public void hide()
    {
        fMenu.setVisible(false);
    }

    /**
     * Throws if called before addOkCancelButtons, since the button does not exist until then.
     */
    public void setOkEnabled(boolean argEnabled)
    {
        if (fOkButton == null)
        {
            throw new IllegalStateException("You must add ok/cancel buttons before enabling or disabling the OK button");
        }
        fOkButton.setEnabled(argEnabled);
    }
}
