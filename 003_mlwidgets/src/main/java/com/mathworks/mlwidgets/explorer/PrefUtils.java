/*
 * Keeps the fonts, text colors and background colors of a component tree in line with the user's
 * preferences. Each public method applies a setter to every eligible component now. It also
 * registers a preference listener that reapplies the setter to the whole tree on change. Finally
 * it hooks a ContainerListener into every container, so children added later get the setter and
 * the hook as well. Eligibility is filtered twice: findComponentsForFontManagement limits which
 * components are found, and runRecursively skips table headers, children of tables and lists,
 * combo boxes, buttons, toolbars and ExplicitColorAndFontProvider instances.
 */
package com.mathworks.mlwidgets.explorer;

import com.mathworks.mwswing.MJButton;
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
 * Utility methods for applying global preferences to an arbitrary component hierarchy.
 */
public final class PrefUtils {
    private PrefUtils() {
    }

    /**
     * Manage all fonts in the component hierarchy.
     * 
     * @param container
     *            the root component.
     * @param desktopResTitle
     *            Set to null to use the text font.
     */
    public static void manageFonts(final Container container, final String desktopResTitle) {
        final ParameterRunnable<Component> code = new ParameterRunnable<Component>() {
            public void run(final Component component) {
                if (desktopResTitle == null) {
                    component.setFont(FontPrefs.getTextFont());
                } else {
                    component.setFont(FontPrefs.getFontForComponent(desktopResTitle));
                }
                if (component instanceof GroupingTable) {
                    ((GroupingTable) component).adjustRowHeight();
                }
            }
        };

        // Subscribes only to the font this tree uses: the text font when no title is given,
        // otherwise the font for that title. Changes to other fonts leave the tree alone.
        if (desktopResTitle != null) {
            FontPrefs.addFontListener(desktopResTitle,
                new ComponentListener(container, code));
        } else {
            FontPrefs.addTextFontListener(new ComponentListener(container, code));
        }
        manage(container, code);
    }

    /**
     * Manage all text color in the component hierarchy.
     * 
     * @param container
     *            the root component.
     */
    public static void manageTextColor(final Container container) {
        final ParameterRunnable<Component> code = new ParameterRunnable<Component>() {
            public void run(final Component component) {
                component.setForeground(ColorPrefs.getTextColor());
            }
        };

        // Registered under the ColorsText key, so a text color change reruns the setter over the
        // whole tree.
        ColorPrefs.addColorListener("ColorsText", new ColorListener(container, code));
        manage(container, code);
    }

    /**
     * Manage all background colors in the component hierarchy.
     * 
     * @param container
     *            the root component.
     */
    public static void manageBackgroundColor(final Container container) {
        final ParameterRunnable<Component> code = new ParameterRunnable<Component>() {
            public void run(final Component component) {
                component.setBackground(ColorPrefs.getBackgroundColor());
            }
        };

        ColorPrefs.addColorListener("ColorsBackground", new ColorListener(container, code));
        manage(container, code);
    }

    /**
     * Applies code to the current tree, then listens on every container found so that later
     * additions are handled too.
     */
    private static void manage(final Container container,
                               final ParameterRunnable<Component> code) {
        runRecursively(container, code);

        final ContainerListener listener = new ContainerListener() {
            public void componentAdded(final ContainerEvent event) {
                // A new child subtree gets the setter right away, before the listener is attached
                // to its containers.
                runRecursively((Container) event.getChild(), code);
                for (final Container container : findComponentsForFontManagement(
                    event.getChild(), Container.class)) {
                    // Removing first keeps a container that is added again from ending up with the
                    // listener twice.
                    container.removeContainerListener(this);
                    container.addContainerListener(this);
                }
            }

            public void componentRemoved(final ContainerEvent event) {
                // Detaches from the removed subtree, so components later added inside it are no
                // longer handled.
                for (final Container container : findComponentsForFontManagement(
                    event.getChild(), Container.class)) {
                    container.removeContainerListener(this);
                }
            }
        };

        for (final Container container2 : findComponentsForFontManagement(container,
            Container.class)) {
            container2.addContainerListener(listener);
        }
    }

    /**
     * Reruns its setter over the whole stored tree whenever the color preference changes; the
     * event's contents are not used.
     */
    private static class ColorListener
        implements PrefListener {

        private Container fComp;
        private ParameterRunnable<Component> fCode;

        ColorListener(final Container component, final ParameterRunnable<Component> code) {
            fComp = component;
            fCode = code;
        }

        public void prefChanged(final PrefEvent prefEvent) {
            runRecursively(fComp, fCode);
        }
    }

    /**
     * Font counterpart of ColorListener: any font change reruns the setter over the whole stored
     * tree.
     */
    private static class ComponentListener
        implements FontListener {

        private Container fComp;
        private ParameterRunnable<Component> fCode;

        ComponentListener(final Container component,
                          final ParameterRunnable<Component> code) {
            fComp = component;
            fCode = code;
        }

        public void fontChanged(final Font font) {
            runRecursively(fComp, fCode);
        }

    }

    /**
     * Applies code to each collected component that passes the exclusions below. Children of
     * tables and lists are skipped by checking the component's parent.
     */
    private static void runRecursively(final Container cont,
                                       final ParameterRunnable<Component> code) {
        for (final Component component : findComponentsForFontManagement(cont,
            Component.class)) {
            final boolean fWeHandleThisItem;
            if (!(component instanceof JTableHeader)
                && !(component.getParent() instanceof JTable)
                && !(component.getParent() instanceof JList)
                && !(component instanceof JComboBox) && !(component instanceof JButton)
                && !(component instanceof JToolBar)
                && !(component instanceof ExplicitColorAndFontProvider)) {
                fWeHandleThisItem = true;
            } else {
                fWeHandleThisItem = false;
            }
            
            if (fWeHandleThisItem) {
                code.run(component);
                // Grouping tables recompute their row height after each update.
                if (component instanceof GroupingTable) {
                    ((GroupingTable) component).adjustRowHeight();
                }
            }
        }
    }
    
    /**
     * Gathers into a set the components of type clazz under comp that TreeUtils finds with this
     * predicate, so the results come in no fixed order. The exclusions match runRecursively,
     * except that this one tests MJButton where runRecursively tests JButton.
     */
    private static <C extends Component> Collection<C> findComponentsForFontManagement(final Component comp, final Class<C> clazz) {
        return TreeUtils.find(
            TreeUtils.subtree(ComponentTree.getInstance(comp), comp),
            new VisitStrategy(new Predicate<Component>() {
                public boolean accept(Component item) {
                    return (!(item.getParent() instanceof JTable)
                            && !(item.getParent() instanceof JList) && !(item instanceof JTableHeader)
                            && !(item instanceof JToolBar) && !(item instanceof MJButton)
                            && !(item instanceof JComboBox) && !(item instanceof ExplicitColorAndFontProvider));
                }
            }, TreeUtils.instanceOf(clazz)),
            new HashSet<C>());
    }
}
