package com.mathworks.mlwidgets.dialog;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.common.icons.DocumentIcon;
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
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileFilter;

/**
 * A dialog that pops up as a popup menu.
 * PopupDialog uses a light background (set by the constant BACKGROUND_COLOR) and can contain
 * sections labelled via addSection().  Components (other than file choosers from createFileChooser()) that need
 * to pop up modal dialogs should call lock() to prevent the PopupDialog from vanishing while the modal dialog is
 * showing with a subsequent call to unlock().
 * 
 */
public class PopupDialog
{
    private static final Color BACKGROUND_COLOR = new Color(242, 241, 246);
    private final GridBagConstraints fConstraints;
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.dialog.resources.RES_dialog");
    
    private final MJPanel fComponent;
    
    private final MJPopupMenu fMenu = new MJPopupMenu() 
    {
        @Override
        public void setVisible(boolean b)
        {
            // While locked, every visibility change is ignored, showing as well as hiding. hide()
            // does nothing until unlock.
            if (!fLocked)
            {
                super.setVisible(b);
            }
        }
    };
    private MJButton fOkButton;
    
    private boolean fAdded;
    private boolean fCancelRan;
    private boolean fOkRan;
    private boolean fLocked;
    
    public PopupDialog()
    {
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
     * Adds a section to the popup dialog.  Section are effectively vertically stacked and will grow vertically
     * as they are expanded and collapsed.
     * 
     * @param aTitle Section title
     * @param aComponent Component that makes up the section
     */
    public void addSection(final String aTitle, final MJPanel aComponent)
    {
        aComponent.setBackground(BACKGROUND_COLOR);
        fComponent.add(new SectionLabel(aTitle, aComponent), fConstraints);
        // Each section takes two grid rows, label then body, and gridy always points to the next
        // free row.
        fConstraints.gridy++;
        // The section body is indented 21 pixels on the left, below its label. The insets are
        // restored for the next label.
        fConstraints.insets = new Insets(4, 21, 4, 4);
        fComponent.add(aComponent, fConstraints);
        fConstraints.insets = new Insets(4, 4, 4, 4);
        fConstraints.gridy++;
    }

    /**
     * Allows the passed in modal dialog to be shown from within the PopupDialog without it closing.
     * 
     * @param aModalDialog Dialog to display modally.
     */
    public void showWithoutClosing(final MJDialog aModalDialog)
    {
        fLocked = true;
        aModalDialog.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent e)
            {
                // The lock is cleared only on windowClosed, which arrives once the dialog is
                // disposed, not when it is merely hidden.
                fLocked = false;
            }
        });
        aModalDialog.show();
    }

    /**
     * Creates a file chooser that allows the PopupDialog to stay showing when pressed.
     * 
     * @return An MJFileChooser
     */
    public MJFileChooser createFileChooser()
    {
        return new MJFileChooser()
        {
            @Override
            public int showDialog(Component aParent, String aApproveButtonText)
            {
                // showOpenDialog and showSaveDialog both go through showDialog, so the lock covers
                // every way this chooser is shown.
                fLocked = true;
                final int res = super.showDialog(aParent, aApproveButtonText);

                fLocked = false;
                return res;
            }
        };
    }

    /**
     * Locks the dialog from disappearing.  You must call unlock() when done.
     */
    protected void lock()
    {
        fLocked = true;
    }

    /**
     * Unlocks the dialog allowing it to disappear again.
     */
    protected void unlock()
    {
        fLocked = false;
    }

    /**
     * Creates a browse button for a file.
     * 
     * @param aTextField Text field that contains the file's pathname.
     * @param aSaveDialog Whether (true) or not (false) the file location is used for saving.
     * @param aDefaultFilter Default filter to be applied.
     * @param aFilters Additional file filters to be applied.
     * @return A BrowseButton.
     */
    public BrowseButton createFileBrowseButton(final MJTextField aTextField,
                                               final boolean aSaveDialog,
                                               final FileFilter aDefaultFilter,
                                               final FileFilter... aFilters)
    {
        return BrowseButton.createCustomButton(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fLocked = true;
                MJFileChooser ffc = new MJFileChooser();
                ffc.setFileFilter(aDefaultFilter);
                for(FileFilter filter : aFilters)
                {
                    ffc.addChoosableFileFilter(filter);
                }
                
                File curFile = new File(aTextField.getText());
                File dir = curFile.getParentFile();
                // The search climbs at most one extra level. For example, with "/a/b/c.txt" and no
                // /a/b, the chooser starts in /a. Empty text has no parent, so no directory is
                // set.
                if (dir != null && !dir.exists())
                {
                    dir = dir.getParentFile();
                }
                if (dir != null)
                {
                    ffc.setCurrentDirectory(dir);
                }
                ffc.setSelectedFile(curFile);
                
                final Window w = SwingUtilities.windowForComponent(aTextField);
                final int ret;
                if (aSaveDialog)
                {
                    ret = ffc.showSaveDialog(w);
                }
                else
                {
                    ret = ffc.showOpenDialog(w);
                }

                if (ret != MJFileChooser.CANCEL_OPTION)
                {
                    aTextField.setText(ffc.getSelectedFile().getAbsolutePath());
                }
                fLocked = false;
            }
        });
    }
    
    /**
     * Creates a browse button for a directory.
     *
     * @param aTextField Text field that contains the directory's pathname.
     * @param aPrompt Prompt to display in the directory browse dialog box.
     * @return BrowseButton.
     */
    public BrowseButton createFolderBrowseButton(final MJTextField aTextField,
                                                 final String aPrompt)
    {
        return BrowseButton.createCustomButton(new ActionListener()
        {
            public void actionPerformed(ActionEvent aEvent)
            {
                fLocked = true;
                File curDir = new File(aTextField.getText());
                // For text that is not an existing directory, its parent is used. For a bare name
                // that parent is null.
                if (!curDir.exists() || !curDir.isDirectory())
                {
                    curDir = curDir.getParentFile();
                }

                MJFolderChooser.browseForFolder(SwingUtilities.windowForComponent(aTextField), aPrompt, new ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        String str = e.getActionCommand();
                        // A result of length 0 or 1 leaves the text field unchanged. The lock set
                        // above stays on until this callback runs.
                        if (str != null && str.length() > 1)
                        {
                            aTextField.setText(str);
                        }
                        fLocked = false;
                    }
                }, curDir);
            }
        });
    }
    
    /**
     * Adds an OK and Cancel button to the bottom of the panel.  Handling is done through passed in 
     * Runnables.  Also causes the enter key to trigger the passed in aOkCode.
     * 
     * @param aOkCode Code that is run when the OK buttons is pressed.
     * @param aCancelCode Code that is run when the Cancel button is pressed.
     */
    public void addOkCancelButtons(final Runnable aOkCode, final Runnable aCancelCode)
    {
        final MJAbstractAction okAction = new MJAbstractAction(sRes.getString("button.ok"))
        {
            @Override
            public void actionPerformed(ActionEvent aEvent)
            {
                // OK and Cancel exclude each other and each runs at most once. The flags are never
                // reset, so after either one has run, a later show of the same PopupDialog runs
                // neither.
                if (!fOkRan && !fCancelRan)
                {
                    fOkRan = true;
                    // The lock is cleared before the caller's code runs, so that code can hide the
                    // popup. A hide while still locked would be dropped.
                    fLocked = false;
                    aOkCode.run();
                }
            }
        };
        fOkButton = new MJButton(okAction);

        final MJButton cancelButton = new MJButton(sRes.getString("button.cancel"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (!fCancelRan && !fOkRan)
                {
                    fCancelRan = true;
                    fLocked = false;
                    aCancelCode.run();
                }
            }
        });
        JComponent buttonBox = ButtonBarFactory.buildOKCancelBar(fOkButton, cancelButton);
        buttonBox.setOpaque(false);
        // The button bar takes the next free row, below all sections added so far.
        fComponent.add(buttonBox, fConstraints);
        fConstraints.gridy++;
        
        fMenu.addPopupMenuListener(new PopupMenuListener()
        {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) { }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }
            // Dismissing the popup by clicking outside it counts as Cancel, under the same
            // run-once rule.
            public void popupMenuCanceled(PopupMenuEvent e)
            {
                if (!fCancelRan && !fOkRan)
                {
                    fCancelRan = true;
                    fLocked = false;
                    aCancelCode.run();
                }
            }
        });
        
        // Enter is bound only on components that exist now. Sections added after this call do not
        // get the binding.
        Collection<JComponent> allComponents =
                (Collection<JComponent>) (Collection) TreeUtils.findComponents(fComponent, JComponent.class);
        for(JComponent component : allComponents)
        {
            component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ok");
            component.getActionMap().put("ok", okAction);
        }
    }

    /**
     * Section label that expands and collapses the sections in the PopupDialog.
     * 
     */
    private class SectionLabel extends MJLabel
    {
        SectionLabel(String aTitle, final MJPanel aComponent)
        {
            setFont(getFont().deriveFont(Font.BOLD, 12));
            setText(aTitle);
            setIcon(DocumentIcon.BLACK_DOWN_ARROW.getIcon());
            aComponent.addComponentListener(new ComponentAdapter()
            {
                @Override
                public void componentShown(ComponentEvent e)
                {
                    setIcon(DocumentIcon.BLACK_DOWN_ARROW.getIcon());
                    // The popup does not resize itself when a section is shown or hidden, so it is
                    // set to the panel's preferred size plus 6 by 4. A 300x200 panel gives a
                    // 306x204 popup.
                    fMenu.setPopupSize(new Dimension((int)(fComponent.getPreferredSize().getWidth()+6), (int)(fComponent.getPreferredSize().getHeight()+4)));
                }
    
                @Override
                public void componentHidden(ComponentEvent e)
                {
                    setIcon(DocumentIcon.BLACK_RIGHT_ARROW.getIcon());
                    fMenu.setPopupSize(new Dimension((int)(fComponent.getPreferredSize().getWidth()+6), (int)(fComponent.getPreferredSize().getHeight()+4)));
                }
            });
            addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    if (aComponent.isVisible())
                    {
                        aComponent.setVisible(false);
                    } 
                    else
                    {
                        aComponent.setVisible(true);
                    }
                }
            });
        }
    }
    
    public void show(Component aParent, int aX, int aY)
    {
        // The panel goes into the menu only once, on the first show. Sections added later still
        // appear because the panel itself is already in the menu.
        if (!fAdded)
        {
            fMenu.add(fComponent);
            fAdded = true;
        }
        fMenu.show(aParent, aX, aY);
    }
    
    /**
     * The popup menu is returned here, not the content panel.
     */
    public JComponent getComponent()
    {
        return fMenu;
    }

    public void hide()
    {
        fMenu.setVisible(false);
    }
    
    /**
     * Set the enabled state of the OK button.  This must be called after addOkCancelButtons.
     * 
     * @param aEnabled New enabled state.
     */
    public void setOkEnabled(final boolean aEnabled)
    {
        // fOkButton exists only after addOkCancelButtons.
        if (fOkButton == null)
        {
            throw new IllegalStateException("You must add ok/cancel buttons before enabling or disabling the OK button");
        }
        fOkButton.setEnabled(aEnabled);
    }
}
