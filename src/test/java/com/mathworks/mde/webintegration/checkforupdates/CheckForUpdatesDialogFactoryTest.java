package com.mathworks.mde.webintegration.checkforupdates;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.webintegration.supportrequest.SupportRequestFactory;
import org.junit.Test;

/** Without the web integration product, Check for Updates and support requests do nothing and fail no caller. */
public class CheckForUpdatesDialogFactoryTest {
    // without the update service Check for Updates is the disabled dialog
    @Test
    public void withoutTheUpdateServiceTheDialogIsTheDisabledOne() {
        // A null update service must give the disabled no-op dialog rather than throw.
        CheckForUpdatesDialog dialog = CheckForUpdatesDialogFactory.getCheckForUpdatesDialog(null);
        assertTrue(dialog instanceof NoOpCheckForUpdatesDialog);
        assertFalse(dialog.isEnabled());
        // Invoking with no service must also return without error.
        CheckForUpdatesDialogFactory.invoke(null);
    }

    // a support request without its product returns quietly
    @Test
    public void aSupportRequestWithoutItsProductReturnsQuietly() {
        // The test passes only if this call returns normally with a null argument.
        SupportRequestFactory.launchSupportRequest(null);
    }
}
