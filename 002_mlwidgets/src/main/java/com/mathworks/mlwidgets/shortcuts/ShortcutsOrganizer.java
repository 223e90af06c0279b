/*
 * Provides a single shortcuts-organizer window: a shortcut tree panel in the center, a column of
 * action buttons on the west, and move-up and move-down arrow buttons on the east. The
 * package-level static methods reach the one open instance through sMe to enable, disable or
 * relabel buttons, and do nothing while no window has been built. invoke builds the frame on its
 * first call and only re-shows it after that, because closing hides the frame rather than
 * disposing it. Each button action hands its work to the tree panel, ShortcutUtils, ShortcutEditor
 * or the help service.
 */
package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * GUI for the Shortcuts organizer.
 */
public class ShortcutsOrganizer extends MJFrame {

    /**
     * Supplies every label, accessible name, tool tip and dialog text used below, looked up by
     * key.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts." +
                                                                        "resources.RES_Shortcuts");

    /**
     * Holds the single instance. It is never reset to null, so once built the same frame and its
     * tree state are reused for the rest of the session.
     */
    private static ShortcutsOrganizer sMe;
    private ShortcutTreePanel fTree;
    private MJButton fNewCatButton, fMoveButton, fEditButton, fDeleteButton, fMoveUpButton, fMoveDownButton;

