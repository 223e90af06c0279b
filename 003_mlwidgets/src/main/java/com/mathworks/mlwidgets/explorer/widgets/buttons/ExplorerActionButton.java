/*
 * Builds a toolbar-style action button for a file table whose popup menu is filled by a
 * caller-supplied Customizer. One New File submenu is populated once from the table's new-file
 * options in the constructor. That same submenu is handed to the customizer, together with the
 * button component, each time the popup is customized.
 */
package com.mathworks.mlwidgets.explorer.widgets.buttons;

import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.util.MenuUtils;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.widgets.ActionButton;
import com.mathworks.widgets.PopupMenuCustomizer;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class ExplorerActionButton {

    private final ActionButton fActionButton;

    public static interface Customizer {
        void customize(JComponent parent, JPopupMenu popup, MJMenu newFileMenu);
    }

    public ExplorerActionButton(final FileTable fFileTable,
                                final Customizer customizer) {
        // The submenu's own action only supplies its label; picking an entry runs one of the
        // per-file-type actions added below.
        final MJMenu newFileMenu = new MJMenu(new MJAbstractAction(
                ExplorerResources.getString("tooltip.newfile")) {
            public void actionPerformed(ActionEvent e) {
            }
        });
        newFileMenu.setName("menu.newfile");

        for (Iterator iterator = MenuUtils.getNewFileOptions(fFileTable).iterator(); iterator.hasNext();) {
            final Action action = (Action) iterator.next();
            newFileMenu.add(action);
        }

        fActionButton = ActionButton.createToolBarStyle(new PopupMenuCustomizer() {
            public void customize(final JPopupMenu menu) {
                // fActionButton is read when the popup is customized, which relies on that
                // happening after the constructor has assigned it.
                customizer.customize(fActionButton.getComponent(), menu, newFileMenu);
            }
        });

        fActionButton.getComponent().setToolTipText(ExplorerResources.getString("tooltip.actions"));
    }

    public JComponent getComponent() {
        return fActionButton.getComponent();
    }
}
