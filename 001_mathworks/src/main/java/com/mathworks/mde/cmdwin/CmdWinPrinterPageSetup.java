/*
 * Builds the command window's print page-setup preferences panel and saves its choices back to
 * preferences. createPrefsPanel seeds the panel with the stored print options, a resource label,
 * the view's printing title, and the text and header fonts when those preferences exist. It keeps
 * the panel in a static field, and commitPrefsChanges saves from that panel, so it does nothing
 * until a panel has been created.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.TextPrintPanel;

import java.awt.Font;
import java.util.ResourceBundle;

public class CmdWinPrinterPageSetup extends TextPrintPanel {
  private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");
  private static CmdWinPrinterPageSetup sPrefsPanel = null;

  public CmdWinPrinterPageSetup(String fontLabel, Font[] fonts, String printingTitle) {
    super(CmdWinPrefs.getPrintOptions(), false, fontLabel, fonts, printingTitle);
  }

  public static MJPanel createPrefsPanel() {
    if (sPrefsPanel != null)
      sPrefsPanel = null;

    // load the settings from the preferences
    String sFontLabel = sRes.getString("pagesetup.fontlabel");

    String sPrintingTitle = XCmdWndView.sPrintingTitle;

    Font[] fonts = new Font[3];
    if (Prefs.exists("CommandWindowTextFont"))
      fonts[0] = FontPrefs.getJavaFont("CommandWindowTextFont", FontPrefs.DEFAULT_CUSTOM_FONT);
    if (Prefs.exists("CommandWindowHeaderFont"))
      fonts[1] = FontPrefs.getJavaFont("CommandWindowHeaderFont", FontPrefs.DEFAULT_CUSTOM_FONT);

    sPrefsPanel = new CmdWinPrinterPageSetup(sFontLabel, fonts, sPrintingTitle);

    return sPrefsPanel;
  }

  public static void commitPrefsChanges() {
    if (sPrefsPanel != null)
      sPrefsPanel.saveOptions();
  }

  public static void commitPrefsChanges(boolean bSave) {
    commitPrefsChanges();
  }

  private void saveOptions() {
    // get settings from the UI and remember them
    int nVal = getValue();
    Prefs.setIntegerPref("CommandWindowPrintOptions", nVal);

    // Bits of the saved value decide which fonts are written: a value of 0x8000 skips the text
    // font but writes the header font, and 0 writes both.
    Font[] fonts = getStoredFonts();

    // store the explicitly chosen fonts unless the corresponding flag is set
    if ((nVal & 0x8000) == 0)
      Prefs.setFontPref("CommandWindowTextFont", fonts[0]);
    if ((nVal & 0x4000) == 0)
      Prefs.setFontPref("CommandWindowHeaderFont", fonts[1]);


  }

}
