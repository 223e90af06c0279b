/*
 * Builds one Swing address-bar button that swaps between two prebuilt child panels as its state
 * changes. A static inactive panel is shown in NORMAL. A custom-painted active panel is shown in
 * HOVERED, PRESSED and LOCKED_DOWN. Mouse listeners on both panels call setState, which replaces
 * the outer panel's content and fires a "state" property change. The active panel can also run an
 * action, flip a toggle, or open a popup menu from the icon strip at the right edge. An open menu
 * is recorded as the shared AddressBar's current menu.
 */
package com.mathworks.mlwidgets.explorer.address;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.PopupMenuCustomizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

final class AddressBarButton
{
    private final AddressBar fAddressBar;
    private final MJPanel fComponent;
    /**
     * Never placed in a container here; only its font is read, for the minimum-width measurement
     * and for painting text in the active panel.
     */
    private final MJLabel fMeasureLabel;
    /**
     * The normal icon. It also sizes the minimum width and the icon hit strip returned by
     * getIconRect.
     */
    private final Icon fIcon;
    private final String fText;
    /**
     * Both are built once in the constructor, and setState swaps them into fComponent.
     */
    private final JComponent fActiveComponent, fInactiveComponent;
    private final PropertyChangeSupport fPropertySupport;

    /**
     * Stays null until the constructor's setState call, so the first call always counts as a
     * change.
     */
    private AddressBarButtonState fState;

    /**
     * Property name fired by setState; AddressBarButtonPanel listens for it to coordinate hovering
     * across buttons.
     */
    public static final String STATE_PROPERTY = "state";

    /**
     * Icon-only button that runs aActionCode. The same icon is used hovered and unhovered, and the
     * right border is drawn.
     */
    AddressBarButton(AddressBar aAddressBar,
                     Icon iAlwaysIcon,
                     Runnable aActionCode)
    {
        this(aAddressBar, null, iAlwaysIcon, iAlwaysIcon, true, null, aActionCode, null, null);
    }

    /**
     * Icon-only menu button. A null anchor makes the menu open under fComponent itself, aligned
     * with the icon.
     */
    AddressBarButton(AddressBar aAddressBar,
                     Icon iAlwaysIcon,
                     PopupMenuCustomizer aMenuCustomizer)
    {
        this(aAddressBar, null, iAlwaysIcon, iAlwaysIcon, true, null, null, null, aMenuCustomizer);
    }

    /**
     * Icon-only toggle button. Each press flips it in and out of LOCKED_DOWN.
     */
    AddressBarButton(AddressBar aAddressBar,
                     Icon iAlwaysIcon,
                     ParameterRunnable<Boolean> iToggleCode)
    {
        this(aAddressBar, null, iAlwaysIcon, iAlwaysIcon, true, null, null, iToggleCode, null);
    }

    /**
     * Menu button whose menu opens under an outside component at x 0 instead of under this button.
     */
    AddressBarButton(AddressBar aAddressBar,
                     Icon iAlwaysIcon,
                     Component aMenuAnchor,
                     boolean aHasRightBorder,
                     PopupMenuCustomizer aMenuCustomizer)
    {
        this(aAddressBar, null, iAlwaysIcon, iAlwaysIcon, aHasRightBorder, aMenuAnchor, null, null, aMenuCustomizer);
    }

    AddressBarButton(AddressBar aAddressBar,
                     String iText,
                     Icon iIconHovered,
                     Icon iIconNormal,
                     boolean aHasRightBorder,
                     Runnable aActionCode,
                     PopupMenuCustomizer aMenuCustomizer)
    {
        this(aAddressBar, iText, iIconHovered, iIconNormal, aHasRightBorder, null, aActionCode, null, aMenuCustomizer);
    }

