/*
 * Wraps one Swing component in a scroll pane, forwarding focus, font and colours to it and passing
 * data refreshes on when the component implements UpdatableData. The constructor builds the scroll
 * pane, registers a focus forwarder and one-shot scroll listeners, and logs an open event through
 * UserActionLogger. Each scroll listener logs the first scroll it sees and then unregisters
 * itself. cleanup undoes these registrations and drops the scroll pane, so it is meant to be the
 * last call on the viewer.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.ddux.ddux;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public abstract class AbstractTypedViewer extends MJPanel implements UpdatableData
{
    protected final JComponent fComponent;
    /**
     * Set only when the wrapped component implements UpdatableData; it stays null otherwise, which
     * makes updateData a no-op.
     */
    private UpdatableData fUpdatableData = null;
    protected MJScrollPane fScrollPane;
    private FocusListener fFListener;

    public AbstractTypedViewer(final JComponent component)
    {
        if(component==null)
        {
            throw new IllegalArgumentException("Specified component cannot be null.");
        }
        this.fComponent = component;
        setLayout(new BorderLayout());
        if (fComponent instanceof UpdatableData)
        { // If this component can be possibly be updated, it is responsible
            // for updating itself if an update is requested.
            fUpdatableData = (UpdatableData) fComponent;
        }
        // Spreadsheet tables get the spreadsheet-specific scroll pane, which takes a JTable;
        // cleanup later checks for this type to call that pane's own cleanup.
        if(this.fComponent instanceof SpreadsheetTable)
        {
            this.fScrollPane = new SpreadsheetScrollPane((JTable) fComponent);
        }
        else
        {
            this.fScrollPane = new MJScrollPane(component);
        }
        this.add(fScrollPane, BorderLayout.CENTER);
        // Focus given to the panel itself is passed straight on to the wrapped component, so
        // keyboard input lands in the component rather than the container.
        fFListener = new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent focusEvent)
            {
                fComponent.requestFocus();
            }
        };
        addFocusListener(fFListener);
        addScrollingListeners(this.fScrollPane);
        //Log the opening of the viewer.
        Map openData = getVarNameEventData();
        UserActionLogger.logVEActionEventData(fComponent.getName(), ddux.EventType.OPEN_VARIABLE, openData);

    }

    /**
     * Builds a new raw map on each call, so the scroll listeners can add keys without affecting
     * other events. For an AbstractMatlabTable the map is filled by
     * UserActionLogger.addVariableNameHash from its variable name; otherwise it is returned empty.
     */
    private Map<String, String> getVarNameEventData()
    {
        HashMap logData = new HashMap();
        if(fComponent instanceof AbstractMatlabTable)
        {
            UserActionLogger.addVariableNameHash(logData, ((AbstractMatlabTable)fComponent).getVariableName());
        }
        return logData;
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        // fComponent is final but still null while the superclass constructor runs, and any
        // styling call made then reaches this override; the check skips forwarding in that window.
        if(fComponent!=null)
        {
            fComponent.setFont(font);
        }
    }

    @Override
    public final void setForeground(Color color)
    {
        super.setForeground(color);
        if(fComponent!=null)
        {
            this.fComponent.setForeground(color);
            this.fScrollPane.setForeground(color);
        }

    }

    @Override
    public void setBackground(Color color)
    {
        super.setBackground(color);
        if(fComponent!=null)
        {
            this.fComponent.setBackground(color);
            this.fScrollPane.getViewport().setBackground(color);
        }

    }

    // Datum in a JComponent is only updatable if it implements UpdatableData.
    public final void updateData()
    {
        if (fUpdatableData != null)
        {
            fUpdatableData.updateData();
        }
    }

    /**
     * Call at most once and after all restyling. It sets fScrollPane to null, so a second call, or
     * a later setForeground or setBackground, would throw a NullPointerException.
     */
    public void cleanup()
    {
        removeFocusListener(fFListener);
        fFListener = null;
        removeAll();
        // Listener removal reads fScrollPane, so it must run before fScrollPane is cleared below;
        // removing the pane from this panel does not detach its scroll bars.
        removeScrollingListeners(this.fScrollPane);
        if(this.fScrollPane instanceof SpreadsheetScrollPane)
        {
            ((SpreadsheetScrollPane)this.fScrollPane).cleanup();
        }
        this.fScrollPane.removeAll();
        this.fScrollPane = null;
    }




    //Adjustment listener code so we can log when a person scrolls in this component.


    private void addScrollingListeners(final JScrollPane scrollPane)
    {
        scrollPane.getHorizontalScrollBar().addAdjustmentListener(new HorizontalScrollAdjustmentListener("horizontal"));
        scrollPane.getVerticalScrollBar().addAdjustmentListener(new VerticalScrollAdjustmentListener("vertical"));
        // The wheel listener is a separate instance from the vertical bar's. On its first wheel
        // event it logs and removes itself from the pane, and the bar's listener stays in place.
        scrollPane.addMouseWheelListener(new VerticalScrollAdjustmentListener("vertical"));
    }

    private void removeScrollingListeners(final JScrollPane scrollPane)
    {
        //Remove all associated listeners.
        removeScrollbarListener(scrollPane.getHorizontalScrollBar());
        removeScrollbarListener(scrollPane.getVerticalScrollBar());

        MouseWheelListener[] mouseWheelListeners = scrollPane.getMouseWheelListeners();
        // Only one wheel listener is added, so the loop stops at the first match. A listener that
        // already removed itself after a wheel event is simply not found.
        for(MouseWheelListener current : mouseWheelListeners)
        {
            if(current instanceof ScrollAdjustmentListener)
            {
                scrollPane.removeMouseWheelListener(current);
                break;
            }
        }

    }

    private void removeScrollbarListener(JScrollBar bar)
    {
        AdjustmentListener[] adjustmentListeners = bar.getAdjustmentListeners();
        for(AdjustmentListener currentListener : adjustmentListeners)
        {
            if(currentListener instanceof ScrollAdjustmentListener)
            {
                bar.removeAdjustmentListener(currentListener);
                break;
            }
        }
    }

    /**
     * Each instance logs one SCROLL event and then detaches through removeAdjustmentListener,
     * which each subclass implements for its own scroll bar; fEventType becomes the logged
     * scrollType.
     */
    private abstract class ScrollAdjustmentListener implements AdjustmentListener, MouseWheelListener
    {
        private String fEventType;

        ScrollAdjustmentListener(String eventType)
        {
            this.fEventType = eventType;
        }

        @Override
        public void adjustmentValueChanged(AdjustmentEvent adjustmentEvent)
        {
            // Only changes flagged as still adjusting, such as a thumb drag, are logged; other
            // value changes neither log nor detach the listener.
            if(adjustmentEvent.getValueIsAdjusting())
            {
                Map logData = getVarNameEventData();
                logData.put("scrollType", fEventType);
                UserActionLogger.logVEActionEventData(fComponent.getName(), ddux.EventType.SCROLL, logData);
                removeAdjustmentListener();
            }
        }

        //Additional case to handle scrolling with a trackpad or mousewheel.
        @Override
        public void mouseWheelMoved(MouseWheelEvent mouseWheelEvent)
        {
            Map logData = getVarNameEventData();
            // For the wheel listener created with "vertical", the logged scrollType is
            // "verticalMouseWheel"; bar listeners log plain "vertical" or "horizontal".
            logData.put("scrollType", fEventType+"MouseWheel");
            UserActionLogger.logVEActionEventData(fComponent.getName(), ddux.EventType.SCROLL, logData);
            removeAdjustmentListener();

        }

        abstract void removeAdjustmentListener();
    }

    private class HorizontalScrollAdjustmentListener extends ScrollAdjustmentListener
    {
        HorizontalScrollAdjustmentListener(String eventType)
        {
            super(eventType);
        }

        void removeAdjustmentListener()
        {
            fScrollPane.getHorizontalScrollBar().removeAdjustmentListener(this);
            fScrollPane.removeMouseWheelListener(this);
        }
    }

    private class VerticalScrollAdjustmentListener extends ScrollAdjustmentListener
    {
        VerticalScrollAdjustmentListener(String eventType)
        {
            super(eventType);
        }
        void removeAdjustmentListener()
        {
            fScrollPane.getVerticalScrollBar().removeAdjustmentListener(this);
            fScrollPane.removeMouseWheelListener(this);
        }

    }
}
