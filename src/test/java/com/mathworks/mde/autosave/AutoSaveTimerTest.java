/*
 * These tests drive the auto-save timer singleton and the static preferences in `AutoSaveUtils`,
 * so each test depends on the state the others leave behind. The first test turns auto-save on
 * with a very short interval and registers an implementor on the event thread. It waits for two
 * save callbacks, then unregisters and resets the interval. The second test checks the thread rule
 * for registering. The third checks how auto-save file names are made and recognised.
 */
package com.mathworks.mde.autosave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class AutoSaveTimerTest {

    /** The timer calls each registered implementor at the interval set in the preferences. */
    @Test
    public void timerCallsEachImplementorAtTheInterval() throws Exception {
        AutoSaveUtils.setAutoSaveOn(true);
        // 60 ms lets two callbacks arrive well within the ten-second wait below.
        AutoSaveUtils.setAutoSaveIntervalInMilliseconds(60);
        // The latch starts at 2 and each `autoSave` call counts it down, so `await` returns true
        // only after the second call.
        final CountDownLatch saves = new CountDownLatch(2);
        final File saved = File.createTempFile("autosave", ".asv");
        saved.deleteOnExit();
        final AutoSaveImplementor implementor = new AutoSaveImplementor() {
            public void setStatusText(String text) {
            }

            public File autoSave() {
                saves.countDown();
                return saved;
            }

            public void autoSaveOptionsChanged() {
            }
        };
        // The count is taken before registering, so the last assertion can check that removal
        // restores it, whatever earlier tests left registered.
        final int before = AutoSaveTimer.getInstance().getAutoSaveImplementorCount();
        // Registration goes through `invokeAndWait` because the next test shows that adding off
        // the event thread throws `IllegalStateException`.
        SwingUtilities.invokeAndWait(() -> AutoSaveTimer.getInstance().addAutoSaveImplementor(implementor));
        try {
            assertTrue("autoSave was not called twice", saves.await(10, TimeUnit.SECONDS));
            assertTrue(AutoSaveTimer.getInstance().getAutoSaveImplementors().contains(implementor));
        } finally {
            // This runs in `finally` so the shared timer loses the implementor even when the wait
            // fails.
            SwingUtilities.invokeAndWait(() -> AutoSaveTimer.getInstance().removeAutoSaveImplementor(implementor));
            // Without this reset, the 60 ms interval would keep the timer firing through later
            // tests.
            AutoSaveUtils.setAutoSaveIntervalInMinutes(5);
        }
        assertEquals(before, AutoSaveTimer.getInstance().getAutoSaveImplementorCount());
    }

    /** Adding an implementor off the event thread is refused. */
    @Test(expected = IllegalStateException.class)
    public void addingOffTheEventThreadIsRefused() {
        // The test passes only if the thread check throws before the null argument is used.
        AutoSaveTimer.getInstance().addAutoSaveImplementor(null);
    }

    /** The autosave file of a file lies beside it (by default), is not the file itself, and is known as an autosave file. */
    @Test
    public void autoSaveFileIsBesideTheFileAndRecognised() {
        // Defaults are restored first so the result does not depend on preferences set by earlier
        // tests.
        AutoSaveUtils.restoreDefaultValues();
        AutoSaveUtils.setAutoSaveSameDirectory(true);
        File dir = new File(System.getProperty("java.io.tmpdir"));
        File autoSave = AutoSaveUtils.translateToAutoSaveFile("foo.m", dir.getPath());
        assertEquals(dir, autoSave.getParentFile());
        assertTrue(!autoSave.getName().equals("foo.m"));
        assertTrue(AutoSaveUtils.isAutoSaveFilename(autoSave.getName()));
        assertTrue(!AutoSaveUtils.isAutoSaveFilename("foo.m"));
    }
}
