/*
 * Builds a toolbar dropdown button whose popup menu is refilled with the new-file actions for the
 * given file table whenever the customizer runs, so the choices follow the table's current state
 * rather than a list fixed at construction. Callers place the button by adding the component from
 * getComponent to a toolbar.
 */
package com.mathworks.mlwidgets.explorer.widgets.buttons;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.util.MenuUtils;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.widgets.PopupMenuCustomizer;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

public final class NewFileButton {

    private final DropdownButton fComponent = new DropdownButton();

    public NewFileButton(final FileTable table) {
        fComponent.setIcon(CommonIcon.NEW.getIcon());
        // The disabled icon is derived from the same NEW icon by the current look and feel.
        fComponent.setDisabledIcon(UIManager.getLookAndFeel().getDisabledIcon(fComponent, CommonIcon.NEW.getIcon()));
        fComponent.setToolTipText(ExplorerResources.getString("tooltip.newfile"));
        fComponent.setPopupMenuCustomizer(new PopupMenuCustomizer() {
            @Override
            public void customize(JPopupMenu menu) {
                // Clearing first keeps earlier entries from piling up across repeated openings.
                menu.removeAll();
                for (MJAbstractAction newFileOption : MenuUtils.getNewFileOptions(table)) {
                    menu.add(newFileOption);
                }
            }
        });

        MJToolBar.configureButton(fComponent);
    }

    public JComponent getComponent() {
        return fComponent;
    }
}
