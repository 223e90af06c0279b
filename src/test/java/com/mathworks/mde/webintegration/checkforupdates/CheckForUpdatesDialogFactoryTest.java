package com.mathworks.mde.webintegration.checkforupdates;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 19: without the web-integration module the factory hands back a disabled dialog. */
public class CheckForUpdatesDialogFactoryTest {

   @Test
   public void absentRealFactoryGivesDisabledDialog() {
      CheckForUpdatesDialog dialog = CheckForUpdatesDialogFactory.getCheckForUpdatesDialog(null);
      assertFalse(dialog.isEnabled());
   }
}
