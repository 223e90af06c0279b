/*
 * Starts a file transfer of a configured type on an action's selected items in a new thread, and
 * hands back a Status at once that the transfer reaches through a StatusReceiver.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.actions.StatusReceiver;
import com.mathworks.mlwidgets.explorer.util.UiFileTransfer;
import com.mathworks.mlwidgets.explorer.util.UiFileTransferType;

/**
 * Runs a file transfer of the given type on the selection in a background thread.
 */
public final class DeleteActionCode implements StatusRunnable<ActionInput> 
{
    /**
     * Fixed per instance, so every run uses the same transfer type.
     */
    private final UiFileTransferType transferType;

    public DeleteActionCode(UiFileTransferType transferType)
    {
        this.transferType = transferType;
    }

    @Override
    public Status run(final ActionInput input)
    {
        Status status = new Status();

        UiFileTransfer fileTransfer = new UiFileTransfer(input.getComponent(),
                                                         transferType,
                                                         input.getSelection(),
                                                         new StatusReceiver(status));

        // Started rather than run inline, so run returns before the transfer ends.
        new Thread(fileTransfer).start();

        return status;


    }
}
