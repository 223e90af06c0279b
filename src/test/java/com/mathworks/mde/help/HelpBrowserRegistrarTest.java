/*
 * Checks that the registrar's browser follows the use-system-browser help preference: a
 * system-browser wrapper when the preference is set, and the shared doc page launcher when it is
 * cleared.
 */
package com.mathworks.mde.help;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.mlwidgets.help.HelpPrefs;

import org.junit.After;
import org.junit.Test;

/** The help browser registrar hands out the browser that the preference names. */
public class HelpBrowserRegistrarTest {

    /**
     * Clears the global preference after each test, whichever branch ran last or failed.
     */
    @After
    public void restore() {
        HelpPrefs.setUseSystemBrowser(false);
    }

    @Test
    public void preferenceSelectsSystemOrDesktopBrowser() {
        HelpPrefs.setUseSystemBrowser(true);
        assertTrue(new HelpBrowserRegistrar().getHelpBrowser() instanceof SystemBrowserHelpBrowser);

        HelpPrefs.setUseSystemBrowser(false);
        assertSame(MLDocPageLauncher.getInstance(), new HelpBrowserRegistrar().getHelpBrowser());
    }
}
