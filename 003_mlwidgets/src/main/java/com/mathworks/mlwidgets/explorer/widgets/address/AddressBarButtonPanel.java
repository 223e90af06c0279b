/*
 * Lays out the address bar buttons in one row with a JGoodies FormLayout and keeps at most one of
 * them hovered. Buttons are appended in order, addGap marks one growing empty column at the
 * current position, and each add or removeAll rebuilds the layout. A shared listener on each
 * button's state property resets other hovered buttons to NORMAL. It also starts a 250 ms timer
 * that unhovers buttons the pointer has left, and the timer stops once none is hovered.
 */
package com.mathworks.mlwidgets.explorer.widgets.address;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.lang.StringUtils;

final class AddressBarButtonPanel
{
    private final List<AddressBarButton> fButtons;
    private final MJPanel fComponent;
    private final PropertyChangeListener fChangeListener;
    
    private Timer fUnhoverTimer;
    /**
     * -1 means no gap; otherwise it is the gap's 0-based column, equal to the number of buttons
     * added before addGap.
     */
    private int fGapIndex = -1;
    
    AddressBarButtonPanel()
    {
        fButtons = new ArrayList<AddressBarButton>();
        fComponent = new MJPanel();
        fChangeListener = new StateChangeListener();
    }
    
    public void add(AddressBarButton argButton)
    {
        fButtons.add(argButton);
        
        argButton.addPropertyChangeListener(fChangeListener);
        
        rebuild();
    }
    
    /**
     * Only one gap is allowed; a second call throws IllegalStateException until removeAll resets
     * it.
     */
    public void addGap()
    {
        if (fGapIndex > -1)
        {
            throw new IllegalStateException();
        }
        
        fGapIndex = fButtons.size();
    }
    
    public void removeAll()
    {
        for (AddressBarButton button : fButtons)
        {
            button.removePropertyChangeListener(fChangeListener);
        }
        
        fButtons.clear();
        fGapIndex = -1;
        
        rebuild();
    }
    
    public JComponent getComponent()
    {
        return fComponent;
    }
    
    /**
     * Builds one "fill:d" column per button, plus "fill:0dlu:grow" at fGapIndex if a gap is set.
     * For example, 3 buttons with the gap at 2 give "fill:d,fill:d,fill:0dlu:grow,fill:d". Buttons
     * 0 and 1 go in columns 1 and 2, and button 2 skips to column 4, because FormLayout columns
     * are 1-based.
     */
    private void rebuild()
    {
        List<String> columnSpecs = new ArrayList<String>();
        
        for (int i = 0; i < fButtons.size() + (fGapIndex == -1 ? 0 : 1); i++)
        {
            if (i == fGapIndex)
            {
                columnSpecs.add("fill:0dlu:grow");
            }
            else
            {
                columnSpecs.add("fill:d");
            }
        }
        
        fComponent.removeAll();
        fComponent.setLayout(new FormLayout(StringUtils.join(columnSpecs.toArray(), ","), "p"));
        CellConstraints cc = new CellConstraints();
        
        for (int i = 0; i < fButtons.size(); i++)
        {
            fComponent.add(fButtons.get(i).getComponent(), cc.xy(i >= fGapIndex && fGapIndex > -1 ? i + 2 : i + 1, 1));
        }
        
        fComponent.revalidate();
        fComponent.repaint();
    }
    
    /**
     * Acts as a backstop for missed mouseExited events. Every 250 ms it compares the pointer
     * position with each HOVERED button and sets NORMAL on any button the pointer is outside.
     */
    private void setupUnhoverTimer()
    {
        if (fUnhoverTimer == null)
        {
            fUnhoverTimer = new Timer(250, new ActionListener()
            {
                public void actionPerformed(ActionEvent arg0)
                {
                    boolean foundAny = false;
                    
                    for (AddressBarButton button : fButtons)
                    {
                        if (button.getState() == AddressBarButtonState.HOVERED)
                        {
                            foundAny = true;
                            
                            // Converts the screen pointer location into the button component's
                            // coordinates for contains.
                            Point p = new Point(MouseInfo.getPointerInfo().getLocation());
                            SwingUtilities.convertPointFromScreen(p, button.getComponent());
                            
                            if (!button.getComponent().contains(p))
                            {
                                button.setState(AddressBarButtonState.NORMAL);
                            }
                        }
                    }
                    
                    // The timer stops and is discarded once no button is hovered; the next HOVERED
                    // event creates a new one.
                    if (!foundAny)
                    {
                        fUnhoverTimer.stop();
                        fUnhoverTimer = null;
                    }
                }
            });
            
            fUnhoverTimer.setRepeats(true);
            fUnhoverTimer.start();
        }
    }
    
    /**
     * fSuppressReaction guards against re-entering this reaction while a pass over the buttons is
     * in progress, since the setState calls in that pass fire events back into this listener.
     */
    private class StateChangeListener implements PropertyChangeListener
    {
        private boolean fSuppressReaction;
        
        public void propertyChange(final PropertyChangeEvent argEvent)
        {
            MJUtilities.runOnEventDispatchThread(new Runnable()
            {
                public void run()
                {
                    if (!fSuppressReaction)
                    {
                        fSuppressReaction = true;
                        
                        try
                        {
                            AddressBarButton button = (AddressBarButton) argEvent.getSource();
                            
                            for (AddressBarButton next : fButtons)
                            {
                                // Keeps a single hovered button: others in HOVERED go to NORMAL,
                                // while PRESSED and LOCKED_DOWN buttons are left alone.
                                if (!next.equals(button) && next.getState() == AddressBarButtonState.HOVERED)
                                {
                                    next.setState(AddressBarButtonState.NORMAL);
                                }
                            }
                            
                            if (button.getState() == AddressBarButtonState.HOVERED)
                            {
                                setupUnhoverTimer();
                            }
                        }
                        finally
                        {
                            fSuppressReaction = false;
                        }
                    }
                }
            });
        }
    }
}
