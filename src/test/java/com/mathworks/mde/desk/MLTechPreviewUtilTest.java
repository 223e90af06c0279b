package com.mathworks.mde.desk;

import static org.junit.Assert.assertEquals;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.toolstrip.DefaultToolstrip;
import java.awt.BorderLayout;
import java.nio.file.Files;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** The JavaScript-desktop tech preview button follows the user's opt-in setting. */
public class MLTechPreviewUtilTest {

    // opted in, the quick access bar shows the button; opting out removes it and turns the web desktop off at startup
    @Test
    public void theButtonFollowsTheOptIn() throws Exception {
        // Settings are written under prefs.dir. When it is unset, a fresh temporary directory
        // keeps the user's own settings untouched; a value that is already set is left as it is.
        if (System.getProperty("prefs.dir") == null) {
            System.setProperty("prefs.dir", Files.createTempDirectory("techpreview").toFile().getAbsolutePath());
        }
        Setting<Boolean> optIn = SettingUtils.getSetting(SettingUtils.getSettingPath(new String[]{"matlab", "desktop"}),
                Boolean.class, "EnableJSDTechPreview");
        optIn.set(true, SettingLevel.USER);
        MJPanel bar = new MJPanel(new BorderLayout());

        new MLTechPreviewUtil().initialize(bar, new DefaultToolstrip());
        // The empty task returns only after the event thread has run everything queued before it,
        // so the bar's update is done before the count.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, bar.getComponentCount());

        optIn.set(false, SettingLevel.USER);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, bar.getComponentCount());
        assertEquals("disabled", SettingUtils.getSetting(SettingUtils.getSettingPath(new String[]{"startup"}),
                String.class, "UseWebUI").get());
    }
}
