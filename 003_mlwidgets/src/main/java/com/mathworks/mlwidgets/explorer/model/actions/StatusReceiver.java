package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.util.AsyncReceiver;

/**
 * A simple implementation of {@link AsyncReceiver}, which does nothing with the result and simply marks
 * the Status as completed once the result has been finished.
 */
public class StatusReceiver<T> extends AsyncReceiver<T>
{
    private final Status fStatus;

    public StatusReceiver(Status status)
    {
        fStatus = status;
    }

    @Override
    public boolean receive(T value)
    {
        // Returns true on every call and discards each value.
        return true;
    }

    @Override
    public void finished()
    {
        // The status is marked completed only from finished, not per value received.
        fStatus.markCompleted();
    }
}
