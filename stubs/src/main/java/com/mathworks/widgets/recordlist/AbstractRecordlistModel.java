// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.SwingUtilities;

public abstract class AbstractRecordlistModel implements IRecordlistModel
{
    private final List<RecordlistListener> fListeners = new CopyOnWriteArrayList<RecordlistListener>();
    private final Object fSemaphore = new Object();

    public Object getSemaphore()
    {
        return fSemaphore;
    }

    public int getPrimaryFieldIndex()
    {
        return 0;
    }

    public int getPresortFieldIndex()
    {
        return -1;
    }

    public int getPresortFieldOrder()
    {
        return 0;
    }

    public Class getFieldClass(int field)
    {
        return Object.class;
    }

    public void addRecordlistListener(RecordlistListener listener)
    {
        fListeners.add(listener);
    }

    public void removeRecordlistListener(RecordlistListener listener)
    {
        fListeners.remove(listener);
    }

    /** Tells the listeners on the Swing thread. */
    public void fireRecordlistModelEvent(final RecordlistModelEvent event)
    {
        Runnable r = new Runnable() {
            public void run() {
                for (RecordlistListener l : fListeners)
                    l.recordlistChanged(event);
            }
        };
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }
}
