package com.mathworks.mde.webintegration.checkforupdates;

/**
 * Default dialog implementation for Checking Updates when the real 
 * implementation is absent.
 */
final class NoOpCheckForUpdatesDialog implements CheckForUpdatesDialog {

   /**
    * Reports disabled so callers can tell no real dialog is available.
    */
   @Override
   public boolean isEnabled() {
      return false;
   }

}