    /**
     * Action code takes precedence over toggle code, and a menu can be combined with either one.
     */
    private AddressBarButton(AddressBar aAddressBar,
                             String iText,
                             Icon iIconHovered,
                             Icon iIconNormal,
                             boolean aHasRightBorder,
                             Component aMenuAnchor,
                             Runnable aActionCode,
                             ParameterRunnable<Boolean> aToggleCode,
                             PopupMenuCustomizer aMenuCustomizer)
    {
        fAddressBar = aAddressBar;
        fPropertySupport = new PropertyChangeSupport(this);
        fMeasureLabel = new MJLabel();     // Starts out using the default MJLabel font
        fIcon = iIconNormal;
        fText = iText;
        fComponent = new MJPanel(new BorderLayout(0, 0))
        {
            // Workaround for weird interaction between the use of the Forms library and the need for a dynamic minimum
            // size.  If we don't specify a minimum size, then we get the default 10x10 and if we set it in the constructor,
            // it only gets applied when created and doesn't get applied when icons are switched...but we do need it at
            // that point due to the forms library's layout.
            public Dimension getMinimumSize()
            {
                // Only when both icon and text exist is the width computed. For example, "M..." at
                // 25 px plus a 16 px icon plus 4 gives 45.
                FontMetrics fmetrics = getFontMetrics(fMeasureLabel.getFont());
                int width = (fIcon == null || fText == null) ? (int) super.getMinimumSize().getWidth() :
                            fmetrics.stringWidth("M...") + fIcon.getIconWidth() + 4;
                return new Dimension(width, (int) super.getMinimumSize().getHeight());
            }
        };

        // The inactive panel must exist first, because the active panel takes its preferred size
        // from it.
        fInactiveComponent = buildInactiveComponent();
        fActiveComponent = buildActiveComponent(iIconHovered, iIconNormal, aActionCode, aToggleCode, aMenuCustomizer, aHasRightBorder, fInactiveComponent, aMenuAnchor);

        // Covers every descendant of both state panels but not the panels themselves, whose
        // background StateComponent sets.
        for(Component child : getAllComponents())
        {
            child.setBackground(aAddressBar.getBackground());
        }

        // Going from null to NORMAL puts the inactive panel in place and fires the first change
        // from null.
        setState(AddressBarButtonState.NORMAL);
    }

    public JComponent getComponent()
    {
        return fComponent;
    }

    /**
     * Collects descendants only; the two state panels themselves are not included.
     */
    public Component[] getAllComponents()
    {
        List<Component> out = new Vector<Component>();
        addAllRecursively(fInactiveComponent, out);
        addAllRecursively(fActiveComponent, out);
        return out.toArray(new Component[out.size()]);
    }

    /**
     * Casts every child to JComponent, so both panels must contain only JComponents at any depth.
     */
    private static void addAllRecursively(JComponent aContainer, List<Component> oList)
    {
        for(Component child : aContainer.getComponents())
        {
            oList.add(child);
            addAllRecursively((JComponent) child, oList);
        }
    }

    public AddressBarButtonState getState()
    {
        return fState;
    }

