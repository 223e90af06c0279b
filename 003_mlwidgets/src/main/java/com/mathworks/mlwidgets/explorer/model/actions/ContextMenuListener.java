/*
 * Shows the explorer's context menu for a popup mouse event. The source first decides whether a
 * menu should appear. Only after that are actions refreshed, the section id order fetched, and the
 * popup built from the contributors using the current selection. Sections are sorted by their
 * position in that id list.
 */
package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionInputSource;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MenuSection;
import com.mathworks.mwswing.PopupListener;

import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;

@SuppressWarnings("UnusedDeclaration")
public class ContextMenuListener extends PopupListener {
    private final ActionInputSource fSource;
    private final JComponent fDefaultComponent;
    private final ActionManager fActionManager;
    private final List<DynamicMenuContributor<FileSystemEntry>> fContributors;

    /**
     * Constructor.
     *
     * @param source              The source (place from which the event originates) action input source
     * @param defaultComponent    Component to use when the listener is triggered
     * @param contributors        Contributors of the popup menu items
     * @param actionManager       Manager that refreshes the actions and orders the menu sections
     */
    @SuppressWarnings("UnusedDeclaration")
    public ContextMenuListener(final ActionInputSource source, final JComponent defaultComponent,
                               final List<DynamicMenuContributor<FileSystemEntry>> contributors, ActionManager actionManager) {
        fSource = source;
        fDefaultComponent = defaultComponent;
        fContributors = contributors;
        fActionManager = actionManager;
    }

    @Override
    public void showPopup(MouseEvent e) {
        // When the source declines, nothing is refreshed and no menu is shown. The actions are
        // refreshed before the section ids and the input are read.
        if (fSource.prepareToShowContextMenu(fDefaultComponent, e)) {
            fActionManager.refreshActions();
            final List<String> ids = fActionManager.getMenuSectionIds();

            final ActionInput currentInput = fSource.getCurrentInput();

            DynamicMenuUtils.showPopupMenu(
                    fDefaultComponent,
                    e.getPoint(),
                    fContributors,
                    currentInput.getSelectionArray(),
                    new Comparator<MenuSection>() {
                        public int compare(MenuSection x, MenuSection y) {
                            // Sections are ranked by their index in ids, and an id missing from
                            // the list gets -1, so it sorts before every listed one. With ids [a,
                            // b], an unknown x against b gives -1 - 1 = -2, so x comes first. Both
                            // indexes lie between -1 and the list size, so the subtraction cannot
                            // overflow.
                            int xIndex = ids.indexOf(x.getId());
                            int yIndex = ids.indexOf(y.getId());
                            return xIndex - yIndex;
                        }
                    });
        }
    }
}
