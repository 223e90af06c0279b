/*
 * Lays out AddressBarButtons in one row with a JGoodies FormLayout, optionally with a single
 * growing gap column, and rebuilds the whole layout whenever buttons are added or cleared. One
 * shared listener watches every button's state property. When a button changes state, the listener
 * returns the other hovered buttons to NORMAL. If the changed button is now hovered, it starts a
 * 250 ms polling timer. The timer resets hovered buttons the pointer has left and stops itself
 * once no button is hovered.
 */
package com.mathworks.mlwidgets.explorer.address;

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

final class AddressBarButtonPanel
{
    private final List<AddressBarButton> fButtons;
    private final MJPanel fComponent;
    private final PropertyChangeListener fChangeListener;
    private Timer fUnhoverTimer;

    /**
     * -1 means there is no gap; otherwise it is the index of the button that follows the gap
     * column.
     */
    private int fGapIndex = -1;

    AddressBarButtonPanel()
    {
        fButtons = new ArrayList<AddressBarButton>();
        fComponent = new MJPanel();
        fChangeListener = new StateChangeListener();
    }

    public void add(AddressBarButton aButton)
    {
        fButtons.add(aButton);
        aButton.addPropertyChangeListener(fChangeListener);
        rebuild();
    }

    /**
     * Places the gap after the buttons added so far. Only one gap is allowed until removeAll
     * resets it; a second call throws.
     */
    public void addGap()
    {
        if(fGapIndex > -1)
        {
            throw new IllegalStateException();
        }
        fGapIndex = fButtons.size();
    }

    public void removeAll()
    {
        for(AddressBarButton button : fButtons)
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

    private void rebuild()
    {
        StringBuilder builder = new StringBuilder();

        // One column per button plus one for the gap. For example, 3 buttons with a gap index of 1
        // give "fill:d, fill:0dlu:grow, fill:d, fill:d, ".
        for(int i=0; i < fButtons.size() + (fGapIndex == -1 ? 0 : 1); i++)
        {
            if(i == fGapIndex)
            {
                builder.append("fill:0dlu:grow, ");
            }
            else
            {
                builder.append("fill:d, ");
            }
        }

        fComponent.removeAll();
        fComponent.setLayout(new FormLayout(builder.toString(), "p"));

        CellConstraints cc = new CellConstraints();
        for(int i=0; i < fButtons.size(); i++)
        {
            // Buttons at or after the gap shift one column right. Continuing the example, buttons
            // 0, 1 and 2 go into columns 1, 3 and 4.
            fComponent.add(fButtons.get(i).getComponent(), cc.xy(i >= fGapIndex && fGapIndex > -1 ? i + 2 : i + 1, 1));
        }

        fComponent.revalidate();
        fComponent.repaint();
    }

    private void setupUnhoverTimer()
    {
        // Only one timer runs at a time; later hovers reuse it while it is running.
        if(fUnhoverTimer == null)
        {
            fUnhoverTimer = new Timer(250, new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // We only need to check the hovered buttons
                    boolean hoveredOnce = false;
                    for(AddressBarButton button : fButtons)
                    {
                        if(button.getState() == AddressBarButtonState.HOVERED)
                        {
                            hoveredOnce = true;
                            // Convert the current mouse position into one that is local to the relevant component
                            Point loc = new Point(MouseInfo.getPointerInfo().getLocation());
                            SwingUtilities.convertPointFromScreen(loc, button.getComponent());
                            // If we're outside, we need to unhover
                            if(!button.getComponent().contains(loc))
                            {
                                button.setState(AddressBarButtonState.NORMAL);
                            }
                        }
                    }

                    // Once no button is hovered, the timer stops and is discarded, so the next
                    // hover creates a fresh one.
                    if(!hoveredOnce)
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

    private class StateChangeListener implements PropertyChangeListener
    {
        private boolean fSuppressReaction;

        public void propertyChange(final PropertyChangeEvent e)
        {
            // Listener work is run through MJUtilities.runOnEventDispatchThread.
            MJUtilities.runOnEventDispatchThread(new Runnable()
            {
                public void run()
                {
                    // If you hover one button, then the others are unhovered, that will cause
                    // a PropertyChangeEvent in those buttons as well.  We don't want this to
                    // act like another hover occured.
                    if(!fSuppressReaction)
                    {
                        fSuppressReaction = true;
                        try
                        {
                            AddressBarButton source = (AddressBarButton) e.getSource();
                            for(AddressBarButton button : fButtons)
                            {
                                // The source keeps its new state; only other buttons still HOVERED
                                // are reset.
                                if(!button.equals(source) && button.getState() == AddressBarButtonState.HOVERED)
                                {
                                    button.setState(AddressBarButtonState.NORMAL);
                                }
                            }

                            // If we hovered over something
                            if(source.getState() == AddressBarButtonState.HOVERED)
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
