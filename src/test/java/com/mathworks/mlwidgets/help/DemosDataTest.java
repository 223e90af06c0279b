package com.mathworks.mlwidgets.help;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The demos data answers before its first load has finished. */
public class DemosDataTest {

    @Test
    public void userDemosAreEmptyBeforeTheFirstLoad() throws Exception {
        AtomicReference<List<DemoTreeItem>> demos = new AtomicReference<>();
        // The loaded data is set on the event thread, so on this turn the first load has not finished.
        SwingUtilities.invokeAndWait(() -> demos.set(DemosData.getUserDemos()));
        assertTrue(demos.get().isEmpty());
    }
}
