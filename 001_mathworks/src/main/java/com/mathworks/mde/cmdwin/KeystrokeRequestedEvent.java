package com.mathworks.mde.cmdwin;

import com.mathworks.mvm.eventmgr.FirableMvmEvent;

/**
 * An event indicating that the user is expecting a keystroke.
 * 
 */
public class KeystrokeRequestedEvent implements FirableMvmEvent
{
    /** The static event type, cached for performance */
    static volatile String sEventType;

    // ///////////////////////////////////////////////////////////////
    // Native code methods.
    //
    /**
     * This function is provided for internal use only. It is a callback from the JVM that
     * 
     * returns the long handle that corresponds to a FirableMvmEvent. In this case it's a
     *
     * KeystrokeRequestedEvent. __NOT IN PUBLIC API__
     */
    private static final native long nativeFactory( KeystrokeRequestedEvent e );

    /**
     * This function is provided for internal use only. It is a callback from the JVM that
     * 
     * returns a FirableMvmEvent realized from the specified handle. __NOT IN PUBLIC API__
     */
    private static native KeystrokeRequestedEvent nativeFactory( long handle );

    /**
     * Returns a string that identifies the type of this event. __NOT IN PUBLIC API__
     */
    private static native String getEventType();

    /**
     * Returns the cached static event type. __NOT IN PUBLIC API__
     * 
     */
    public static String getStaticEventType()
    {
        // Lazily fetched on first use; the native library must be loaded before the native
        // getEventType call. Two threads may both see null and both fetch it, which only repeats
        // the same work.
        if( sEventType == null ) {
            LoadNativeCmdWin.loadNativeCmdWin();
            sEventType = getEventType();
        }

        // Never null once a fetch has finished, since the field is only assigned the native
        // result.
        return sEventType;
    }

}
