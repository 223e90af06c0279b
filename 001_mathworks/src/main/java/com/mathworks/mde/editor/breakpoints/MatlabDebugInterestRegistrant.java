package com.mathworks.mde.editor.breakpoints;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.services.message.MWMessage;
import com.mathworks.util.Log;

import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.Validate;

/**
 * This class helps register for interest in breakpoint and debugger events.
 */
class MatlabDebugInterestRegistrant  {

    /**
     * Counted down once, by the registration acknowledgement. Later acknowledgements have no
     * effect.
     */
    private final CountDownLatch fCountDownLatch = new CountDownLatch(1);
    private final MessageHandler fHandler;
    private final MatlabMCR fMatlab = new MatlabMCR();
    private final Object fUnregistrationCookie;

    /**
     * Constructs a registrant.
     *
     * @param eventType a non-null EventType
     * @param messageHandler a non-null MessageHandler
     * @throws IllegalArgumentException if MATLAB isn't available.
     */
    MatlabDebugInterestRegistrant(EventType eventType, MessageHandler messageHandler) {
        Validate.notNull(eventType,"The event type cannot be null.");
        Validate.notNull(messageHandler,"The handler cannot be null.");
        Validate.isTrue(Matlab.isMatlabAvailable(), "MATLAB must be available.");

        // The handler is assigned after registerInterest returns. A data message delivered before
        // then would find fHandler still null.
        fUnregistrationCookie = fMatlab.registerInterest(1,
                                         eventType.getMatlabEventId(),
                                         createCompletionObserver());
        fHandler = messageHandler;
    }

    private CompletionObserver createCompletionObserver() {
        return new CompletionObserver() {
            // Called on MATLAB's notification thread, not the Swing event thread, which is why
            // handlers must pass GUI work to invokeLater.
            public void completed(int arg0, Object arg1) {
                final MWMessage message = (MWMessage)arg1;
                if (isRegistrationAcknowledgementMessage(message)) {
                    fCountDownLatch.countDown();
                } else {
                    fHandler.handleMessage(message);
                }
            }
        };
    }

    /**
     * Called to remove listeners.
     */
    public void dispose() {
        fMatlab.unregisterInterest(fUnregistrationCookie);
    }

    /**
     * This method simply waits on the latch until the registration is accepted by Matlab.
     */
    public synchronized void waitForRegistration() {
        try {
            fCountDownLatch.await();
        } catch (InterruptedException e) {
            Log.logException(e);
        }
    }
    
    private static boolean isRegistrationAcknowledgementMessage(MWMessage message) {
        assert message != null: "The given MWMessage cannot be null.";
        Integer identifier = (Integer)message.get( "eventid" );
        // A message without "eventid" throws a NullPointerException here. The value -8 marks the
        // acknowledgement; every other id is passed to the handler.
        return identifier.intValue() == -8;
    }

    /**
     * This enum represents basic Matlab Breakpoint addition and removal events.
     */
    public enum EventType {

        /**
         * This enum represents the Matlab event ID for an event which is generated whenever the debugger stops or breaks.
         */
        BREAKPOINT_HIT(67108864),

        /**
         * This enum represents the Matlab event ID for an event which is generated whenever the debugger adds breakpoints.
         */
        BREAKPOINT_ADDED(Integer.MIN_VALUE),

        /**
         * This enum represents the Matlab event ID for an event which is generated whenever the debugger removes
         * breakpoints.
         */
        BREAKPOINT_REMOVED(536870912),

        /**
         * This enum represents the Matlab event ID for an event which is generated whenever the debugger clears
         * breakpoints.
         */
        BREAKPOINTS_CLEARED(1073741824);

        /**
         * The constant representing this event type in Matlab.
         */
        private final int fMatlabEventId;

        /**
         * Construct an enum with the given Matlab ID that represents this event.
         * @param matlabEventId the ID that represents this event in Matlab
         */
        EventType(int matlabEventId) {
            fMatlabEventId = matlabEventId;
        }

        /**
         * Get the Matlab ID that represents this event.
         * @return the Matlab ID
         */
        private int getMatlabEventId() {
            return fMatlabEventId;
        }
    }

    /**
     * This interface defines one method which is a callback for breakpoint events received from Matlab. Clients
     * must perform any GUI updates within a SwingUtilities.invokeLater invocation.
     */
    public interface MessageHandler {
        /**
         * This is a callback for breakpoint messages received from Matlab. Implementors MUST call
         * SwingUtilities.invokeLater to perform GUI updates and must not perform GUI or Matlab heavy operations
         * in this method.
         * @param message a non-null message describing a change in breakpoints
         */
        void handleMessage(MWMessage message);
    }
}
