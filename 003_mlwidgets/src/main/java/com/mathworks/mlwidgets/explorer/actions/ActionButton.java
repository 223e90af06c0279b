package com.mathworks.mlwidgets.explorer.actions;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mlwidgets.explorer.DocumentTable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.MenuUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.widgets.PopupMenuCustomizer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/**
 * An abstract drop down button based on Java actions. The user configures the drop down through the
 * {@link Customizer}.
 */
public class ActionButton {
    public interface Customizer {
        /**
         * Populate the main menu associated with the action button. This method will be called every time
         * the drop down is displayed. The {@code newFileMenu} is a submenu than can optionally be added to
         * the main {@code menu}. The {@code source} is the action button component and the {@code menu}
         * is the root menu for the drop down action button.
         *
         * @param source the button constructing the drop down menu
         * @param menu the root menu for the drop down
         * @param newFileMenu the new file submenu than can optionally be added to the {@code menu}
         */
        void customize(JComponent source, JPopupMenu menu, MJMenu newFileMenu);
    }

    private final DropdownButton fComponent;

    public ActionButton(final DocumentTable table, final int preferredHeight,
                        final Customizer customizer) {
        // The submenu's own action does nothing; it only supplies the label, and its items are the
        // new-file options built once here from the table.
        final MJMenu newFileMenu = new MJMenu(new MJAbstractAction(ExplorerResources.getString("tooltip.newfile")) {
            public void actionPerformed(ActionEvent e) {
            }
        });

        for (Action action : MenuUtils.getNewFileOptions(table)) {
            newFileMenu.add(action);
        }

        // Width follows the button's normal layout but the height is pinned to preferredHeight so
        // the button lines up with its toolbar.
        fComponent = new DropdownButton() {
            public Dimension getPreferredSize() {
                return new Dimension((int) super.getPreferredSize().getWidth(), preferredHeight);
            }
        };

        if (PlatformInfo.isMacintosh()) {
            // On the Mac look and feel the button gets extra padding; other platforms keep the
            // default margin.
            fComponent.setMargin(new Insets(5, 6, 6, 6));
        }

        fComponent.setIcon(DocumentIcon.ACTIONS.getIcon());
        // The disabled icon is derived from the same icon by the current look and feel rather than
        // stored separately.
        fComponent.setDisabledIcon(UIManager.getLookAndFeel().getDisabledIcon(
          fComponent, DocumentIcon.ACTIONS.getIcon()));
        fComponent.setToolTipText(ExplorerResources.getString("tooltip.actions"));
        // Called each time the drop down opens, so the customizer rebuilds the menu contents on
        // every display and can reflect the current state.
        fComponent.setPopupMenuCustomizer(new PopupMenuCustomizer() {
            public void customize(JPopupMenu menu) {
                customizer.customize(fComponent, menu, newFileMenu);
            }
        });

        // Runs last so toolbar styling is applied after icon, tooltip and margin are set.
        MJToolBar.configureButton(fComponent);
    }

    public JComponent getComponent() {
        return fComponent;
    }
}
