package com.mathworks.mde.webintegration.checkforupdates;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.webintegration.supportrequest.SupportRequestFactory;
import org.junit.Test;

/** Jobs 19 and 20: without the web integration product, Check for Updates and support requests do nothing and fail no caller. */
public class CheckForUpdatesDialogFactoryTest {
    @Test
    public void withoutTheUpdateServiceTheDialogIsTheDisabledOne() {
        CheckForUpdatesDialog dialog = CheckForUpdatesDialogFactory.getCheckForUpdatesDialog(null);
        assertTrue(dialog instanceof NoOpCheckForUpdatesDialog);
        assertFalse(dialog.isEnabled());
        CheckForUpdatesDialogFactory.invoke(null);
    }

    @Test
    public void aSupportRequestWithoutItsProductReturnsQuietly() {
        SupportRequestFactory.launchSupportRequest(null);
    }
}
