/*
 * Swing actions behind the favorite-commands UI. Each one opens a command or category editor, asks
 * for confirmation and then calls into the FavoriteCommands singleton, or changes Quick Access
 * toolbar membership. Actions tied to an existing entry keep the TSToolSetContents.Tool they were
 * built for. They turn it into properties (createCommandProperties, createCategoryProperties) only
 * when fired, so the editor sees the data as it is at click time. When the event source is a
 * Component it serves as the dialog parent, and component names embed the tool name so each
 * entry's button can be told apart.
 */
package com.mathworks.mlwidgets.favoritecommands;

import com.mathworks.common.icons.FavoriteIcon;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.accessories.QuickAccessToolBar;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.widgets.desk.DTToolBarCustomizationPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Actions that create, edit and delete favorite commands and categories */
public class FavoriteCommandActions
{
    /**
     * Only a holder for the nested action classes; it is never instantiated.
     */
    private FavoriteCommandActions() { }

    public static class CreateAction extends MJAbstractAction
    {
        public CreateAction()
        {
            super(FavoriteCommandResources.getString("label.NewFavoriteCommand"));
            setButtonOnlyIcon(FavoriteIcon.NEW_FAVORITE.getIcon());
            setTip(FavoriteCommandResources.getString("Tool.new_favorite.Description"));
            setComponentName("NewFavoriteCommand"); //$NON-NLS-1$
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            FavoriteCommandProperties props = new FavoriteCommandProperties();
            // Nothing happens when the source is not a Component, because both the Quick Access
            // check and the dialog parent need one.
            if (e.getSource() instanceof Component) {
                Component comp = (Component)e.getSource();
                QuickAccessToolBar qatb = FavoriteCommands.getQuickAccessToolBar();
                if (qatb != null) {
                    // Pre-ticks the Quick Access option when the clicked button sits inside the
                    // Quick Access toolbar, so New pressed from that toolbar yields a command
                    // already marked for it. Without a toolbar the flag keeps its default.
                    props.setIsOnQuickToolBar(SwingUtilities.isDescendingFrom(comp, qatb.getComponent()));
                }
                FavoriteCommandEditDialog.invoke(comp, props);
            }
        }

    }

    /**
     * Opens the command editor for an existing tool; in read-only mode the editor shows OK instead
     * of Save and Cancel.
     */
    static class EditAction extends MJAbstractAction
    {
        private final TSToolSetContents.Tool fTool;
        private final boolean fIsReadOnly;

        EditAction(TSToolSetContents.Tool tool)
        {
            this(tool, false);
        }

        EditAction(TSToolSetContents.Tool tool, boolean isReadOnly)
        {
            super(FavoriteCommandResources.getString("label.EditFavorite"));
            setTip(FavoriteCommandResources.getString("tooltip.EditFavorite"));
            setButtonOnlyIcon(FavoriteIcon.EDIT.getIcon());
            setComponentName("EditFavorite" + tool.getName()); //$NON-NLS-1$
            fTool = tool;
            fIsReadOnly = isReadOnly;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Properties are rebuilt from fTool on every click rather than once at construction; a
            // non-Component source gives a null parent.
            FavoriteCommandEditDialog.invoke(e.getSource() instanceof Component ?
                            (Component)e.getSource() : null,
                            FavoriteCommands.getInstance().createCommandProperties(fTool),
                            fIsReadOnly);
        }
    }

    public static class DeleteAction extends MJAbstractAction
    {
        private final TSToolSetContents.Tool fTool;

        /**
         * Resolves the gallery item to its tool first, then delegates to the tool constructor.
         */
        public DeleteAction(Item item)
        {
            this(FavoriteCommands.getInstance().getToolFromItem(item));
        }

        DeleteAction(TSToolSetContents.Tool tool)
        {
            super(FavoriteCommandResources.getString("label.DeleteFavorite"));
            setTip(FavoriteCommandResources.getString("tooltip.DeleteFavorite"));
            setButtonOnlyIcon(FavoriteIcon.DELETE.getIcon());
            setComponentName("DeleteFavorite" + tool.getName()); //$NON-NLS-1$
            fTool = tool;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The command's display label, fetched through FavoriteCommands, is argument 0 of the
            // MessageFormat pattern.
            String msg = MessageFormat.format(
                    FavoriteCommandResources.getString("message.ConfirmDelete"), new Object[] {
                                    FavoriteCommands.getInstance().getCommandLabel(fTool)});
            int result = JOptionPane.showConfirmDialog(e.getSource() instanceof Component ?
                    (Component)e.getSource() : null, msg,
                    FavoriteCommandResources.getString("title.ConfirmDelete"),
                    JOptionPane.OK_CANCEL_OPTION);

            // The dialog uses OK_CANCEL_OPTION; JOptionPane.YES_OPTION and OK_OPTION share the
            // value 0, so this test is true only for OK. Cancel or closing the prompt leaves the
            // command untouched.
            if (result == JOptionPane.YES_OPTION) {
                // Removal receives a properties object rebuilt from the tool, not the tool itself.
                FavoriteCommands.getInstance().removeCommand(
                        FavoriteCommands.getInstance().createCommandProperties(fTool));
            }
        }
    }

    /**
     * Toggle that adds one tool to the Quick Access toolbar or removes it, relabeling itself after
     * each change.
     */
    static class AddToQuickAccessAction extends MJAbstractAction
    {
        private final TSToolSetContents.Tool fTool;
        private final TSToolPath fToolPath;
        /**
         * Membership is read once from the Quick Access configuration at construction and
         * afterwards only flipped locally, so changes made elsewhere are not picked up.
         */
        private boolean fIsOnQuickAccess;