    /**
     * Content is swapped only on a real change. The property event and revalidate/repaint run on
     * every call, though PropertyChangeSupport drops events whose old and new values are equal and
     * non-null.
     */
    void setState(AddressBarButtonState aState)
    {
        AddressBarButtonState oldState = fState;
        fState = aState;
        if(oldState == null || !oldState.equals(aState))
        {
            fComponent.removeAll();
            // All three non-NORMAL states share the active panel, which paints itself pressed for
            // PRESSED and LOCKED_DOWN.
            if(aState.equals(AddressBarButtonState.NORMAL))
            {
                fComponent.add(fInactiveComponent, BorderLayout.CENTER);
            }
            else
            {
                fComponent.add(fActiveComponent, BorderLayout.CENTER);
            }
        }

        fPropertySupport.firePropertyChange(STATE_PROPERTY, oldState, getState());
        fComponent.revalidate();
        fComponent.repaint();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        fPropertySupport.addPropertyChangeListener(listener);
    }


    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        fPropertySupport.removePropertyChangeListener(listener);
    }

    private JComponent buildInactiveComponent()
    {
        // Build this state completely as it's static
        MJPanel out = new StateComponent();

        // Text takes the center with the icon on the east edge; an icon alone is centered; with
        // neither the panel stays empty.
        if(fText != null)
        {
            MJLabel label = new MJLabel(fText)
            {
                // Add some padding for the case where there is only text and the background color changes on hover
                @Override
                public Dimension getPreferredSize()
                {
                    return new Dimension((int) super.getPreferredSize().getWidth() + 6, (int) super.getPreferredSize().getHeight());
                }
            };
            label.setText(fText);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            out.add(label, BorderLayout.CENTER);

            // If we have both an icon and a label, than we need the icon too
            if(fIcon != null)
            {
                MJLabel imageLabel = new MJLabel(fIcon);
                imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
                out.add(imageLabel, BorderLayout.EAST);
            }
        }
        // Otherwise, an icon is enough
        else if(fIcon != null)
        {
            MJLabel imageLabel = new MJLabel(fIcon);
            imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
            out.add(imageLabel, BorderLayout.CENTER);
        }

        // The hover listeners read and change only the outer button's state, so inactive and
        // active panels behave the same.
        out.addMouseListener(new HoverHandler());
        out.addMouseMotionListener(new HoverHandler());

        return out;
    }

    private JComponent buildActiveComponent(final Icon iIconHovered,
                                            final Icon iIconNormal,
                                            Runnable aActionCode,
                                            ParameterRunnable<Boolean> aToggleCode,
                                            PopupMenuCustomizer aMenuCustomizer,
                                            final boolean aHasRightBorder,
                                            final JComponent aInactiveState,
                                            Component aMenuAnchor)
    {
        MJPanel out = new StateComponent()
        {
            @Override
            public Dimension getPreferredSize()
            {
                // Keep the same size as when the button isn't hovered over or pressed down
                return aInactiveState.getPreferredSize();
            }

            @Override
            public void paintComponent(Graphics g)
            {
                // HOVERED paints the unpressed hover look, while PRESSED and LOCKED_DOWN paint the
                // pressed look.
                boolean state = getState() == AddressBarButtonState.PRESSED ||
                                getState() == AddressBarButtonState.LOCKED_DOWN;
                PaintingUtils.paintHoveredButton(g, this, iIconNormal, iIconHovered, fText, fMeasureLabel.getFont(), state, aHasRightBorder);
            }
        };

        if(aMenuCustomizer != null)
        {
            // When anchored to this button, the menu's x lines up with the icon's left edge. For
            // example, a preferred width of 60 and a 16 px icon give x = 44, computed once at
            // build time.
            Component menuAnchor = (aMenuAnchor == null) ? fComponent : aMenuAnchor;
            int x = (aMenuAnchor == null && fIcon != null) ? (int) out.getPreferredSize().getWidth() - fIcon.getIconWidth() : 0;
            out.addMouseListener(new MenuHandler(aMenuCustomizer, menuAnchor, x));
        }

        // A button with both kinds of code gets only the action handler.
        if(aActionCode != null)
        {
            out.addMouseListener(new ActionHandler(aActionCode));
        }
        else if(aToggleCode != null)
        {
            out.addMouseListener(new ToggleHandler(aToggleCode));
        }

        out.addMouseListener(new HoverHandler());
        out.addMouseMotionListener(new HoverHandler());

        return out;
    }

    private Rectangle getIconRect()
    {
        // The rightmost strip, one icon wide and the full height of fComponent. For example, width
        // 80 with a 16 px icon covers x 64 to 80. With no icon the strip is empty, so contains is
        // always false.
        return new Rectangle(fIcon == null ? 0 : fComponent.getWidth() - fIcon.getIconWidth(), 0, fIcon == null ? 0 : fIcon.getIconWidth(), fComponent.getHeight());
    }

    /**
     * Every state except LOCKED_DOWN follows the mouse. mouseMoved re-asserts HOVERED, which
     * restores the hover look after a press.
     */
    private class HoverHandler extends MouseAdapter implements MouseMotionListener
    {
        @Override
        public void mouseEntered(MouseEvent e)
        {
            if(getState() != AddressBarButtonState.LOCKED_DOWN)
            {
                setState(AddressBarButtonState.HOVERED);
            }
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
            if(getState() != AddressBarButtonState.LOCKED_DOWN)
            {
                setState(AddressBarButtonState.NORMAL);
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {}

        @Override
        public void mouseMoved(MouseEvent e)
        {
            if(getState() != AddressBarButtonState.LOCKED_DOWN)
            {
                setState(AddressBarButtonState.HOVERED);
            }
        }
    }

    /**
     * A press shows PRESSED; the release returns to HOVERED and then runs the action. Both steps
     * are skipped while LOCKED_DOWN.
     */
    private class ActionHandler extends MouseAdapter
    {
        private final Runnable fActionCode;

        ActionHandler(Runnable aActionCode)
        {
            fActionCode = aActionCode;
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            if(getState() != AddressBarButtonState.LOCKED_DOWN)
            {
                setState(AddressBarButtonState.PRESSED);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            if(getState() != AddressBarButtonState.LOCKED_DOWN)
            {
                setState(AddressBarButtonState.HOVERED);
                // If we clicked on the icon, we'll assume we're clicking for a menu
                if(fText == null || !getIconRect().contains(e.getPoint()))
                {
                    fActionCode.run();
                }
            }
        }
    }

    /**
     * Each press alternates between LOCKED_DOWN with run(true) and HOVERED with run(false). Hover
     * events cannot undo LOCKED_DOWN in the meantime.
     */
    private class ToggleHandler extends MouseAdapter
    {
        private final ParameterRunnable<Boolean> fToggleCode;

        ToggleHandler(ParameterRunnable<Boolean> aToggleCode)
        {
            fToggleCode = aToggleCode;
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            if(getState() != AddressBarButtonState.LOCKED_DOWN)
            {
                setState(AddressBarButtonState.LOCKED_DOWN);
                fToggleCode.run(true);
            }
            else
            {
                setState(AddressBarButtonState.HOVERED);
                fToggleCode.run(false);
            }
        }
    }

    private class MenuHandler extends MouseAdapter
    {
        private final PopupMenuCustomizer iCustomizer;
        private final Component iAnchor;
        private final int iAnchorX;
        /**
         * Non-null while this handler's menu is open; a second press uses it to close the menu.
         */
        private MJPopupMenu iMenu;

        MenuHandler(PopupMenuCustomizer aMenuCustomizer,
                    Component aMenuAnchor,
                    int aMenuAnchorX)
        {
            iCustomizer = aMenuCustomizer;
            iAnchor = aMenuAnchor;
            iAnchorX = aMenuAnchorX;
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            if(iMenu != null)
            {
                // Clears the bar's current menu only if it still refers to this menu, so a newer
                // menu from another button is left alone.
                if(fAddressBar.getCurrentMenu() == iMenu)
                {
                    fAddressBar.setCurrentMenu(null);
                }
                iMenu.setVisible(false);
                iMenu = null;
                setState(AddressBarButtonState.HOVERED);
            }
            else if(getIconRect().contains(e.getPoint()))
            {
                // LOCKED_DOWN is set before the menu shows, so hover events while it is open
                // cannot change the button's look.
                setState(AddressBarButtonState.LOCKED_DOWN);
                iMenu = new MJPopupMenu();
                fAddressBar.setCurrentMenu(iMenu);
                iCustomizer.customize(iMenu);
                iMenu.setName("AddressSelectionMenu");
                // Opens just below the anchor's bottom edge at the offset chosen in
                // buildActiveComponent.
                iMenu.show(iAnchor, iAnchorX, iAnchor.getHeight());
                iMenu.addPopupMenuListener(new PopupMenuListener()
                {
                    public void popupMenuWillBecomeVisible(PopupMenuEvent e){}

                    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
                    {
                        // Allow the menu to clean up first and only then reset us to normal.
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                iMenu = null;
                                setState(AddressBarButtonState.HOVERED);
                            }
                        });
                    }

                    public void popupMenuCanceled(PopupMenuEvent e){}
                });
            }
        }
    }

    /**
     * A fixed-height panel whose width comes from its layout; minimum and maximum equal the
     * preferred size, so layouts cannot stretch it.
     */
    private class StateComponent extends MJPanel
    {
        private final int fPreferredHeight;

        StateComponent()
        {
            super(new BorderLayout(0, 0));

            this.setBackground(fAddressBar.getBackground());

            // Our preferred size is directly related to the height of a MJLabel
            fPreferredHeight = (int) (new MJLabel("Aj").getPreferredSize().getHeight() + (PlatformInfo.isMacintosh() ? 4 : 6));
        }

        @Override
        public Dimension getMinimumSize()
        {
            return getPreferredSize();
        }

        @Override
        public Dimension getMaximumSize()
        {
            return getPreferredSize();
        }

        @Override
        public Dimension getPreferredSize()
        {
            return new Dimension((int) super.getPreferredSize().getWidth(), fPreferredHeight);
        }
    }
}
