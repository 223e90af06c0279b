package com.mathworks.mlwidgets.help.motw;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The online-desktop registrar hands out the online-desktop help browser. */
public class MotwHelpBrowserRegistrarTest {

    @Test
    public void registrarGivesTheOnlineBrowser() {
        // assertSame: the registrar must hand out the browser's single instance, not a new
        // browser.
        assertSame(MotwHelpBrowser.getInstance(), new MotwHelpBrowserRegistrar().getHelpBrowser());
    }
}
