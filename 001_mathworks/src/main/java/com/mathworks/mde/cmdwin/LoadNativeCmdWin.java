package com.mathworks.mde.cmdwin;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Loads the nativecmdwin library at most once per JVM, using double-checked locking on LIB_LOADED.
 */
public class LoadNativeCmdWin
{
    private static final AtomicBoolean LIB_LOADED = new AtomicBoolean( false );

    public static void loadNativeCmdWin()
    {
        // Fast path: once the flag is true, no thread ever enters the synchronized block again.
        if( !LIB_LOADED.get() ) {   // avoid grabbing lock unless absolutely necessary
            synchronized( LoadNativeCmdWin.class ) {
                // A second check under the lock, so a thread that waited here does not load the
                // library a second time.
                if( !LIB_LOADED.get() ) {   // there might have been an update while waiting for lock
                    try {
                        System.loadLibrary( "nativecmdwin" );
                    } catch( final Throwable e ) {
                        // Create the dialog on the EDT because this method may be executed off the EDT.
                        SwingUtilities.invokeLater( new Runnable() {
                            // Runs later on the EDT, so the caller is not blocked by the error
                            // dialog.
                            public void run() {
                                (new JOptionPane( "Failed to load nativecmdwin library: " + e.getMessage(), // NON-NLS
                                                  JOptionPane.ERROR_MESSAGE,
                                                  JOptionPane.DEFAULT_OPTION) {
                                            @Override
                                            public int getMaxCharactersPerLineCount() {
                                                // Wraps the error text at 100 characters so a long
                                                // loader message does not stretch the dialog.
                                                return 100;
                                            }
                                        }).createDialog( "ERROR" ).setVisible( true ); // NON-NLS
                            }
                        });
                    } finally {
                        // Set even when loading failed, so a failure is reported once and never
                        // retried.
                        LIB_LOADED.set( true );
                    }
                }
            }
        }
    }

    // Marks the library as loaded so that loadNativeCmdWin() will not load it.
    // an assertion will be triggered if this is called after the library is loaded
    // by loadNativeCmdWin()
    private static boolean preventLibraryLoad()
    {
        boolean oldLibLoadedState;
        synchronized( LoadNativeCmdWin.class )
        {
            // getAndSet returns the earlier state, so the assertion fires if the library was
            // already loaded or already prevented.
            oldLibLoadedState = LIB_LOADED.getAndSet( true );
            assert !oldLibLoadedState : "attempt to prevent nativecmdwin library loading was too late.";
        }
        return oldLibLoadedState;
    }
}
