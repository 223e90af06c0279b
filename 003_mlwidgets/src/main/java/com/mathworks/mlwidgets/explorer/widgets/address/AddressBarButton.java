/*
 * Implements a breadcrumb button for the address bar. It holds two child panels and shows one at a
 * time inside fComponent: a plain inactive view in NORMAL state, and a custom-painted active view
 * in HOVERED, PRESSED and LOCKED_DOWN states. Mouse handlers on both panels call setState, which
 * swaps the shown panel and fires a "state" property change for listeners such as the button
 * panel. Which handlers the active view gets depends on the constructor. It can run an action on
 * release, toggle on each press, or open a popup menu from the icon area, which it registers with
 * the AddressBar as the current menu.
 */
package com.mathworks.mlwidgets.explorer.widgets.address;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.PopupMenuCustomizer;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
    private final MJLabel fMeasureLabel;
    private final Icon fIcon;
    private final String fText;
    private final JComponent fActiveComponent;
    private final JComponent fInactiveComponent;
    private final PropertyChangeSupport fPropertySupport;
    private AddressBarButtonState fState;

    public static final String STATE_PROPERTY = "state";
    
    /**
     * Icon-only button that runs argActionCode on release; the same icon serves as the pressed and
     * unpressed image, and a right border is drawn.
     */
    AddressBarButton(AddressBar argAddressBar, Icon argAlwaysVisibleIcon, Runnable argActionCode)
    {
        this(argAddressBar, null, argAlwaysVisibleIcon, argAlwaysVisibleIcon, true, null, argActionCode, null, null);
    }
    
    /**
     * Icon-only menu button; with no explicit anchor, the menu opens under this button at the
     * icon's left edge.
     */
    AddressBarButton(AddressBar argAddressBar, Icon argAlwaysVisibleIcon, PopupMenuCustomizer argPopupCode)
    {
        this(argAddressBar, null, argAlwaysVisibleIcon, argAlwaysVisibleIcon, true, null, null, null, argPopupCode);
    }
    
    /**
     * Icon-only toggle button; each press flips it and passes the new on/off value to
     * argToggleCode.
     */
    AddressBarButton(AddressBar argAddressBar, Icon argAlwaysVisibleIcon, ParameterRunnable<Boolean> argToggleCode)
    {
        this(argAddressBar, null, argAlwaysVisibleIcon, argAlwaysVisibleIcon, true, null, null, argToggleCode, null);
    }
    
    /**
     * Icon-only menu button whose popup opens at x 0 under argPopupAnchor instead of under the
     * button.
     */
    AddressBarButton(AddressBar argAddressBar, Icon argAlwaysVisibleIcon, Component argPopupAnchor, boolean argRightBorder, PopupMenuCustomizer argPopupCode)
    {
        this(argAddressBar, null, argAlwaysVisibleIcon, argAlwaysVisibleIcon, argRightBorder, argPopupAnchor, null, null, argPopupCode);
    }

    /**
     * Text breadcrumb that may take both an action and a menu: releases outside the icon strip run
     * the action, and presses inside it open the menu.
     */
    AddressBarButton(AddressBar argAddressBar, String argText, Icon argPressedIcon, Icon argUnpressedIcon, boolean argRightBorder, Runnable argActionCode, PopupMenuCustomizer argPopupCode)
    {
        this(argAddressBar, argText, argPressedIcon, argUnpressedIcon, argRightBorder, null, argActionCode, null, argPopupCode);
    }
    
    private AddressBarButton(AddressBar argAddressBar, final String argText, Icon argPressedIcon, Icon argUnpressedIcon, boolean argRightBorder, Component argPopupAnchor, Runnable argActionCode, ParameterRunnable<Boolean> argToggleCode, PopupMenuCustomizer argPopupCode)
    {
        fAddressBar = argAddressBar;
        fPropertySupport = new PropertyChangeSupport(this);
        // Never added to the UI; it only supplies the default label font, used for minimum-width
        // measurement and for painting the active view.
        fMeasureLabel = new MJLabel();
        // Only the unpressed icon is kept; it is used for the inactive view, the minimum width and
        // getIconRect.
        fIcon = argUnpressedIcon;
        fText = argText;
        
        fComponent = new MJPanel(new BorderLayout(0, 0))
        {
            // With both icon and text, the minimum width is the width of "M..." plus the icon
            // width plus 4, so the layout can shrink the crumb to truncated text. For example, 20
            // px of text and a 9 px icon give 33. Otherwise the panel's default minimum width is
            // used.
            public Dimension getMinimumSize()
            {
                FontMetrics metrics = getFontMetrics(fMeasureLabel.getFont());
                
                final int minWidth;
                
                if (fIcon != null && fText != null)
                {
                    // Leave room for the icon plus a short truncated text.
                    minWidth = metrics.stringWidth("M...") + fIcon.getIconWidth() + 4;
                }
                else
                {
                    minWidth = (int) super.getMinimumSize().getWidth();
                }
                
                return new Dimension(minWidth, (int) super.getMinimumSize().getHeight());
            }
        };
        
        // The inactive view must exist first, because the active view takes its preferred size
        // from it and the menu x offset is computed from that size.
        fInactiveComponent = buildInactiveComponent();
        fActiveComponent = buildActiveComponent(argPressedIcon, argUnpressedIcon, argActionCode, argToggleCode, argPopupCode, argRightBorder, fInactiveComponent, argPopupAnchor);

        // Applies the address bar background to every descendant of both views, including the one
        // not currently shown.
        for (Component next : getAllComponents())
        {
            next.setBackground(argAddressBar.getBackground());
        }
        
        // fState is still null here, so setState installs the inactive view and fires a change
        // from null to NORMAL.
        setState(AddressBarButtonState.NORMAL);
    }

    public JComponent getComponent()
    {
        return fComponent;
    }
    
    /**
     * Collects descendants depth-first, inactive view first; the two view panels themselves are
     * not included.
     */
    public Component[] getAllComponents()
    {
        List<Component> result = new Vector<Component>();
        
        addAllRecursively(fInactiveComponent, result);
        addAllRecursively(fActiveComponent, result);
        
        return result.toArray(new Component[result.size()]);
    }
    
    private static void addAllRecursively(JComponent argComponent, List<Component> argOutput)
    {
        for (Component next : argComponent.getComponents())
        {
            argOutput.add(next);
            // Every child must be a JComponent for this cast to succeed.
            addAllRecursively((JComponent) next, argOutput);
        }
    }
    
    public AddressBarButtonState getState()
    {
        return fState;
    }
    
    /**
     * On any real state change it removes the current view and adds the inactive view for NORMAL
     * or the active view otherwise. A move such as HOVERED to PRESSED re-adds the same active
     * view. Revalidate and repaint run on every call.
     */
    void setState(AddressBarButtonState argNewState)
    {
        AddressBarButtonState oldState = fState;
        
        fState = argNewState;
        
        if (oldState == null || !oldState.equals(argNewState))
        {
            fComponent.removeAll();
            
            if (argNewState.equals(AddressBarButtonState.NORMAL))
            {
                fComponent.add(fInactiveComponent, BorderLayout.CENTER);
            }
            else
            {
                fComponent.add(fActiveComponent, BorderLayout.CENTER);
            }
        }
        
        // PropertyChangeSupport does not fire when old and new are equal and non-null, so
        // listeners see only actual changes.
        fPropertySupport.firePropertyChange(STATE_PROPERTY, oldState, getState());
        fComponent.revalidate();
        fComponent.repaint();
    }

    public void addPropertyChangeListener(PropertyChangeListener argListener)
    {
        fPropertySupport.addPropertyChangeListener(argListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener argListener)
    {
        fPropertySupport.removePropertyChangeListener(argListener);
    }

    /**
     * Text goes in the centre with the icon to the east, or a lone icon is centred. With neither,
     * the panel stays empty. Hovering this view swaps in the active view.
     */
    private JComponent buildInactiveComponent()
    {
        MJPanel result = new StateComponent();
        
        if (fText != null)
        {
            MJLabel label = new MJLabel(fText, false) {
                @Override public Dimension getPreferredSize()
                {
                    // Pads the text's preferred width by 6 px.
                    return new Dimension((int) super.getPreferredSize().getWidth() + 6, (int) super.getPreferredSize().getHeight());
                }
            };
            
            label.setText(fText);
            label.setName("addressBarBreadCrumbText");
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setVerticalAlignment(SwingConstants.CENTER);
            result.add(label, BorderLayout.CENTER);
            
            if (fIcon != null)
            {
                MJLabel iconLabel = new MJLabel(fIcon);
                iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
                iconLabel.setName("addressBarBreadCrumbArrow");
                result.add(iconLabel, BorderLayout.EAST);
            }
        }
        else if (fIcon != null)
        {
            MJLabel label = new MJLabel(fIcon);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            result.add(label, BorderLayout.CENTER);
        }
        
        result.addMouseListener(new HoverHandler());
        result.addMouseMotionListener(new HoverHandler());
        
        return result;
    }
    
    private JComponent buildActiveComponent(final Icon argPressedIcon, final Icon argUnpressedIcon, Runnable argActionCode, ParameterRunnable<Boolean> argToggleCode, PopupMenuCustomizer argPopupCode, final boolean argRightBorder, final JComponent argInactiveComponent, Component argPopupAnchor)
    {
        // Matching the inactive view's preferred size keeps the row from shifting when the views
        // swap. Painting is left entirely to PaintingUtils, which draws the pressed look in
        // PRESSED and LOCKED_DOWN.
        MJPanel result = new StateComponent() {
            @Override public Dimension getPreferredSize()
            {
                return argInactiveComponent.getPreferredSize();
            }
            
            @Override
            public void paintComponent(Graphics g)
            {
                PaintingUtils.paintHoveredButton(g, this, argUnpressedIcon, argPressedIcon, fText, fMeasureLabel.getFont(), getState() == AddressBarButtonState.PRESSED || getState() == AddressBarButtonState.LOCKED_DOWN, argRightBorder);
            }
        };
        
        if (argPopupCode != null)
        {
            // With no explicit anchor, the menu is shown under fComponent at x = preferred width
            // minus icon width, the icon's left edge; for example, 60 minus 9 gives 51. With an
            // explicit anchor, x is 0.
            result.addMouseListener(new MenuHandler(argPopupCode, argPopupAnchor == null ? fComponent : argPopupAnchor, argPopupAnchor == null ? (fIcon == null ? 0 : (int) result.getPreferredSize().getWidth() - fIcon.getIconWidth()) : 0));
        }

        // Action and toggle handlers are exclusive; an action wins if both are given.
        if (argActionCode != null)
        {
            result.addMouseListener(new ActionHandler(argActionCode));
        }
        else if  (argToggleCode != null)
        {
            result.addMouseListener(new ToggleHandler(argToggleCode));
        }
        
        result.addMouseListener(new HoverHandler());
        result.addMouseMotionListener(new HoverHandler());
        
        result.setName("active");
        
        return result;
    }
    
    /**
     * The rightmost icon-width strip at full height, in fComponent's coordinates. With no icon it
     * is a zero-size rectangle, which contains no point.
     */
    private Rectangle getIconRect()
    {
        return new Rectangle (fIcon == null ? 0 : fComponent.getWidth() - fIcon.getIconWidth(), 0, fIcon == null ? 0 : fIcon.getIconWidth(), fComponent.getHeight());
    }
    
    /**
     * Fixed height: the preferred height of a label reading "Aj", plus 6 px, or plus 4 on
     * Macintosh and on Windows other than XP. Minimum and maximum equal the preferred size, so the
     * layout cannot stretch it.
     */
    private class StateComponent extends MJPanel
    {
        private final int fPreferredHeight;
        
        StateComponent()
        {
            super(new BorderLayout(0, 0));
            
            setBackground(fAddressBar.getBackground());
            
            int extraHeight = 6;

            if (PlatformInfo.isMacintosh())
            {
                extraHeight = 4;
            }
            else if (PlatformInfo.isWindows() && !PlatformInfo.isWindowsXP())
            {
                extraHeight = 4;
            }
            
            fPreferredHeight = (int) (new MJLabel("Aj").getPreferredSize().getHeight() + extraHeight);
        }
        
        public Dimension getMinimumSize()
        {
            return getPreferredSize();
        };
        
        @Override
        public Dimension getMaximumSize()
        {
            return getPreferredSize();
        }

        public Dimension getPreferredSize()
        {
            return new Dimension((int) super.getPreferredSize().getWidth(), fPreferredHeight);
        };
    }
    
    /**
     * Never leaves LOCKED_DOWN, so an open menu or a toggled-on button keeps its look. mouseMoved
     * re-asserts HOVERED after a release or a menu close, while drags change nothing.
     */
    private class HoverHandler extends MouseAdapter
    {
        @Override
        public void mouseEntered(MouseEvent argEvent)
        {
            if (getState() != AddressBarButtonState.LOCKED_DOWN)
            {
                setState(AddressBarButtonState.HOVERED);
            }
        }
        
        @Override
        public void mouseExited(MouseEvent argEvent)
        {
            if (getState() != AddressBarButtonState.LOCKED_DOWN)
            {
                setState(AddressBarButtonState.NORMAL);
            }
        }
        
        @Override
        public void mouseDragged(MouseEvent argEvent)
        {
        }
        
        @Override
        public void mouseMoved(MouseEvent argEvent)
        {
            if (getState() != AddressBarButtonState.LOCKED_DOWN)
            {
                setState(AddressBarButtonState.HOVERED);
            }
        }
    }

    private class ActionHandler extends MouseAdapter
    {
        private final Runnable fActionCode;
        
        ActionHandler(Runnable argActionCode)
        {
            fActionCode = argActionCode;
        }
        
        @Override
        public void mousePressed(MouseEvent e)
        {
            if (getState() != AddressBarButtonState.LOCKED_DOWN)
            {
                setState(AddressBarButtonState.PRESSED);
            }
        }
        
        @Override
        public void mouseReleased(MouseEvent e)
        {
            if (getState() != AddressBarButtonState.LOCKED_DOWN)
            {
                setState(AddressBarButtonState.HOVERED);
                
                // On text buttons a release inside the icon strip does not run the action, since
                // that strip belongs to the menu; icon-only buttons run it anywhere.
                if (fText == null || !getIconRect().contains(e.getPoint()))
                {
                    fActionCode.run();
                }
            }
        }
    }
    
    /**
     * Each press alternates between LOCKED_DOWN with run(true) and HOVERED with run(false).
     */
    private class ToggleHandler extends MouseAdapter
    {
        private final ParameterRunnable<Boolean> fToggleCode;
        
        ToggleHandler(ParameterRunnable<Boolean> argToggleCode)
        {
            fToggleCode = argToggleCode;
        }
        
        @Override
        public void mousePressed(MouseEvent e)
        {
            if (getState() != AddressBarButtonState.LOCKED_DOWN)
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
    
    /**
     * iMenu is non-null exactly while this handler's menu is open; a press then closes it instead
     * of opening another.
     */
    private class MenuHandler extends MouseAdapter
    {
        private final PopupMenuCustomizer iCustomizer;
        private final Component iAnchor;
        private final int iAnchorX;
        private      MJPopupMenu iMenu;
        
        MenuHandler(PopupMenuCustomizer argCustomizer, Component argAnchor, int argAnchorX)
        {
            iCustomizer = argCustomizer;
            iAnchor = argAnchor;
            iAnchorX = argAnchorX;
        }
        
        @Override
        public void mousePressed(MouseEvent e)
        {
            if (iMenu != null)
            {
                // Clears the address bar's current menu only if it is still this one.
                if (fAddressBar.getCurrentMenu() == iMenu)
                {
                    fAddressBar.setCurrentMenu(null);
                }
                
                iMenu.setVisible(false);
                iMenu = null;
                setState(AddressBarButtonState.HOVERED);
            }
            else if (getIconRect().contains(e.getPoint()))
            {
                setState(AddressBarButtonState.LOCKED_DOWN);
                iMenu = new MJPopupMenu();
                fAddressBar.setCurrentMenu(iMenu);
                iCustomizer.customize(iMenu);
                iMenu.setName("AddressSelectionMenu");
                iMenu.show(iAnchor, iAnchorX, iAnchor.getHeight());
                
                // Whatever hides the menu, the reset runs later on the event thread, so code still
                // running in the current event sees iMenu set.
                iMenu.addPopupMenuListener(new PopupMenuListener()
                {
                    public void popupMenuCanceled(PopupMenuEvent arg0)
                    {
                    }
                    
                    public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0)
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                iMenu = null;
                                setState(AddressBarButtonState.HOVERED);
                            }
                        });
                    }
                    
                    public void popupMenuWillBecomeVisible(PopupMenuEvent arg0)
                    {
                        
                    }
                });
            }
        }
    }
}
