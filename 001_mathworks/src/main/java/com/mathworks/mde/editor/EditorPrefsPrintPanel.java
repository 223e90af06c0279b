/*
 * Builds the editor's print preferences panel from the stored print options and fonts, and writes
 * the panel's values back when preferences are committed. createPrefsPanel keeps the newest panel
 * in a static field, and commitPrefsChanges saves through that field, so a commit does nothing
 * until a panel has been created. saveOptions stores the option bits first and then stores each
 * custom font only when its default-font bit is clear.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.TextPrintPanel;

import java.awt.Font;

public class EditorPrefsPrintPanel extends TextPrintPanel {
  private static EditorPrefsPrintPanel sPrefsPanel = null;

  public EditorPrefsPrintPanel(final String fontLabel, final Font[] fonts, final String previewLabel) {
    super(EditorOptions.getPrintOptions(), true, fontLabel, fonts, previewLabel);
  }

  public static MJPanel createPrefsPanel() {
    if(sPrefsPanel != null) {
      sPrefsPanel = null;
    }

    final String fontLabel = EditorStartup.intlString("edpt.fontlabel");
    final String previewLabel;

    if (PlatformInfo.isWindows()) {
      previewLabel = EditorStartup.intlString("edpt.previewlabel.win");
    }
    else {
      previewLabel = EditorStartup.intlString("edpt.previewlabel.other");
    }

    // Three slots, but only the first two are filled, each only when its preference key exists;
    // any slot left unfilled stays null when passed to the superclass.
    final Font[] fonts = new Font[3];

    if (Prefs.exists("EditorTextFont")) {
      fonts[0] = FontPrefs.getJavaFont("EditorTextFont", FontPrefs.DEFAULT_CUSTOM_FONT);
    }

    if (Prefs.exists("EditorHeaderFont")) {
      fonts[1] = FontPrefs.getJavaFont("EditorHeaderFont", FontPrefs.DEFAULT_CUSTOM_FONT);
    }

    // Replacing the static reference means later commits save this newest panel, not an earlier
    // one.
    sPrefsPanel = new EditorPrefsPrintPanel(fontLabel, fonts, previewLabel);
    return sPrefsPanel;
  }

  public static void commitPrefsChanges() {
    if(sPrefsPanel != null) {
      sPrefsPanel.saveOptions();
    }
  }

  /**
   * A false argument discards the panel's edits, because nothing is written.
   */
  public static void commitPrefsChanges(final boolean saveChanges) {
    if (saveChanges) commitPrefsChanges();
  }

  private void saveOptions() {
    final int printOptions = getValue();
    EditorOptions.setPrintOptions(printOptions);

    // Index 0 is written as the body font and index 1 as the header font. For example, with
    // options 0x8000 and 0x4000 clear, only the header font is written.
    final Font[] fonts = getStoredFonts();

    // 0x8000: body uses the default font
    if((printOptions & 0x8000) == 0) {
      EditorOptions.setPrintingBodyCustomFont(fonts[0]);
    }

    // 0x4000: header uses the default font
    if((printOptions & 0x4000) == 0) {
      EditorOptions.setPrintingHeaderCustomFont(fonts[1]);
    }
  }
}
