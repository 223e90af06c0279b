/*
 * Shows the single window for organizing shortcuts: a button column on the left, the
 * ShortcutTreePanel in the middle and up/down arrow buttons on the right. invoke builds the window
 * on its first call and only re-shows it afterwards. The static sMe reference lets other code
 * switch buttons on and off through the static enableDisable methods, which do nothing before the
 * window exists. Each button's action forwards to the tree panel, to ShortcutUtils or to a dialog.
 * When favorite commands are enabled, only edit and delete appear in the stack, and the title and
 * button labels change.
 */
package com.mathworks.mlwidgets.shortcuts;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.favoritecommands.FavoriteCommands;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * ShortcutsOrganizer produces a dialog to organize the shortcuts in the menu and
 * has a button panel to the right of the tree panel
 *
 */
public class ShortcutsOrganizer extends MJFrame {
    
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");
        
    /**
     * The one shared instance. It is never cleared, so closing the window only hides it.
     */
    private static ShortcutsOrganizer sMe;
    private ShortcutTreePanel fTree;
    private MJButton fNewCatButton;
    private MJButton fMoveButton;
    private MJButton fEditButton;
    private MJButton fDeleteButton;
    private MJButton fMoveUpButton;
    private MJButton fMoveDownButton;

    /**
     * Builds, lays out, packs, centers and shows the window; the parent argument is not read here.
     */
    private ShortcutsOrganizer (final Frame parent) {
        super();
        // Assigned first so that the enableDisable calls later in this constructor, which all go
        // through sMe, reach this instance; the buttons they touch are created before those calls.
        sMe = this;
        setName("ShortcutsOrganizer");
        getAccessibleContext().setAccessibleName("Shortcut Organizer");
        
        // Three columns: button stack, a growing tree column and the arrow column, with 4dlu gaps
        // between them; the single row fills the height.
        PanelBuilder overallPanel = new PanelBuilder(new FormLayout("pref, 4dlu, fill:pref:grow, 4dlu, pref", "fill:pref:grow"));
        overallPanel.setDefaultDialogBorder();
        setContentPane(overallPanel.getPanel());
        
        fTree = new ShortcutTreePanel();
        MJPanel editButtonPanel = new MJPanel(new BorderLayout());
        GridBagLayout grid = new GridBagLayout();
        // One constraints object is reused for both arrow buttons; weighty is reset to 0 before
        // either button uses it.
        GridBagConstraints ctr = new GridBagConstraints();
        ctr.weightx = 0;
        ctr.weighty = 1.0;
        ctr.gridwidth = 1;
        ctr.gridheight = 2;
        ctr.fill = GridBagConstraints.NONE;
        MJPanel moveUpDownPanel = new MJPanel(grid);
        
        CellConstraints cc = new CellConstraints();
        // The content pane here is the builder's panel set just above, so adding through either
        // object targets the same form.
        getContentPane().add(editButtonPanel, cc.xy(1, 1));
        getContentPane().add(fTree, cc.xy(3, 1));
        overallPanel.add(moveUpDownPanel, cc.xy(5, 1)); 

        fTree.setName("ShortcutTreePanel");
        fNewCatButton = new MJButton(new CreateFavoriteCatAction());
        fNewCatButton.setName("NewCatButton");
        fNewCatButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.NewCategory"));
        fNewCatButton.setToolTipText(null);
        
        MJButton newShortcutButton = new MJButton(new CreateShortcutAction());
        newShortcutButton.setName("NewShortcutButton");
        newShortcutButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.NewShortcut"));
        newShortcutButton.setToolTipText(null);
        
        fEditButton = new MJButton(new EditFavoriteAction());
        fEditButton.setName("EditButton");
        // Edit and delete take their accessible names from their action labels, which differ when
        // favorite commands are enabled.
        fEditButton.getAccessibleContext().setAccessibleName(((MJAbstractAction)fEditButton.getAction()).getName());
        fEditButton.setToolTipText(null);
        
        fMoveButton = new MJButton(new MoveFavoriteAction());
        fMoveButton.setName("MoveButton");
        fMoveButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Move"));
        fMoveButton.setToolTipText(null);

        fDeleteButton = new MJButton(new RemoveFavoriteAction());
        fDeleteButton.setName("DeleteButton");
        fDeleteButton.getAccessibleContext().setAccessibleName(((MJAbstractAction)fDeleteButton.getAction()).getName());
        fDeleteButton.setToolTipText(null);
        
        ButtonStackBuilder editButtonStack = new ButtonStackBuilder();
        // only the edit and delete buttons when favorite commands are enabled
        editButtonStack.addButtons(FavoriteCommands.isEnabled() ?
                new JButton[] { 
                    fEditButton,
                    fDeleteButton
                } :
                new JButton[] {
                        fNewCatButton,
                        newShortcutButton,
                        fEditButton,
                        fMoveButton,
                        fDeleteButton
                }
                );

        editButtonPanel.add(editButtonStack.getPanel(), BorderLayout.NORTH);
        
        fMoveUpButton = new MJButton(new MoveUpAx());
        fMoveUpButton.setName("MoveUpButton");
        fMoveUpButton.getAccessibleContext().setAccessibleName(sRes.getString("action.MoveUp"));
        fMoveDownButton = new MJButton(new MoveDownAx());
        fMoveDownButton.setName("MoveDownButton");
        fMoveDownButton.getAccessibleContext().setAccessibleName(sRes.getString("action.MoveDown"));
        
        ctr.gridx = 0;
        ctr.gridy = 0;
        ctr.weighty = 0;
        ctr.anchor = GridBagConstraints.CENTER;
        // The up button gets 4 pixels above and 2 below; the down button mirrors this, so the pair
        // has 4 pixels outside and 4 between.
        ctr.insets = new Insets(4, 0, 2, 0);
        grid.setConstraints(fMoveUpButton, ctr);
        fMoveUpButton.setMargin(new Insets(2, 2, 2, 2));
        moveUpDownPanel.add(fMoveUpButton);
        ctr.gridx = 0;
        // RELATIVE puts the down button in the row after the up button.
        ctr.gridy = GridBagConstraints.RELATIVE;
        ctr.insets = new Insets(2, 0, 4, 0);
        grid.setConstraints(fMoveDownButton, ctr);
        moveUpDownPanel.add(fMoveDownButton);
        fMoveDownButton.setMargin(new Insets(2, 2, 2, 2));
        fMoveDownButton.setDefaultCapable(false);
        fMoveUpButton.setDefaultCapable(false);
        
        // Every selection-dependent button starts disabled until these methods are called again
        // with a selection.
        enableDisableMoveToCatButton(false);
        enableDisableEditButton(false);
        enableDisableDeleteButton(false, false);
        enableDisableMoveUpButton(false);
        enableDisableMoveDownButton(false);
        
        MJButton okButton = new MJButton(new CloseAction());
        okButton.setName("CloseButton");
        okButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));
        okButton.setToolTipText(null);
        MJButton helpButton = new MJButton(new HelpAction());
        helpButton.setName("HelpButton");
        helpButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Help"));
        // Tabbing forward from Help returns focus to the tree.
        helpButton.setNextFocusableComponent(fTree.getTree());
        helpButton.setToolTipText(null);

        
        // Move up was disabled just above, so at construction this always takes the else branch;
        // enableDisableMoveUpButton updates the focus target later.
        if (fMoveUpButton.isEnabled()){
            fTree.setNextFocusableComponent(fMoveUpButton);
        }else{
            fTree.setNextFocusableComponent(fNewCatButton);
        }
                
        MJPanel okCancelPanel = new MJPanel();
        okCancelPanel.add(okButton);
        okCancelPanel.add(helpButton);        
        editButtonPanel.add(okCancelPanel, BorderLayout.SOUTH);
        
        pack();
        // The favorite-commands title goes with the shorter button stack chosen above.
        if (FavoriteCommands.isEnabled()) {
            setTitle(sRes.getString("organizer.HelpTitle"));
        } else {
            setTitle(sRes.getString("organizer.Title"));  
        }

        WindowUtils.centerWindowOnScreen(this);
        setVisible(true);
    }
    
    /**
     * The first call builds and shows the window, and the constructor has already set sMe to the
     * same object. Later calls only re-show the hidden instance, which keeps its tree and button
     * states.
     */
    public static void invoke(final Frame parent){
        if (sMe == null) {
            sMe = new ShortcutsOrganizer(parent);
        } else {
            sMe.setVisible(true);
        }
    }
    
    static void enableDisableMoveToCatButton(final boolean enabled) {
        if (sMe != null){
            sMe.fMoveButton.setEnabled(enabled);
        }
    }
    
    static void enableDisableEditButton(final boolean enabled) {
        if (sMe != null) {
            sMe.fEditButton.setEnabled(enabled);
        }
    }
        
    /**
     * Besides enabling, this moves the tab stop after the tree: to move up when it is enabled,
     * otherwise to the new category button.
     */
    static void enableDisableMoveUpButton(final boolean enabled) {
        if (sMe != null) {
            sMe.fMoveUpButton.setEnabled(enabled);
            if (enabled){
                sMe.fTree.setNextFocusableComponent(sMe.fMoveUpButton);
            }else{
                sMe.fTree.setNextFocusableComponent(sMe.fNewCatButton);
            }
        }
    }
    
    static void enableDisableMoveDownButton(final boolean enabled) {
        if (sMe != null) {
            sMe.fMoveDownButton.setEnabled(enabled);
            
        }
    }
    
    /**
     * Only the enabled flag changes the delete button's state.
     */
    static void enableDisableDeleteButton(final boolean enabled, final boolean restoringDefaults) {
        if (sMe != null) {
            sMe.fDeleteButton.setEnabled(enabled);
        }
    }
 
    /**
     * Expects the window to exist, since it reads sMe's tree without a null check. On OK it
     * restores defaults in ShortcutUtils and then refreshes the tree so it shows them.
     */
    static void restoreDefaults() {
        if (MJOptionPane.showConfirmDialog(sMe,
                sRes.getString("alert.restoreDefault"),
                sRes.getString("alert.restoreDefaultTitle"), MJOptionPane.OK_CANCEL_OPTION) ==
                    MJOptionPane.OK_OPTION){
            ShortcutUtils.restoreDefaults();
            sMe.fTree.refreshTree();
        }
    }
    
    /**
     * The inner actions are non-static, so each one uses the fTree of the instance that created
     * it.
     */
    class RemoveFavoriteAction extends MJAbstractAction {
                
        public RemoveFavoriteAction() {
            super(sRes.getString(FavoriteCommands.isEnabled() ? "button.DeleteFavorite" : "button.Delete"));
            setTip(sRes.getString("action.RemoveFavToolTip"));
        }

        @Override
        public void actionPerformed(final ActionEvent ae) {            
            if (fTree != null) {
                fTree.removeFavorite();
            }
        }
    }
    
    class EditFavoriteAction extends MJAbstractAction {
                
        public EditFavoriteAction() {
            super(sRes.getString(FavoriteCommands.isEnabled() ? "button.EditFavorite" : "button.Edit"));
            setTip(sRes.getString("action.EditFavToolTip"));
        }

        @Override
        public void actionPerformed(final ActionEvent ae) {            
            if (fTree != null) {
                fTree.editSelectedFavorite();
            }
        }
    }

    class MoveFavoriteAction extends MJAbstractAction {
                
        public MoveFavoriteAction() {
            super(sRes.getString("button.Move"));
        }

        @Override
        public void actionPerformed(final ActionEvent ae) {            
            // At least one category must exist, since the first entry is used as the preselected
            // choice.
            String[] ans = ShortcutUtils.getShortcutCategories();
            Object returnVal = MJOptionPane.showInputDialog(
                sMe,
                sRes.getString("chooser.SelectCat"),
                sRes.getString("chooser.Title"),
                MJOptionPane.QUESTION_MESSAGE,
                null,
                ans,
                ans[0]);
                
            // Null means the chooser was cancelled, so nothing moves.
            if (returnVal != null){
                fTree.moveSelectedFavorite((String) returnVal);
            }
        }
    }

    class CreateFavoriteCatAction extends MJAbstractAction {
                
        public CreateFavoriteCatAction() {
            super(sRes.getString("button.CreateCat"));
        }

        @Override
        public void actionPerformed(final ActionEvent ae) {
            Object nameObj = MJOptionPane.showInputDialog(
                sMe,
                sRes.getString("alert.NewCatMsg"),
                sRes.getString("alert.NewCatTitle"),
                MJOptionPane.QUESTION_MESSAGE);
            // Null means the input dialog was cancelled. An error dialog appears only when
            // addNewCategory reports failure.
            if (nameObj != null) {
                boolean success = ShortcutUtils.addNewCategory((String) nameObj);
                if (!success && (nameObj != null)) {
                    MJOptionPane.showMessageDialog(
                        sMe,
                        sRes.getString("alert.BadCategoryName"),
                        sRes.getString("alert.BadCategoryNameTitle"),
                        MJOptionPane.OK_CANCEL_OPTION);
                }
            }
        }
    }
    
    class CreateShortcutAction extends MJAbstractAction {
        
        public CreateShortcutAction() {
            super(sRes.getString("button.CreateShortcut"));
        }
        
        public void actionPerformed(final ActionEvent ae) {
            ShortcutEditor.invoke();
        }
    }
    
    class CloseAction extends MJAbstractAction {
        
        public CloseAction() {
            super(sRes.getString("button.Close"));
        }
        
        public void actionPerformed(final ActionEvent ae) {
            // Hides rather than disposes, so invoke can show the same window again.
            sMe.setVisible(false);
        }
    }
    
    class HelpAction extends MJAbstractAction {
        
        public HelpAction() {
            super(sRes.getString("button.Help"));
        }
        
        public void actionPerformed(final ActionEvent ae) {
            // Opens the organize-and-edit shortcuts topic through the context-sensitive help map.
            String filename = HelpUtils.getMapfileName("matlab", "env_csh");
            MLHelpServices.cshDisplayTopic(filename, "shortcuts_organize_edit");
        }
    }
    
    class MoveUpAx extends MJAbstractAction {
        public MoveUpAx() {
            // An icon-only button; the icon is loaded as an absolute classpath resource.
            setButtonOnlyIcon(new ImageIcon(this.getClass().getResource("/com/mathworks/mwswing/resources/move_up.gif")));
        }

        public void actionPerformed (final ActionEvent ax) {
            // Moves the tree's current selection up one place.
            fTree.moveUp();
        }
    }
    
    class MoveDownAx extends MJAbstractAction {
        public MoveDownAx() {
            setButtonOnlyIcon(new ImageIcon(this.getClass().getResource("/com/mathworks/mwswing/resources/move_down.gif")));
        }
        
        public void actionPerformed (final ActionEvent ax) {
            // Moves the tree's current selection down one place.
            fTree.moveDown();
        }
    }
}
