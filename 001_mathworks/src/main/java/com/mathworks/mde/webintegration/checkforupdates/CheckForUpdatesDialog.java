package com.mathworks.mde.webintegration.checkforupdates;

/**
 * Contract for instances that represent the 'Check for Updates' dialog.
 * <p>
 * The instances themselves are created by and available from
 * {@link CheckForUpdatesDialogFactory#getCheckForUpdatesDialog(java.awt.Frame)}.
 */
public interface CheckForUpdatesDialog {
   
   /** 
    * Determines if the dialog should be enabled.
    * 
    * @return <code>true</code> if the dialog is enabled.
    */
   boolean isEnabled();
   
}
