package com.mathworks.mlwidgets.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingPath;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.JSlider;
import javax.swing.text.JTextComponent;
import org.junit.BeforeClass;
import org.junit.Test;

/** Preference panels store what the user chose when the dialog's OK commits them. */
public class PrefsPanelsTest {
    @BeforeClass
    public static void usePrivatePrefsFolder() throws Exception {
        if (System.getProperty("prefs.dir") == null) {
            // Keeps prefs.dir if it is already set; otherwise preferences go to a temporary
            // folder.
            System.setProperty("prefs.dir", Files.createTempDirectory("prefspanels").toFile().getAbsolutePath());
        }
    }

    /**
     * The type comes from the call site and is not checked here; a wrong type throws
     * ClassCastException where the result is used.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container c, String name) {
        for (Component k : c.getComponents()) {
            if (name.equals(k.getName())) return (T) k;
            if (k instanceof Container) {
                T t = find((Container) k, name);
                if (t != null) return t;
            }
        }
        return null;
    }

    // General panel: a custom start folder and the toolbox cache choice are stored on OK
    @Test
    public void generalPanelStoresTheStartFolder() throws Exception {
        String dir = Files.createTempDirectory("startfolder").toFile().getAbsolutePath();
        Container panel = GeneralPrefsPanel.createPrefsPanel();
        this.<AbstractButton>find(panel, "gtlp.customfolderoption").setSelected(true);
        this.<JTextComponent>find(panel, "CustomFolderTextField").setText(dir);
        this.<AbstractButton>find(panel, "gtlp.usetoolboxcache").setSelected(false);
        // The commit follows a validation that passed, as the dialog's OK does.
        assertTrue(GeneralPrefsPanel.validatePrefsPanel());

        GeneralPrefsPanel.commitPrefsChanges(true);

        assertEquals("custom_folder", GeneralPrefsPanel.getStringSettingValue(GeneralPrefsPanel.matlabNode, "InitialWorkingFolder"));
        assertEquals(dir, GeneralPrefsPanel.getStringSettingValue(GeneralPrefsPanel.matlabNode, "CustomFolderPath"));
        // Unticking the cache choice stores level 0.
        assertEquals(0, GeneralPrefsPanel.getToolboxCacheLevel());
    }

    // Java heap panel: slider and spinner move together; a new panel starts at the stored size
    @Test
    public void javaHeapPanelKeepsSliderAndSpinnerInStep() {
        Container panel = JavaMemoryPrefsPanel.createPrefsPanel();
        JSlider slider = find(panel, "CurrentHeapValueSlider");
        JSpinner spinner = find(panel, "CurrentHeapValueSpinner");
        // 16 above the slider's minimum, so the value is one the slider can take.
        int chosen = slider.getMinimum() + 16;
        spinner.setValue(chosen);
        assertEquals(chosen, slider.getValue());
        JavaMemoryPrefsPanel.commitPrefsChanges(true);
        assertEquals(chosen, JavaMemPrefs.getHeapMax());

        // a new panel starts at the stored size; Cancel keeps it
        slider = find(JavaMemoryPrefsPanel.createPrefsPanel(), "CurrentHeapValueSlider");
        assertEquals(chosen, slider.getValue());
        // Moved, then cancelled, so the stored size must still be chosen.
        slider.setValue(chosen + 32);
        JavaMemoryPrefsPanel.commitPrefsChanges(false);
        assertEquals(chosen, JavaMemPrefs.getHeapMax());
    }

    // Colors panel: Restore Defaults brings back the default colours, and OK stores them and tells the listeners
    @Test
    public void colorPanelRestoresTheDefaultsOnOk() {
        Prefs.setColorPref("ColorsText", Color.RED);
        // Both are stored away from their defaults, so Restore Defaults has something to change.
        Prefs.setBooleanPref("ColorsUseSystem", false);
        List<String> told = new ArrayList<String>();
        // Records each call, so the test can check that listeners were told.
        PrefListener listener = e -> told.add("ColorsText");
        ColorPrefs.addColorListener("ColorsText", listener);
        try {
            Container panel = ColorPrefsPanel.createPrefsPanel();
            this.<AbstractButton>find(panel, ColorPrefsPanel.NAME_RESTORE_DEFAULTS).doClick();
            // Restore Defaults changes only the panel; the stored colour stays red until OK.
            assertEquals(Color.RED, ColorPrefs.getTextColor());

            ColorPrefsPanel.commitPrefsChanges(true);

            assertEquals(ColorPrefs.DEFAULT_TEXT_COLOR, ColorPrefs.getTextColor());
            assertTrue(Prefs.getBooleanPref("ColorsUseSystem", false));
            assertFalse(told.isEmpty());
        } finally {
            // Removed so later tests do not feed this listener.
            ColorPrefs.removeColorListener("ColorsText", listener);
        }
    }

    // Colors page: on a first start the auto-fix background swatch shows its colour, and OK stores that colour
    @Test
    public void autoFixBackgroundSwatchShowsItsColour() {
        // With the stored value removed, the page opens as on a first start.
        Prefs.remove("ColorsMLintAutoFixBackground");
        Container panel = ColorPrefsPanel.createPrefsPanel();
        assertEquals(new Color(255, 224, 181), this.<com.mathworks.widgets.color.ColorPicker>find(panel, "ColorsMLintAutoFixBackgroundPicker").getValue());
        ColorPrefsPanel.commitPrefsChanges(true);
        assertEquals(new Color(255, 224, 181), ColorPrefs.MatlabColor.MLINT_AUTOFIX_BACKGROUND.getPreferredColor());
    }

    // a keyword colour chosen on the Colors page and stored on OK is the colour that the page's code sample draws keywords in
    @Test
    public void keywordColourStoredOnOkShowsInTheCodeSample() {
        Container panel = ColorPrefsPanel.createPrefsPanel();
        this.<com.mathworks.widgets.color.ColorPicker>find(panel, "Colors_M_KeywordsPicker").setValue(Color.MAGENTA);
        ColorPrefsPanel.commitPrefsChanges(true);
        try {
            // A new panel reads the stored colour; setSize gives the sample an area to paint in.
            JTextComponent sample = find(ColorPrefsPanel.createPrefsPanel(), ColorPrefsPanel.NAME_PREVIEW_PANE);
            sample.setSize(400, 115);
            // Alpha is masked off because the match compares 24-bit RGB values.
            assertTrue(com.mathworks.widgets.PaintedText.pixels(sample, sample.getBounds(), rgb -> rgb == (Color.MAGENTA.getRGB() & 0xffffff)) > 0);
        } finally {
            // Stores blue for keywords again, so later tests do not see magenta.
            ColorPrefs.setColorPref("Colors_M_Keywords", new Color(0, 0, 255));
        }
    }

    // Programming Tools colours page: a variable highlight colour chosen in its picker's chooser marks the sample's
    // variable in that colour at once, with no error, until Restore Defaults
    @Test
    public void programmingToolsColourChosenShowsInTheSample() throws Exception {
        org.junit.Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        Container panel = new ProgrammingToolsColorPrefsPanel(new java.awt.Dimension(600, 500));
        AbstractButton picker = find(panel, "Editor.VariableHighlighting.ColorPicker");
        Throwable[] failed = new Throwable[1];
        // invokeLater lets this thread find and close the chooser while the click may still be
        // running; anything it throws is kept in failed[0].
        java.awt.EventQueue.invokeLater(() -> { try { picker.doClick(); } catch (Throwable t) { failed[0] = t; } });
        javax.swing.JColorChooser chooser = null;
        // Looks every 50 ms, for up to 20 s, for a showing window that holds a JColorChooser.
        for (long end = System.currentTimeMillis() + 20000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(50))
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w.isShowing() && firstOf(w, javax.swing.JColorChooser.class) != null) chooser = firstOf(w, javax.swing.JColorChooser.class);
        java.awt.Window dialog = javax.swing.SwingUtilities.getWindowAncestor(chooser);
        Color chosen = new Color(200, 30, 170);
        javax.swing.JColorChooser shown = chooser;
        java.awt.EventQueue.invokeAndWait(() -> {
            shown.setColor(chosen);
            ((javax.swing.JDialog) dialog).getRootPane().getDefaultButton().doClick();
        });
        // Lets the events queued by that click run before the checks.
        java.awt.EventQueue.invokeAndWait(() -> { });
        assertFalse(dialog.isShowing());
        assertEquals(null, failed[0]);

        javax.swing.JComponent sample = find(panel, ProgrammingToolsColorPrefsPanel.PREVIEW_PANE_NAME);
        sample.setSize(400, 200);
        assertTrue(com.mathworks.widgets.PaintedText.pixels(sample, sample.getBounds(), rgb -> rgb == (chosen.getRGB() & 0xffffff)) > 0);
        // Restore Defaults brings the sample back to the default colour
        this.<AbstractButton>find(panel, ProgrammingToolsColorPrefsPanel.RESTORE_DEFAULTS_BUTTON_NAME).doClick();
        // After Restore Defaults, no pixel in the sample is in the chosen colour.
        assertEquals(0, com.mathworks.widgets.PaintedText.pixels(sample, sample.getBounds(), rgb -> rgb == (chosen.getRGB() & 0xffffff)));
    }

    // Programming Tools colours: the section highlight colour chosen shows in the sample's band before OK
    @Test
    public void programmingToolsSectionColourShowsInTheSample() {
        org.junit.Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        Container panel = new ProgrammingToolsColorPrefsPanel(new java.awt.Dimension(600, 500));
        Color chosen = new Color(30, 200, 170);
        // No commit here: the sample must show the colour before OK.
        this.<com.mathworks.widgets.color.ColorPicker>find(panel, "Editorhighlight-linesPicker").setValue(chosen);
        javax.swing.JComponent sample = find(panel, ProgrammingToolsColorPrefsPanel.PREVIEW_PANE_NAME);
        sample.setSize(400, 200);
        assertTrue(com.mathworks.widgets.PaintedText.pixels(sample, sample.getBounds(), rgb -> rgb == (chosen.getRGB() & 0xffffff)) > 0);
    }

    // Fonts panel: a code font size chosen in points is stored on OK and a new panel shows it again
    @Test
    public void fontPanelKeepsTheChosenCodeFontSize() {
        java.awt.Dimension size = new java.awt.Dimension(600, 500);
        Container panel = FontPrefsPanel.createPrefsPanel(size);
        com.mathworks.widgets.fonts.FontPicker code = firstOf(panel, com.mathworks.widgets.fonts.FontPicker.class);
        code.setSelectedFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 14));
        ((FontPrefsPanel) panel).commitChanges(null);

        panel = FontPrefsPanel.createPrefsPanel(size);
        // A new panel reads the size stored by commitChanges.
        assertEquals(14, firstOf(panel, com.mathworks.widgets.fonts.FontPicker.class).getSelectedFont().getSize());
    }

    /**
     * Depth-first search for the first component of this type, or null.
     */
    private static <T> T firstOf(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) return type.cast(k);
            if (k instanceof Container) {
                T t = firstOf((Container) k, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    // the usage-data opt-in shows only where the installation offers it, and OK stores the choice
    @Test
    public void usageDataOptInShowsWhenOfferedAndStoresTheChoice() throws Exception {
        SettingPath root = new SettingPath(new String[]{"matlab", "ddux"});
        // settingsGroup names the group, install1, that the panel reads under root.
        new Setting<String>(root, String.class, "settingsGroup").set("install1");
        SettingPath group = new SettingPath(root, "install1");
        Setting<Boolean> chosen = new Setting<Boolean>(group, Boolean.class, "chosen");
        chosen.set(false);
        DDUXPrefsSubPanel hidden = new DDUXPrefsSubPanel();
        hidden.init(root);
        // Hidden, because the group has no "shown" setting set to true.
        assertFalse(hidden.isVisible());

        new Setting<Boolean>(group, Boolean.class, "shown").set(true);
        DDUXPrefsSubPanel panel = new DDUXPrefsSubPanel();
        panel.init(root);
        assertTrue(panel.isVisible());
        // Starts with the stored choice, false.
        assertFalse(panel.getHelpUsImproveCheckbox().isSelected());
        panel.getHelpUsImproveCheckbox().setSelected(true);
        panel.commitChanges();
        assertTrue(chosen.get());
    }

    // the Code Analyzer page keeps its default settings file in the preferences folder
    @Test
    public void codeAnalyzerDefaultsAreInThePreferencesFolder() throws Exception {
        org.junit.Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        // The panel is made on the event thread; making it is enough to write the defaults file.
        javax.swing.SwingUtilities.invokeAndWait(() -> new com.mathworks.mlwidgets.text.mcode.MLintPrefsPanel(new java.awt.Dimension(600, 400)));
        assertTrue(new java.io.File(System.getProperty("prefs.dir"), "mlint-default.txt").exists());
    }

    /**
     * doLayout places only a container's own children, so every nested container is laid out too.
     */
    private static void layOut(Container c) {
        c.doLayout();
        for (Component k : c.getComponents())
            if (k instanceof Container) layOut((Container) k);
    }

    // Web panel: laid out in the dialog's page, the proxy port field is as tall as it needs; a port typed there
    // after a click in the field's middle (past its seven blank places) is kept and stored on OK
    @Test
    public void webPanelShowsTheProxyPortAndStoresIt() throws Exception {
        java.awt.Dimension size = new java.awt.Dimension(650, 600);
        Container panel = com.mathworks.mde.webbrowser.WebPrefsPanel.createPrefsPanel(size);
        panel.setSize(size);
        layOut(panel);
        JTextComponent port = find(panel, "ProxyPortTextField");
        // Not squeezed below its preferred height.
        assertTrue(port.getHeight() + " px", port.getHeight() >= port.getPreferredSize().height);

        ((AbstractButton) find(panel, "ProxyCheckbox")).setSelected(true);
        ((JTextComponent) find(panel, "ProxyHostFieldTextField")).setText("localhost");
        java.awt.EventQueue.invokeAndWait(() -> {
            // Puts the caret where a click in the field's middle would, then calls focusGained
            // directly, as a real click would trigger it.
            port.setCaretPosition(port.viewToModel2D(new java.awt.Point(port.getWidth() / 2, port.getHeight() / 2)));
            for (java.awt.event.FocusListener l : port.getFocusListeners()) l.focusGained(new java.awt.event.FocusEvent(port, java.awt.event.FocusEvent.FOCUS_GAINED));
        });
        // Each character goes in through replaceSelection, the way typed keys arrive.
        java.awt.EventQueue.invokeAndWait(() -> { for (char c : "8080".toCharArray()) port.replaceSelection(String.valueOf(c)); });
        // Trimmed because the field may also hold blanks.
        assertEquals("8080", port.getText().trim());
        // Validation sees the proxy ticked, with a host and a port.
        assertTrue(com.mathworks.mde.webbrowser.WebPrefsPanel.validatePrefsPanel());
        com.mathworks.mde.webbrowser.WebPrefsPanel.commitPrefsChanges(true);
        assertEquals("8080", com.mathworks.mlwidgets.html.HTMLPrefs.getProxyPort());
    }
}