    private ShortcutsOrganizer(Frame parent) {
        // This must be assigned before the enableDisable calls further down, because each of them
        // checks sMe and would otherwise skip this frame's buttons during construction.
        sMe = this;

        setName("ShortcutsOrganizer");
        getAccessibleContext().setAccessibleName("Shortcut Organizer");
        getContentPane().setLayout(new BorderLayout());

        fTree = new ShortcutTreePanel();
        MJPanel buttonPanel = new MJPanel(new BorderLayout());

        GridBagLayout gBagLayout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        // These are base constraints for the arrow panel. The up-button setup later changes
        // weighty to 0, while gridheight 2 and fill NONE stay in effect for both arrow buttons.
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.gridwidth = 1;
        gbc.gridheight = 2;
        gbc.fill = GridBagConstraints.NONE;

        MJPanel southButtonPanel = new MJPanel(gBagLayout);
        southButtonPanel.setBorder(new EmptyBorder(4, 4, 4, 4));

        // Despite its name, southButtonPanel holds only the up and down arrows and sits on the
        // EAST side. The tree fills the center and buttonPanel sits on the WEST.
        getContentPane().add(southButtonPanel, BorderLayout.EAST);
        getContentPane().add(fTree, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.WEST);

        fTree.setBorder(new EmptyBorder(4, 4, 4, 4));
        fTree.setName("ShortcutTreePanel");

        // Five rows in one column, one row for each of the five buttons added below, with a
        // 4-pixel gap between rows.
        GridLayout gridLayout = new GridLayout(5, 1);
        gridLayout.setVgap(4);

        MJPanel topButtonPanel = new MJPanel(gridLayout);
        buttonPanel.add(topButtonPanel, BorderLayout.NORTH);

        fNewCatButton = new MJButton(new CreateFavoriteCatAction());
        fNewCatButton.setHorizontalAlignment(SwingConstants.LEFT);
        fNewCatButton.setName("NewCatButton");
        fNewCatButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.NewCategory"));
        fNewCatButton.setToolTipText(null);

        MJButton newShortcutButton = new MJButton(new CreateShortcutAction());
        newShortcutButton.setHorizontalAlignment(SwingConstants.LEFT);
        newShortcutButton.setName("NewShortcutButton");
        newShortcutButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.NewShortcut"));
        newShortcutButton.setToolTipText(null);

        fEditButton = new MJButton(new EditFavoriteAction());
        fEditButton.setHorizontalAlignment(SwingConstants.LEFT);
        fEditButton.setName("EditButton");
        fEditButton.getAccessibleContext().setAccessibleName(sRes.getString("action.EditFavToolTip"));
        fEditButton.setToolTipText(null);

        fMoveButton = new MJButton(new MoveFavoriteAction());
        fMoveButton.setHorizontalAlignment(SwingConstants.LEFT);
        fMoveButton.setName("MoveButton");
        fMoveButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Move"));
        fMoveButton.setToolTipText(null);

        fDeleteButton = new MJButton(new RemoveFavoriteAction());
        fDeleteButton.setHorizontalAlignment(SwingConstants.LEFT);
        fDeleteButton.setName("DeleteButton");
        fDeleteButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Delete"));
        fDeleteButton.setToolTipText(null);

        topButtonPanel.add(fNewCatButton);
        topButtonPanel.add(newShortcutButton);
        topButtonPanel.add(fEditButton);
        topButtonPanel.add(fMoveButton);
        topButtonPanel.add(fDeleteButton);

        topButtonPanel.setBorder(new EmptyBorder(4, 4, 4, 4));

        fMoveUpButton = new MJButton(new MoveUpAx());
        fMoveUpButton.setName("MoveUpButton");
        fMoveUpButton.getAccessibleContext().setAccessibleName(sRes.getString("action.MoveUp"));

        fMoveDownButton = new MJButton(new MoveDownAx());
        fMoveDownButton.setName("MoveDownButton");
        fMoveDownButton.getAccessibleContext().setAccessibleName(sRes.getString("action.MoveDown"));

        // The up arrow takes row 0 with a 4-pixel top and 2-pixel bottom inset. Its 2-pixel
        // margins keep the icon-only button small.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weighty = 0.;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(4, 0, 2, 0);
        gBagLayout.setConstraints(fMoveUpButton, gbc);
        fMoveUpButton.setMargin(new Insets(2, 2, 2, 2));
        southButtonPanel.add(fMoveUpButton);


        gbc.gridx = 0;
        // RELATIVE places the down arrow in the row after the previously added component, so it
        // sits directly under the up arrow.
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.insets = new Insets(2, 0, 4, 0);
        gBagLayout.setConstraints(fMoveDownButton, gbc);
        southButtonPanel.add(fMoveDownButton);
        fMoveDownButton.setMargin(new Insets(2, 2, 2, 2));

        // Neither arrow may become the root pane's default button, so pressing Enter does not
        // trigger a move.
        fMoveDownButton.setDefaultCapable(false);
        fMoveUpButton.setDefaultCapable(false);

        //disable all of these until something is selected
        enableDisableMoveToCatButton(false);
        // Edit, Delete and both arrows start disabled, and the Delete and Edit labels are set to
        // their shortcut forms because the cs argument is false.
        enableDisableEditButton(false);
        enableDisableDeleteButton(false, false);
        enableDisableMoveUpButton(false);
        enableDisableMoveDownButton(false);

        MJButton closeButton = new MJButton(new CloseAction());
        closeButton.setName("CloseButton");
        closeButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));
        closeButton.setToolTipText(null);
        MJButton helpButton = new MJButton(new HelpAction());
        helpButton.setName("HelpButton");
        helpButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Help"));
        // Tab from Help wraps focus back to the tree, which closes the focus cycle of the window.
        helpButton.setNextFocusableComponent(fTree.getTree());
        helpButton.setToolTipText(null);

        // The up arrow was just disabled above, so this takes the else branch and Tab from the
        // tree goes to the New Category button. It applies the same rule that
        // enableDisableMoveUpButton keeps.
        if (fMoveUpButton.isEnabled())
            fTree.setNextFocusableComponent(fMoveUpButton);
        else
            fTree.setNextFocusableComponent(fNewCatButton);

        MJPanel buttonSouthPanel = new MJPanel();
        buttonSouthPanel.add(closeButton);
        buttonSouthPanel.add(helpButton);
        buttonPanel.add(buttonSouthPanel, BorderLayout.SOUTH);
        // The centering uses the preferred size before pack and before the fixed size is set. For
        // example, a 1920x1080 screen and a preferred size of 400x300 give the location (760,
        // 390).
        Dimension sz = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension wsz = sMe.getPreferredSize();
        setLocation((sz.width - wsz.width)/2, (sz.height - wsz.height)/2);

        // The fixed 413x285 size set just after pack replaces the packed size, so the final window
        // size does not follow the contents.
        pack(); // so that prefsize is updated
        setTitle(sRes.getString("organizer.Title"));
        setSize(new Dimension(413, 285));

        setVisible(true);
    }

    /**
     * The parent argument is only passed on the first call, when the constructor also shows the
     * frame. Later calls ignore it and re-show the existing hidden frame.
     */
    public static void invoke(Frame parent) {
        if (sMe == null)
            sMe = new ShortcutsOrganizer(parent);
        else
            sMe.setVisible(true);
    }

    /**
     * Enable or disable the Edit button
     * @param on true for enable, false for disable
     */
    static void enableDisableEditButton(boolean on) {
        // Before the organizer has ever been opened this call has no effect, so callers need not
        // check whether the window exists.
        if (sMe != null) {
            sMe.fEditButton.setEnabled(on);
        }
    }


    /**
     * Enable or disable move to category button
     * @param on Turn on (true) or Off (false).
     */
    static void enableDisableMoveToCatButton(boolean on) {
        if (sMe != null)  {
            sMe.fMoveButton.setEnabled(on);
        }
    }

    /**
     * Besides enabling the up arrow, this rewires the tree's focus traversal: Tab goes to the up
     * arrow when it is usable and to New Category otherwise.
     */
    static void enableDisableMoveUpButton(boolean on) {
        if (sMe != null)  {
            sMe.fMoveUpButton.setEnabled(on);
            if (on)
            sMe.fTree.setNextFocusableComponent(sMe.fMoveUpButton);
            else
            sMe.fTree.setNextFocusableComponent(sMe.fNewCatButton);
        }
    }

    static void enableDisableMoveDownButton(boolean on) {
        if (sMe != null) {
            sMe.fMoveDownButton.setEnabled(on);
        }
    }

    /**
     * Enable or disable delete button
     * @param on turn on or off
     * @param cs true if change status because a cat is selected
     */
    static void enableDisableDeleteButton(boolean on, boolean cs) {
        // on sets only the Delete button's enabled state. cs relabels both Delete and Edit
        // together to their category or shortcut wording, and the Edit button's enabled state is
        // left alone.
        if (sMe != null) {
           sMe.fDeleteButton.setEnabled(on);
            if (cs) {
                sMe.fDeleteButton.setText(sRes.getString("button.DeleteCat"));
                sMe.fEditButton.setText(sRes.getString("button.EditCat"));
            } else
            {
                sMe.fDeleteButton.setText(sRes.getString("button.Delete"));
                sMe.fEditButton.setText(sRes.getString("button.Edit"));
            }
        }              
    }

    static void restoreDefaults() {
        // The confirm dialog is centered over sMe. Only OK leads to a restore, so cancelling or
        // closing the dialog leaves the shortcuts unchanged.
        int choice = MJOptionPane.
                showConfirmDialog(sMe, sRes.getString("alert.restoreDefault"),
                                  sRes.getString("alert.restoreDefaultTitle"),
                                  MJOptionPane.OK_CANCEL_OPTION);
        if (choice == MJOptionPane.OK_OPTION) {
            ShortcutUtils.restoreDefaults();
            // The tree is reloaded after the restore so that it shows the restored shortcuts
            // rather than the old ones.
            sMe.fTree.refreshTree();
        }
    }

    class RemoveFavoriteAction extends MJAbstractAction {
        public RemoveFavoriteAction() {
            super(sRes.getString("button.Delete"));
            setTip(sRes.getString("action.RemoveFavToolTip"));
        }

        public void actionPerformed(ActionEvent e) {
            if (fTree != null )
                fTree.removeFavorite();
        }
    }

    class EditFavoriteAction extends MJAbstractAction {
        public EditFavoriteAction() {
            super(sRes.getString("button.Edit"));
            setTip(sRes.getString("action.EditFavToolTip"));
        }

        public void actionPerformed(ActionEvent e) {
            if (fTree != null) {
                fTree.editSelectedFavorite();
            }
        }
    }

    class MoveFavoriteAction extends MJAbstractAction {
        public MoveFavoriteAction() {
            super(sRes.getString("button.Move"));
        }

        public void actionPerformed(ActionEvent e) {
            // choices[0] becomes the preselected entry, so the category list needs at least one
            // element. A null result means the user cancelled, and then nothing is moved.
            String[] choices = ShortcutUtils.getShortcutCategories();
            String s = (String)MJOptionPane.showInputDialog(sMe, sRes.getString("chooser.SelectCat"),
                                                sRes.getString("chooser.Title"),
                                                MJOptionPane.QUESTION_MESSAGE,
                                                null,
                                                choices,
                                                choices[0]);

            if ((s != null)) {
                fTree.moveSelectedFavorite(s);
            }
        }
    }

	class CreateFavoriteCatAction extends MJAbstractAction {
		public CreateFavoriteCatAction() {
			super(sRes.getString("button.CreateCat"));
		}

		public void actionPerformed(ActionEvent e) {

            // The call returns null when the user cancels, and the text entered otherwise.
            String s = MJOptionPane.showInputDialog(sMe, sRes.getString("alert.NewCatMsg"),
                                                sRes.getString("alert.NewCatTitle"),
                                                MJOptionPane.QUESTION_MESSAGE);

            boolean itWorked = false;

            if (s != null)
            {
                itWorked = ShortcutUtils.addNewCategory(s);
            }

            // The warning appears only when the user entered a name and addNewCategory returned
            // false. A cancel produces no dialog.
            if (!itWorked && s != null) {
                MJOptionPane.showMessageDialog(sMe, sRes.getString("alert.BadCategoryName"),
                                               sRes.getString("alert.BadCategoryNameTitle"),
                                               MJOptionPane.WARNING_MESSAGE);
            }
		}
	}

	class CreateShortcutAction extends MJAbstractAction {
		public CreateShortcutAction() {
			super(sRes.getString("button.CreateShortcut"));
		}

		public void actionPerformed(ActionEvent e) {
            // Opens the shortcut editor for a new shortcut. This action does not change the
            // organizer tree itself.
            ShortcutEditor.invoke();
        }
	}

    class CloseAction extends MJAbstractAction {
        public CloseAction() {
            super(sRes.getString("button.Close"));
        }

        public void actionPerformed(ActionEvent e) {
            // The frame is hidden rather than disposed, so sMe keeps the window and invoke can
            // show it again in its current state.
            sMe.setVisible(false);
        }
    }

    class HelpAction extends MJAbstractAction {
      public HelpAction() {
          super(sRes.getString("button.Help"));
      }

      public void actionPerformed(ActionEvent e) {
          // Opens the context-sensitive help topic for organizing and editing shortcuts, found
          // through the environment help map file.
          MLHelpServices.cshDisplayTopic(HelpUtils.getMapfileName("matlab", "env_csh"), "shortcuts_organize_edit");
      }
    }

    class MoveUpAx extends MJAbstractAction {
        public MoveUpAx() {
                    // The arrow is icon-only, with no text label, and its image is loaded as a
                    // classpath resource.
                    setButtonOnlyIcon(new ImageIcon(
            getClass().getResource("/com/mathworks/mwswing/resources/move_up.gif")));
        }

        public void actionPerformed(ActionEvent e) {
            // The move is delegated to the tree panel, which acts on its own current selection.
            fTree.moveUp();
        }
    }

   class MoveDownAx extends MJAbstractAction {
        public MoveDownAx() {
            setButtonOnlyIcon(new ImageIcon(
            getClass().getResource("/com/mathworks/mwswing/resources/move_down.gif")));
        }

        public void actionPerformed(ActionEvent e) {
            fTree.moveDown();
        }
    }
}
