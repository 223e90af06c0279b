package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.util.tree.ComponentTree;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.util.tree.VisitStrategy;
import com.mathworks.widgets.grouptable.GroupingTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.JTableHeader;

/**
 * Keeps fonts and colors of a container's component tree in step with preferences, including
 * components added later.
 */
public final class PrefUtils {
    private PrefUtils() {}

    /**
     * Manage the fonts of all components in the container.  If a desktop
     * resource title is provided, then that font will be used, otherwise
     * the TextFont will be used.
     *
     * @param container The container to manage the fonts in.
     * @param desktopResTitle A desktop resource title for the font. If null, the
     *      TextFont will be used.
     */
    public static void manageFonts(final Container container,
                                   final String desktopResTitle) {

        // Create a parameter runnable which updates the font of the desired component.
        final ParameterRunnable code = new ParameterRunnable<Component>() {
            public void run(final Component component) {
                if (desktopResTitle == null) {
                    component.setFont(FontPrefs.getTextFont());
                }
                else {
                    component.setFont(FontPrefs.getFontForComponent(desktopResTitle));
                }
                // Row height depends on the font, so tables must re-measure after a font change;
                // runRecursively does this again.
                if (component instanceof GroupingTable) {
                    ((GroupingTable)component).adjustRowHeight();
                }
            }
        };

        // Add the font listener for the appropriate resource.
        if (desktopResTitle != null) {
            // The listener keeps a hard reference to the container and is never removed here, so
            // the container stays reachable for as long as the preference registry.
            FontPrefs.addFontListener(desktopResTitle, new ComponentListener(container, code));
        }
        else {
            FontPrefs.addTextFontListener(new ComponentListener(container, code));
        }

        // Set the font now, and track components added later.
        manage(container, code);
    }

    /**
     * Manage the text color of all components in the container. If the component is a
     * MJEditorPane, the font color will also be set.
     *
     * @param container The container to set the text color for.
     */
    public static void manageTextColor(final Container container) {
        final ParameterRunnable code = new ParameterRunnable<Component>() {
            public void run(final Component component) {
                component.setForeground(ColorPrefs.getTextColor());
                if (component instanceof MJEditorPane) {
                    ((MJEditorPane)component).setFontColor(ColorPrefs.getTextColor());
                }
            }
        };

        ColorPrefs.addColorListener("ColorsText", new ColorListener(container, code));
        manage(container, code);
    }

    /**
     * Manage the background color of all components in the container.
     * Updates the color when the color is changed in the preferences, or a new
     * component is added to the container.
     *
     * @param container  The container to set the background color for.
     */
    public static void manageBackgroundColor(final Container container) {
        final ParameterRunnable code = new ParameterRunnable<Component>() {
            public void run(final Component component) {
                component.setBackground(ColorPrefs.getBackgroundColor());
                if (component instanceof MJEditorPane) {
                    ((MJEditorPane)component).setBackgroundColor(ColorPrefs.getBackgroundColor());
                }
            }
        };

        ColorPrefs.addColorListener("ColorsBackground", new ColorListener(container, code));
        manage(container, code);
    }

    /**
     * Applies the code to the tree now and keeps it applied: every container in the tree, and any
     * added later, gets the same listener, so new children are styled as they appear.
     */
    private static void manage(final Container container,
                               final ParameterRunnable<Component> code) {

        // Set this initially.
        runRecursively(container, code);

        // Add an adapter, and recursively add to all subcomponents.
        final ContainerListener adapter = new ContainerListener() {
            public void componentAdded(final ContainerEvent e) {
                // Assumes the added child is a Container; every Swing component is one, but a
                // plain AWT Component would fail this cast.
                runRecursively((Container)e.getChild(), code);

                // Recursively add adapters. Remove the existing one first
                // to prevent duplicates.
                for(final Container child : findComponentsForFontManagement(e.getChild(), Container.class)) {
                    // A child may already carry this listener, for example when it is moved
                    // between managed containers; removing first keeps one copy so the code does
                    // not run twice.
                    child.removeContainerListener(this);
                    child.addContainerListener(this);
                }
            }

            // Only the listeners are removed; the styling already applied to removed components
            // stays.
            public void componentRemoved(final ContainerEvent e) {
                for(final Container child : findComponentsForFontManagement(e.getChild(), Container.class)) {
                    child.removeContainerListener(this);
                }
            }
        };

        // Add containerlisteners to all components with subcomponents.
        for(final Container child : findComponentsForFontManagement(container, Container.class)) {
            child.addContainerListener(adapter);
        }
    }

    private static class ColorListener implements PrefListener {

        private Container fComp;
        private ParameterRunnable<Component> fCode;

        ColorListener(final Container comp, final ParameterRunnable<Component> code) {
            fComp = comp;
            fCode = code;
        }

        public void prefChanged(final PrefEvent e) {
            runRecursively(fComp, fCode);
        }
    }

    private static class ComponentListener implements FontListener {

        private Container fComp;
        private ParameterRunnable<Component> fCode;

        ComponentListener(final Container comp, final ParameterRunnable<Component> code) {
            fComp = comp;
            fCode = code;
        }

        public void fontChanged(final Font font) {
            runRecursively(fComp, fCode);
        }
    }

    private static void runRecursively(final Container container,
                                       final ParameterRunnable<Component> code) {
        for(final Component component : findComponentsForFontManagement(container, Component.class)) {

            // These checks must match the filter in findComponentsForFontManagement, which already
            // prunes them; they also keep the container itself from being styled when it is one of
            // these kinds.
            if (component instanceof JTableHeader                   // Tables have their font managed separately.
                    || component.getParent() instanceof JTable      // Tables also have their cells managed.
                    || component.getParent() instanceof JList       // Combo-boxes/altering lists should use their GUI interface for fonts.
                    || component instanceof JComboBox               // This is a combo-box, or list-like component.
                    || component instanceof JButton                 // Preserve fonts on buttons
                    || component instanceof JToolBar                // Preserve fonts on toolBar buttons
                    || component instanceof ExplicitColorAndFontProvider) {
                continue;
            }

            code.run(component);
            if (component instanceof GroupingTable) {
                ((GroupingTable)component).adjustRowHeight();
            }
        }
    }

    /**
     * Finds every component of the given type in the subtree under component, including component
     * itself. The predicate stops the walk at table cells, list cells, headers, toolbars, buttons,
     * combo boxes and explicit providers, so their children are skipped too.
     */
    private static <C extends Component> Collection<C> findComponentsForFontManagement(final Component component, final Class<C> type) {
        return TreeUtils.find(TreeUtils.subtree(ComponentTree.getInstance(component), component),
                              new VisitStrategy(new Predicate<Component>() {
                                  public boolean accept(final Component component) {
                                      return !(component.getParent() instanceof JTable)
                                              && !(component.getParent() instanceof JList)
                                              && !(component instanceof JTableHeader)
                                              && !(component instanceof JToolBar)
                                              && !(component instanceof MJButton)
                                              && !(component instanceof JComboBox)
                                              && !(component instanceof ExplicitColorAndFontProvider);
                                  }
                              }, TreeUtils.instanceOf(type)), new HashSet<C>());

    }
}
