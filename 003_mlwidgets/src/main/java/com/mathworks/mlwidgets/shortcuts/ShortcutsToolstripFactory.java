/*
 * Builds the Shortcuts toolstrip tab and a standalone Shortcuts section from the shortcut store.
 * createTab fills the tab through populateTab and registers a favorites listener that clears and
 * rebuilds the tab whenever that listener fires. One MouseListener is shared by the tab component
 * and every shortcut button, so a popup-trigger click opens a menu: on a shortcut button it offers
 * edit and delete for that shortcut, and everywhere it offers create, organize and help. Shortcut
 * buttons evaluate their callback in MATLAB when MATLAB is available. Each section gets a
 * DropTarget that accepts dragged text and opens the shortcut editor for that section's category.
 */
package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.ShortcutIcon;
import com.mathworks.desktop.client.ClientCollection;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.sections.SectionBuilder;
import com.mathworks.toolstrip.sections.ToolstripSections;
import com.mathworks.util.Log;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ShortcutsToolstripFactory {
    private ShortcutsToolstripFactory(){}
    
    private final static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");
    /**
     * Null when MATLAB isn't available; ShortcutAction then ignores clicks.
     */
    private final static Matlab sMatlab = Matlab.isMatlabAvailable() ? new Matlab() : null;
    /**
     * Category names are loaded from the bundle, and categories from the store are matched against
     * these strings with equals.
     */
    private final static String NO_CATEGORY = sRes.getString("node.category.None");
    private final static String MATLAB_TOOLBAR_CATEGORY = sRes.getString("xml.Toolbar");
    private final static String HELP_CATEGORY = sRes.getString("xml.Help");
    /**
     * Labels listed here are hidden from the tab in every category; getShortcutsInCategory filters
     * them out by exact label match.
     */
    private final static String[] SUPRESSED_LABELS = new String[] {sRes.getString("toolbar.Default"),
            sRes.getString("toolbar.WhatsNew"),
            sRes.getString("invisible.Default")};
    
    /**
     * Holds only the create and organize buttons, with no shortcuts, context menu or drop target.
     */
    public static ToolstripSection createHomeSection() {
        // Create the section and add the actions.
        Action createAction = new CreateShortcutAction();
        TSButton createButton = new TSButton(createAction);
        Action organizeAction = new OrganizeAction();
        TSButton organizeButton = new TSButton(organizeAction);
        return ToolstripSections.newSectionBuilder("shortcuts", "Shortcuts").add(createButton).add(organizeButton).build();
    }

    /**
     * Only the Help category is excluded. A null category throws NullPointerException, because
     * equals is called on the argument.
     */
    public static boolean isCategoryIncluded(final String aCategory) {
        return !aCategory.equals(HELP_CATEGORY);
    }

    /**
     * Stops at the first included category that has at least one shortcut not in the hidden-label
     * list; for example, a store holding only Help shortcuts leaves the result true. The 'None'
     * and toolbar categories count here even though populateTab shows their shortcuts in the
     * general section.
     */
    public static boolean isTabEmpty() {
        boolean result = true;

        for (String category: ShortcutUtils.getShortcutCategories()) {
            if (isCategoryIncluded(category) && !getShortcutsInCategory(category).isEmpty()) {
                result = false;
                break;
            }
        }  

        return result;
    }


    public static ToolstripTab createTab() {
        final ToolstripTab tab = new DefaultToolstripTab("shortcuts", "Shortcuts");
        final MouseListener listener = new ContextClickHandler();
        // The listener is also on the tab itself, so right-clicking empty tab space shows the menu
        // without edit or delete entries.
        tab.getComponent().addMouseListener(listener);
        populateTab(tab, listener);

        ShortcutUtils.addFavoritesListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clearing first is needed because populateTab only adds sections; without it
                // every rebuild would duplicate the existing sections on the same tab object.
                clearTab(tab);
                populateTab(tab, listener);
            }
        });

        return tab;
    }
    
    /**
     * The general section is always added, even with no shortcuts, and is followed by one section
     * for each other category that has visible shortcuts.
     */
    private static void populateTab(final ToolstripTab tab, final MouseListener listener) {

        // General Section
        SectionBuilder general = ToolstripSections.newSectionBuilder("general", "General");
        // Add the create and organize actions.
        general.add(new TSButton(new CreateShortcutAction()));
        general.add(new TSButton(new OrganizeAction()));
        general.separator();
        // Add the toolbar buttons - Note if 'None' is a category the toolbar category is populated with those shortcuts along with the original toolbar children
        List<Shortcut> toolbarContents = getShortcutsInCategory(MATLAB_TOOLBAR_CATEGORY);
        // getShortcutsInCategory returns a new ArrayList, so appending the 'None' shortcuts here
        // leaves the store untouched.
        toolbarContents.addAll(getShortcutsInCategory(NO_CATEGORY));
        addShortcutsToSection(general, MATLAB_TOOLBAR_CATEGORY, toolbarContents, listener);
        ToolstripSection generalSection = general.build();
        tab.getModel().add(generalSection);
        // Enable DnD
        new DropTarget(generalSection.getComponent(), new ShortcutDropListener());

        // Category Sections
        for (String category: ShortcutUtils.getShortcutCategories()) {

            // Skip the categories that have special handling - Toolbar (which is the general section), 'None', Help (which is never shown)
            if (category.equals(MATLAB_TOOLBAR_CATEGORY) ||
                category.equals(NO_CATEGORY) ||
                category.equals(HELP_CATEGORY)) {
                // These three categories never get a section of their own here.
                continue;
            }

            // Create the section
            SectionBuilder section = ToolstripSections.newSectionBuilder(category, category);
            // Add the icons and their actions
            List<Shortcut> sectionContents = getShortcutsInCategory(category);
            // Only sections with contents are added
            if (!sectionContents.isEmpty()) {
                addShortcutsToSection(section, category, sectionContents, listener);
                ToolstripSection sectionComponent = section.build();
                tab.getModel().add(sectionComponent);
                // Enable DnD 
                new DropTarget(sectionComponent.getComponent(), new ShortcutDropListener(category));
            }
        }
    }

    /**
     * Utility method to remove all components from a tab.
     * @param tab
     */
    private static void clearTab(ToolstripTab tab) {
        // Removes entries from the end until none are left; size is read again on each pass, so
        // any starting count, including zero, empties the model.
        ClientCollection clientCollection = tab.getModel();
        while (clientCollection.size() > 0) {
            clientCollection.remove(clientCollection.size() - 1);
        }
    }


    /**
     * Utility method to add the shortcuts in a category to a toolstrip section
     * @param section
     * @param category
     * @param listener a mouse listener to listen for popup menu requests
     */
    private static void addShortcutsToSection(final SectionBuilder section,
                                              final String category,
                                              final List<Shortcut> shortcuts,
                                              final MouseListener listener) {
        // Lays buttons out in columns of three. For example, seven shortcuts give three buttons, a
        // separator, three buttons, a separator, then one button. The check runs before each add,
        // so there is no trailing separator, and an empty list adds nothing.
        final int MAX_BUTTONS_PER_COLUMN = 3;
        int buttonCount = 0;
        for (Shortcut shortcut: shortcuts) {
            // Break the button column if max reached and add a separator
            if (buttonCount == MAX_BUTTONS_PER_COLUMN) {
                section.separator();
                buttonCount = 0;
            }
            TSButton button = new TSButton(new ShortcutAction(shortcut, category));
            // The shared listener must be on each button so the popup sees a TSButton as the
            // event's component and can offer edit and delete.
            button.addMouseListener(listener);
            section.add(button);
            buttonCount++;
        }
    }

    /**
     * Action which executes the callstring of a given shortcut.
     */
    private static class ShortcutAction extends MJAbstractAction {

        /**
         * ContextClickHandler reads these two fields directly to build its edit and delete
         * entries.
         */
        final private Shortcut iShortcut;
        final private String iCategory;
        
        ShortcutAction(final Shortcut shortcut,
                       final String category) {
            super(shortcut.getLabel(), shortcut.getIcon());
            iShortcut = shortcut;
            iCategory = category;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The callback string is evaluated with its output sent to the console; when MATLAB
            // isn't available the click does nothing.
            if (sMatlab != null) {
                sMatlab.evalConsoleOutput(iShortcut.getCallback());
            }
        }
    }

    /**
     * Utility method to get the shortcuts in a category by iterating through them and removing any Favorites which are suppressed.
     * @param category
     * @return list of Shortcuts which should be displayed in the tab.
     */
    private static List<Shortcut> getShortcutsInCategory(final String category) {
        // Each shortcut is compared against the three hidden labels using exact, case-sensitive
        // equals. The result is a new list in store order that callers are free to modify.
        final Collection<Shortcut> shortcuts = ShortcutUtils.getShortcutsByCategory(category);

        final List<Shortcut> result = new ArrayList<Shortcut>(shortcuts.size());

        for (Shortcut shortcut: shortcuts) {
            boolean isSuppressed = false;
            for (String suppressed: SUPRESSED_LABELS) {
                if (suppressed.equals(shortcut.getLabel())) {
                    isSuppressed = true;
                    break;
                }
            }
            // If it isn't suppressed then add
            if (!isSuppressed) {
                result.add(shortcut);
            }
        }

        return result;
    }

    /**
     * Action to create a new MATLAB Shortcut
     */
    public static class NewShortcutAction extends MJAbstractAction {
        /**
         * Runs the same editor call as CreateShortcutAction, but with a fixed label and no icon.
         */
        public NewShortcutAction() {
            super("MATLAB Shortcut");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            ShortcutEditor.invoke(null, "", null, "", true);
        }
    }


    /**
     * Action to Create a New Shortcut
     */
    private static class CreateShortcutAction extends MJAbstractAction {
        /**
         * A new instance is made for each button and each popup menu, so none of them share state.
         */
        CreateShortcutAction() {
            super(sRes.getString("shortcut.NewShortcut"),
                  ShortcutIcon.NEW.getIcon());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            ShortcutEditor.invoke(null, "", null, "", true);
        }
    }

    /**
     * Action to Organize the shortcuts
     */
    private static class OrganizeAction extends MJAbstractAction {
        OrganizeAction() {
            super(sRes.getString("shortcut.OrganizeShortcuts"),
                  ShortcutIcon.ORGANIZE.getIcon());
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // The frame stays null when the source isn't a Component. When it is, the source's
            // window must be a Frame, or the cast throws ClassCastException.
            Frame frame = null;
            if (e.getSource() instanceof Component) {
                frame =  (Frame) SwingUtilities.windowForComponent((Component) e.getSource());
            }
            ShortcutsOrganizer.invoke(frame);
        }
    }

    /**
     * Action to Show Help
     */
    private static class HelpAction extends MJAbstractAction {
        HelpAction() {
            super(sRes.getString("shortcut.Help"),
                  CommonIcon.HELP.getIcon());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The wait cursor is set only when the source has a window, and it is cleared after
            // displayTopic returns.
            final Window w =  e.getSource() instanceof Component ? SwingUtilities.windowForComponent((Component) e.getSource()) : null;
            if (w != null) {
                GlobalCursor.setWait(w);
            }
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_shortcuts");
            if (w != null) {
                GlobalCursor.clear(w);
            }

        }
    }

    /**
     * Action to Edit a Shortcut
     */
    private static class EditShortcutAction extends MJAbstractAction {

        final private Shortcut iShortcut;
        final private String iCategory;
        
        /**
         * Stores the clicked shortcut and its category so the editor can be opened prefilled with
         * the shortcut's label, callback, icon path and category.
         */
        EditShortcutAction(final Shortcut shortcut,
                           final String category) {
            super(sRes.getString("shortcut.EditShortcut"));
            iShortcut = shortcut;
            iCategory = category;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A wait cursor is shown on the source's window while the editor is being opened, when
            // such a window exists.
            final Window w =  e.getSource() instanceof Component ? SwingUtilities.windowForComponent((Component) e.getSource()) : null;
            if (w != null) {
                GlobalCursor.setWait(w);
            }

            ShortcutEditor.invoke(iShortcut.getLabel(), 
                                  iShortcut.getCallback(), 
                                  iShortcut.getIconPath(), 
                                  iCategory, 
                                  false);
            if (w != null) {
                GlobalCursor.clear(w);
            }
        }
    }

    /**
     * Action to Remove a Shortcut
     */
    private static class DeleteShortcutAction extends MJAbstractAction {

        final private Shortcut iShortcut;
        final private String iCategory;
        
        DeleteShortcutAction(final Shortcut shortcut,
                             final String category) {
            super(sRes.getString("shortcut.DeleteShortcut"));
            iShortcut = shortcut;
            iCategory = category;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final String label = iShortcut.getLabel();
            final String[] messageParts = {label};
            // The label is passed as the pattern's first argument. The same label is used below as
            // the key for removal.
            final String message = MessageFormat.format(sRes.getString("shortcut.ConfirmDelete"), messageParts);
            // The dialog's parent is null when the source isn't a Component.
            final int deleteConfirmed =
                JOptionPane.showConfirmDialog(e.getSource() instanceof Component ? (Component) e.getSource() : null,
                                              message,
                                              sRes.getString("shortcut.ConfirmDeleteTitle"),
                                              JOptionPane.OK_CANCEL_OPTION);
            // Cancel or closing the dialog leaves the shortcut in place; only OK removes it.
            if (deleteConfirmed == JOptionPane.OK_OPTION) {
                System.out.println("Removing " + label + "  from category " + iCategory);
                ShortcutUtils.removeShortcut(iCategory, label);
            }

        }
    }

    /**
     * Handles both press and release, because Swing reports the popup trigger on different events
     * depending on the platform.
     */
    private static class ContextClickHandler extends MouseAdapter {

        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        static void showPopup(MouseEvent e) {
            // Ordinary clicks are ignored; only the platform's popup gesture builds a menu.
            if (e.isPopupTrigger()) {
                MJPopupMenu menu = new MJPopupMenu();
                Component c = e.getComponent();
                // Add the Edit and Delete entries when a shortcut button was clicked.
                if (c instanceof TSButton) {
                    if (((AbstractButton) c).getAction() instanceof ShortcutAction) {
                        ShortcutAction action = (ShortcutAction) ((AbstractButton) c).getAction();
                        menu.add(new EditShortcutAction(action.iShortcut, action.iCategory));
                        menu.add(new DeleteShortcutAction(action.iShortcut, action.iCategory));
                        menu.addSeparator();
                    }
                }
                menu.add(new CreateShortcutAction());
                menu.add(new OrganizeAction());
                menu.add(new HelpAction());
                menu.show(c, e.getX(), e.getY());
            }
        }
    }

    /**
     * A null category marks drops on the general section; otherwise the category is that of the
     * section the listener is attached to.
     */
    public static class ShortcutDropListener implements DropTargetListener {
        final private String iCategory;

        /** Default category is to the "Toolbar" */
        public ShortcutDropListener() {
            this(null);
        }

        /** Allow the category to be specified */
        public ShortcutDropListener(final String category) {
            iCategory = category;
        }

        @Override
        public void dragEnter(DropTargetDragEvent dtde) {
            // Accepts the drag as a copy if either a string or a plain-text flavor is offered.
            // dragOver repeats the same check on each move.
            if (!dtde.isDataFlavorSupported(DataFlavor.stringFlavor) &&
                !dtde.isDataFlavorSupported(DataFlavor.plainTextFlavor)) {
                dtde.rejectDrag();
            } else {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            }
        }

        @Override
        public void dragExit(DropTargetEvent dte) {
            // No-Op
        }

        @Override
        public void dragOver(DropTargetDragEvent dtde) {
            if (!dtde.isDataFlavorSupported(DataFlavor.stringFlavor) &&
                !dtde.isDataFlavorSupported(DataFlavor.plainTextFlavor)) {
                dtde.rejectDrag();
            } else {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            }
        }

        @Override
        public void drop(DropTargetDropEvent dtde) {
            // Only the string flavor is accepted here, so a drag that offers only plain text is
            // accepted while dragging but rejected on drop.
            if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                final Transferable transferable = dtde.getTransferable();
                String transferredPath = null;
                try {
                    // If reading the data fails, the exception is logged, the path stays null and
                    // the editor is still opened.
                    transferredPath = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                } catch (Exception e) {
                    Log.logException(e);
                }
                // Invoke the editor
                final Window w =  dtde.getSource() instanceof Component ? SwingUtilities.windowForComponent((Component) dtde.getSource()) : null;
                if (w != null) {
                    GlobalCursor.setWait(w);
                }
                // Passes this listener's category, which is null for the general section.
                ShortcutEditor.invoke(sRes.getString("shortcut.AddTitle"), null, transferredPath, null, iCategory);
                if (w != null) {
                    GlobalCursor.clear(w);
                }
            } else {
                dtde.rejectDrop();
            }
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent dtde) {
            // No-Op
        }

    }
}
