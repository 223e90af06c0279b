package com.mathworks.mde.vrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.licensing.borrowing.BorrowUI;
import java.util.ResourceBundle;
import org.junit.Test;

/** Without the licensing product the desktop offers no licence actions and no borrowing. */
public class LicenseActionsFactoryTest {
    // the licence actions are the disabled ones
    @Test
    public void withoutTheLicensingProductTheActionsAreTheNoOpOnes() {
        LicenseActions actions = LicenseActionsFactory.getLicenseActions();
        assertTrue(actions instanceof NoOpLicenseActions);
        assertFalse(actions.isEnabled());
        // The no-op actions report a failed startup whatever they are given.
        assertFalse(actions.startup(null));
        // The desktop's own resource bundle yields no actions at all.
        assertEquals(0, actions.getActions(ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop")).length);
    }

    // borrowing is off, and the license toolset that the Home tab merges gets no Licensing menu
    @Test
    public void borrowingIsOffAndTheLicenseToolsetStaysEmpty() {
        assertFalse(BorrowUI.getInstance().isBorrowingEnabled());
        LicenseToolSetFactory.populateToolSet(ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop"));
        // Populating keeps the tool set's name but adds no tools.
        assertEquals(LicenseToolSetFactory.TOOL_SET_NAME, LicenseToolSetFactory.getToolSet().getName());
        assertTrue(LicenseToolSetFactory.getToolSet().getContents().getTools().isEmpty());
    }
}
