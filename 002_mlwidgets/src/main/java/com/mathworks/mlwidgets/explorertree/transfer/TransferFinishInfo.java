package com.mathworks.mlwidgets.explorertree.transfer;

/**
 * Provides additional information about ending a drag and drop or paste action.
 */
public class TransferFinishInfo {

    /**
     * Decides whether finishTransfer receives the data at all; there is no other state.
     */
    private final boolean fAllowed;

    /**
     * Construct a new finish info.
     *
     * @param allowed whether to allow the transfer or not
     */
    public TransferFinishInfo(boolean allowed) {
        fAllowed = allowed;
    }

    /**
     * Determine if the transfer should be allowed (i.e. whether or not to
     * pass the data to the {@code finishTransfer} method.
     *
     * @return <code>true</code> if allowed; <code>false</code> otherwise.
     */
    public boolean isAllowed() {
        return fAllowed;
    }
}
