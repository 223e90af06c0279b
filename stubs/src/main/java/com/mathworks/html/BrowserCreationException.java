// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** A browser could not be built. */
public class BrowserCreationException extends Exception {

    public enum Reason { UNSUPPORTED_PLATFORM, INSTANTIATION_ERROR }

    private final Reason fReason;

    public BrowserCreationException(Reason reason, Throwable cause) {
        super(reason.name(), cause);
        fReason = reason;
    }

    public Reason getReason() {
        return fReason;
    }
    public static com.mathworks.html.BrowserCreationException INSTANTIATION_ERROR;
}