        AddToQuickAccessAction(TSToolSetContents.Tool tool)
        {
            fTool = tool;
            // The path must be resolved before isOnQuickAccess() runs, since that check looks this
            // path up.
            fToolPath = FavoriteCommands.getInstance().getPathToTool(fTool);
            fIsOnQuickAccess = isOnQuickAccess();
            // No label is passed to super; label and icon come from here so they match the initial
            // state.
            updateIconAndLabel();
            setComponentName("AddToQuickAccess" + fTool.getName()); //$NON-NLS-1$
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (fIsOnQuickAccess) {
                FavoriteCommands.removeFromQuickAccessToolBar(fToolPath);
            } else {
                FavoriteCommands.addToQuickAccessToolBar(fToolPath);
            }
            // Flipped after the toolbar call so the next click does the opposite. For example, a
            // tool not on the bar is added, the state becomes true, and the label switches to the
            // Remove text.
            fIsOnQuickAccess = !fIsOnQuickAccess;
            updateIconAndLabel();
        }

        private void updateIconAndLabel()
        {
            if (fIsOnQuickAccess) {
                setName(FavoriteCommandResources.getString("label.RemoveFromQuickAccess"));
                setButtonOnlyIcon(new IconSet(new Icon[] {
                    FavoriteIcon.REMOVE_FROM_QUICK_ACCESS_BAR.getIcon()
                }));
            } else {
                setName(FavoriteCommandResources.getString("label.AddToQuickAccess"));
                setButtonOnlyIcon(new IconSet(new Icon[] {
                    FavoriteIcon.ADD_TO_QUICK_ACCESS_BAR.getIcon()
                }));
            }
        }

        private boolean isOnQuickAccess()
        {
            return FavoriteCommands.getQuickAccessConfiguration().containsTool(fToolPath);
        }
    }

    /**
     * Opens the category editor for an existing category; its properties are built at click time.
     */
    static class EditCategoryAction extends MJAbstractAction
    {
        private final TSToolSetContents.Tool fTool;

        EditCategoryAction(TSToolSetContents.Tool category)
        {
            super(FavoriteCommandResources.getString("label.EditCategory"));
            setTip(FavoriteCommandResources.getString("tooltip.EditCategory"));
            setButtonOnlyIcon(FavoriteIcon.EDIT.getIcon());
            setComponentName("EditCategory" + category.getName()); //$NON-NLS-1$
            fTool = category;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            FavoriteCategoryEditDialog.invoke(e.getSource() instanceof Component ?
                    (Component)e.getSource() : null,
                    FavoriteCommands.getInstance().createCategoryProperties(fTool));
        }
    }

    static class DeleteCategoryAction extends MJAbstractAction
    {
        private final TSToolSetContents.Tool fTool;

        DeleteCategoryAction(TSToolSetContents.Tool category)
        {
            super(FavoriteCommandResources.getString("label.DeleteCategory"));
            setTip(FavoriteCommandResources.getString("tooltip.DeleteCategory"));
            setButtonOnlyIcon(FavoriteIcon.DELETE.getIcon());
            setComponentName("DeleteCategory" + category.getName()); //$NON-NLS-1$
            fTool = category;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Uses the tool's own label, unlike DeleteAction, which asks FavoriteCommands for the
            // command label.
            String msg = MessageFormat.format(
                    FavoriteCommandResources.getString("message.ConfirmCategoryDelete"),
                    new Object[] {fTool.getLabel() });

            int result = JOptionPane.showConfirmDialog(e.getSource() instanceof Component ?
                    (Component)e.getSource() : null, msg,
                    FavoriteCommandResources.getString("title.ConfirmCategoryDelete"),
                    JOptionPane.OK_CANCEL_OPTION);

            // Same OK/YES equivalence as in DeleteAction: only OK removes the category.
            if (result == JOptionPane.YES_OPTION) {
                FavoriteCommands.getInstance().removeCategory(fTool);
            }
        }
    }

    /**
     * Opens the desktop toolbar customization panel on its Quick Access page and expands the
     * default favorites category in it.
     */
    static class CustomizeQuickAccessAction extends MJAbstractAction
    {
        CustomizeQuickAccessAction()
        {
            setComponentName("CustomizedQuickAccessToolBar"); //$NON-NLS-1$
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The panel is shown first; the expand request below then goes to the Quick Access
            // customization panel.
            MatlabDesktopServices.getDesktop().showToolBarCustomizationPanel("QUICK_ACCESS_PANEL");
            // The path starts at "home"/"code", then descends to the favorite_commands tool and
            // its default_category, both looked up in the tool set named by ROOT_TOOL_SET_NAME.
            TSToolPath target =
                new TSToolPath("home", "code").
                    appendTool("favorite_commands", FavoriteCommandConstants.ROOT_TOOL_SET_NAME).
                    appendTool("default_category", FavoriteCommandConstants.ROOT_TOOL_SET_NAME);
            DTToolBarCustomizationPanel.getQuickAccessCustomizationPanel().expandNode(target);
        }
    }

    /**
     * Opens the category editor with blank properties to create a new category.
     */
    public static class NewCategoryAction extends MJAbstractAction
    {
        public NewCategoryAction()
        {
            super(FavoriteCommandResources.getString("label.NewFavoriteCategory"));
            setButtonOnlyIcon(FavoriteIcon.NEW_FAVORITE_CATEGORY.getIcon());
            setTip(FavoriteCommandResources.getString("Tool.new_category.Description"));
            setComponentName("NewFavoriteCommandCategory"); //$NON-NLS-1$
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The parent stays null when the source is not a Component; unlike CreateAction, the
            // editor still opens.
            Component comp = null;
            if (e.getSource() instanceof Component) {
                comp = (Component)e.getSource();
            }
            FavoriteCategoryEditDialog.invoke(comp, new FavoriteCategoryProperties());
        }
    }
}
