/*
 * Provides a toolbar dropdown button with the new-file icon and tooltip, whose popup offers one
 * entry per new-file template. The popup customizer refills the menu from
 * MenuUtils.getNewFileOptions each time it runs, and every entry asks the given table to create a
 * file from its template.
 */
package com.mathworks.mlwidgets.explorer;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.widgets.PopupMenuCustomizer;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

public final class NewFileButton {

   private final DropdownButton fComponent;

   public NewFileButton(final DocumentTable table) {
      fComponent = new DropdownButton();
      fComponent.setIcon(CommonIcon.NEW.getIcon());
      // The disabled icon is derived by the current look and feel from the same new-file icon.
      fComponent.setDisabledIcon(UIManager.getLookAndFeel().getDisabledIcon(
            fComponent, CommonIcon.NEW.getIcon()));
      fComponent.setToolTipText(ExplorerResources.getString("tooltip.newfile"));
      fComponent.setPopupMenuCustomizer(
            new PopupMenuCustomizer() {
               @Override
               public void customize(final JPopupMenu menu) {
                  // Clearing first keeps entries from an earlier customization from piling up.
                  menu.removeAll();

                  final List<MJAbstractAction> options = MenuUtils.getNewFileOptions(table);

                  for (final MJAbstractAction action : options) {
                     menu.add(action);
                  }
               }
            });
      MJToolBar.configureButton(fComponent);
   }

   public JComponent getComponent() {
      return fComponent;
   }
}
