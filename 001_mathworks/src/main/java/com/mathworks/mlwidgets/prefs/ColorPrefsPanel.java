/*
 * Builds a preferences panel for desktop text and background colors, editor syntax-highlighting
 * colors and Command Window colors, with live previews of sample code and Command Window output.
 * The picker listeners only repaint the two preview panes. Nothing is written to preferences until
 * commitPrefsChanges(true) calls saveOptions on the panel made by createPrefsPanel. Panel entries
 * are read and set by position, so the order in which the constructor adds items is what the
 * restore, save and Command Window listeners rely on.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.services.PrefsAWT;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.widgets.color.ColorPicker;
import com.mathworks.widgets.text.mcode.MSyntaxHighlighting;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;

/**
 * The ColorPrefsPanel displays the preferences panel for desktop, editor
 * syntax highlighting and Command Window colors.
 */
public class ColorPrefsPanel extends MJPanel {

   // Singleton panel
   private static ColorPrefsPanel sPrefsPanel = null;

   /**
    * Loaded once when the class is initialised; the NAME_DESKTOP_* constants below read their
    * labels from it, so the bundle must exist before any of those constants are used.
    */
   private static final ResourceBundle BUNDLE =
      ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

   // Syntax Highighting for the editor
   private final EditorSyntaxHighlighting fHighlighting;
   
   // Associated GUI components
   private SyntaxHighlightingColorPanel fSynColorsPanel;
   /**
    * Holds desktop text at index 0 and background at index 1; restore, save, the checkbox listener
    * and CWPreviewPane.updateText all read these two positions.
    */
   private SyntaxHighlightingColorPanel fColorsPanel;
   /**
    * Holds error at index 0, warning at index 1 and hyperlink at index 2, matching the order of
    * the addLabelItem calls in the constructor.
    */
   private SyntaxHighlightingColorPanel fCWColorsPanel;
   private MJCheckBox fSystemCheckbox;
   private SyntaxPreviewPane fPreviewPane;
   private CWPreviewPane fCWPreviewPane;

   // Constants
   public static final String NAME_PANEL = "ColorPreferencesPanel";
   public static final String NAME_SYSTEM_COLORS_CHECKBOX = "UseSystemColorsCheckbox";
   /**
    * Unlike the other NAME_ constants, these two are localised label texts and not component
    * names.
    */
   public static final String NAME_DESKTOP_TEXT = BUNDLE.getString("gpcp.text");
   public static final String NAME_DESKTOP_BACKGROUND = BUNDLE.getString("gpcp.background");
   public static final String NAME_PREVIEW_PANE = "ColorPreviewPane";
   public static final String NAME_PREVIEW_PANE_CW = "ColorPreviewPane_CW";
   public static final String NAME_RESTORE_DEFAULTS = "RestoreDefaultsButton";

   /**
    * Creates the color preferences panel.
    */
   public ColorPrefsPanel() {
      super();
      this.setName(NAME_PANEL);

      // Desktop tool colors (text and background)
      fColorsPanel = new SyntaxHighlightingColorPanel(null);
      // Each item's starting color comes from the stored preference, falling back to the
      // ColorPrefs default when none is stored.
      fColorsPanel.addLabelItem(NAME_DESKTOP_TEXT,
                                "ColorsText",
                                PrefsAWT.getColorPref("ColorsText",
                                                      ColorPrefs.DEFAULT_TEXT_COLOR),
                                new ColorPickerActionListener("ColorsText"));
      fColorsPanel.addLabelItem(NAME_DESKTOP_BACKGROUND,
                                "ColorsBackground",
                                PrefsAWT.getColorPref("ColorsBackground",
                                                      ColorPrefs.DEFAULT_BACKGROUND_COLOR),
                                new ColorPickerActionListener("ColorsBackground"));
      // "Use system colors" checkbox
      fSystemCheckbox = new MJCheckBox(
         BUNDLE.getString("gpcp.use_system_colors"),
         Prefs.getBooleanPref("ColorsUseSystem", true));
      fSystemCheckbox.setName(NAME_SYSTEM_COLORS_CHECKBOX);
      // The item listener only fires when the selection changes, so the next statement sets the
      // starting enabled state by hand.
      fSystemCheckbox.addItemListener(new SystemCheckboxListener());

      // Custom desktop colors are disabled while system colors are in use
      fColorsPanel.setEnabled(!fSystemCheckbox.isSelected());

      MJPanel desktopColorsPanel = new MJPanel(new BorderLayout());
      desktopColorsPanel.setBorder(BorderFactory.createTitledBorder(
         BUNDLE.getString("gpcp.desktop_tool_colors")));
      desktopColorsPanel.add(fSystemCheckbox, BorderLayout.NORTH);
      desktopColorsPanel.add(fColorsPanel, BorderLayout.CENTER);

      // Set up the color-picker panel for the editor
      fSynColorsPanel = new SyntaxHighlightingColorPanel(
         BUNDLE.getString("gpcp.m_file_syntax_highlighting_title"));
   
      // Items are added in the order getColors() returns them, so entry i in fSynColorsPanel
      // matches color i; the restore loop depends on this.
      fHighlighting = new MSyntaxHighlighting();
      for (SyntaxHighlightingColor color : fHighlighting.getColors()) {
         ColorItem item = fSynColorsPanel.addLabelItem(color.getDisplayName(),
                                     color,
                                     new SyntaxHighlightingColorListener(color));

         // The error color item also updates the preview pane's error value directly.
         if (color.getPreferenceKey().equals(ColorPrefs.MatlabColor.ERROR.getKey())) {
            // This second listener reads fPreviewPane when it fires, not now, so it works even
            // though that field is assigned further down the constructor.
            item.getColorPicker().addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  fPreviewPane.setValue(fPreviewPane.getEditorKit(), ColorPrefs.MatlabColor.ERROR.getKey(),
                        ((DropdownButton) e.getSource()).getValue());
               }
            });
         }
      }

      // The preview pane must exist before any picker fires, because every listener here writes to
      // it.
      fPreviewPane = new SyntaxPreviewPane(NAME_PREVIEW_PANE,
                                           BUNDLE.getString("gpcp.acc.MSample"));
      fPreviewPane.setText(BUNDLE.getString("gpcp.sample_editor_code"));
      MJPanel editorSamplePanel = new MJPanel(new BorderLayout());
      editorSamplePanel.setBorder(BorderFactory.createTitledBorder(
         BUNDLE.getString("gpcp.editor.sample")));
      editorSamplePanel.add(fPreviewPane, BorderLayout.CENTER);
   
      fCWPreviewPane = new CWPreviewPane(NAME_PREVIEW_PANE_CW,
                                           BUNDLE.getString("gpcp.acc.MSample"));
      // updateText also reads fColorsPanel entries 0 and 1 for the label's foreground and the
      // pane's background, so the desktop colors panel has to be filled before this call.
      fCWPreviewPane.updateText(ColorPrefs.getColorPref(ColorPrefs.MatlabColor.CW_ERROR.getKey()),
                                ColorPrefs.getColorPref(ColorPrefs.MatlabColor.CW_WARNING.getKey()),
                                ColorPrefs.getHyperlinkColor());
   
      MJPanel cwSamplePanel = new MJPanel(new BorderLayout());
      cwSamplePanel.setBorder(BorderFactory.createTitledBorder(
         BUNDLE.getString("gpcp.commandwindow.sample")));
      cwSamplePanel.add(fCWPreviewPane, BorderLayout.CENTER); 
      
      MJPanel samplesPanel = new MJPanel();
      samplesPanel.setLayout(new MGridLayout(1, 0, 4, 4, 131072));
      samplesPanel.add(editorSamplePanel);
      samplesPanel.add(cwSamplePanel);
      
      fCWColorsPanel = new SyntaxHighlightingColorPanel(
            BUNDLE.getString("gpcp.CWColors"));
      // The hyperlink item uses the literal key "Colors_HTML_HTMLLinks" and
      // ColorPrefs.getHyperlinkColor(), whereas error and warning take both key and color from
      // MatlabColor.
      fCWColorsPanel.addLabelItem(BUNDLE.getString("gpcp.cmdwindow_errortext"),
                                   ColorPrefs.MatlabColor.CW_ERROR.getKey(),
                                   ColorPrefs.getColorPref(ColorPrefs.MatlabColor.CW_ERROR.getKey()),
                                   new CWColorPickerActionListener(ColorPrefs.MatlabColor.CW_ERROR.getKey()));
      fCWColorsPanel.addLabelItem(BUNDLE.getString("gpcp.cmdwindow_warningtext"),
                                   ColorPrefs.MatlabColor.CW_WARNING.getKey(),
                                   ColorPrefs.getColorPref(ColorPrefs.MatlabColor.CW_WARNING.getKey()),
                                   new CWColorPickerActionListener(ColorPrefs.MatlabColor.CW_WARNING.getKey()));
      fCWColorsPanel.addLabelItem(BUNDLE.getString("gpcp.hyperlinkcolor"),
                                   "Colors_HTML_HTMLLinks",
                                   ColorPrefs.getHyperlinkColor(),
                                   new CWColorPickerActionListener("Colors_HTML_HTMLLinks"));
      
      // Rows are added top to bottom: desktop colors, syntax colors, Command Window colors, the
      // two samples side by side, then the restore button.
      this.setLayout(new MGridLayout(0, 1, 4, 4, 131072));
      this.add(desktopColorsPanel);
      this.add(fSynColorsPanel);
      this.add(fCWColorsPanel);
      this.add(samplesPanel);
      this.add(createRestoreDefaultsPanel());
   }

   /**
    * Creates the panel holding the right-aligned "restore defaults" button.
    */
   private Component createRestoreDefaultsPanel() {
      // The horizontal glue in CENTER takes the spare width, which keeps the button against the
      // right edge.
      MJButton restoreButton = new MJButton(BUNDLE.getString("gpcp.restoredefaultcolors"));
      restoreButton.setName(NAME_RESTORE_DEFAULTS);
      restoreButton.addActionListener(new RestoreDefaultsActionListener());

      MJPanel restorePanel = new MJPanel(new BorderLayout());
      restorePanel.add(Box.createHorizontalGlue(), BorderLayout.CENTER);
      restorePanel.add(restoreButton, BorderLayout.EAST);
      return restorePanel;
   }

   /**
    * This action listener implements a method
    * that restores the color preferences to their default values.
    */
   private class RestoreDefaultsActionListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // Selecting the box fires SystemCheckboxListener only when it was clear before; the panel
         // entries below are reset either way.
         fSystemCheckbox.setSelected(true);
         // Only the widgets are reset here; preferences stay unchanged until saveOptions runs.
         fColorsPanel.setColor(0, ColorPrefs.DEFAULT_TEXT_COLOR);
         fColorsPanel.setColor(1, ColorPrefs.DEFAULT_BACKGROUND_COLOR);
         
         // getColors() is called again on every pass; index i lines up with the order in which the
         // constructor added the syntax items.
         for (int i = 0; i < fHighlighting.getColors().size(); i++) {
            fSynColorsPanel.setColor(i, fHighlighting.getColors().get(i).getDefaultColor());
         }

         // The indices follow the constructor's add order: 0 error, 1 warning, 2 hyperlink.
         fCWColorsPanel.setColor(0, 
                                 ColorPrefs.getDefaultColor(ColorPrefs.MatlabColor.CW_ERROR.getKey()));
         fCWColorsPanel.setColor(1,
                                 ColorPrefs.getDefaultColor(ColorPrefs.MatlabColor.CW_WARNING.getKey()));
         fCWColorsPanel.setColor(2, ColorPrefs.getDefaultHyperlinkColor());
         // The preview text and background are taken from ColorPrefs rather than from the entries
         // just reset above.
         fPreviewPane.setTextColor(ColorPrefs.getTextColor(), false);
         fPreviewPane.setBackgroundColor(
                 ColorPrefs.getBackgroundColor(), false);
         fCWPreviewPane.updateText(
               ColorPrefs.getDefaultColor(ColorPrefs.MatlabColor.CW_ERROR.getKey()),
               ColorPrefs.getDefaultColor(ColorPrefs.MatlabColor.CW_WARNING.getKey()),
               ColorPrefs.getDefaultHyperlinkColor());
      }
   }

   /**
    * This item listener implements a method that
    * enables/disables the color picker text fields when the checkbox is
    * changed.
    */
   private class SystemCheckboxListener implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
         // The state is read from the checkbox itself rather than from the event, so selected and
         // deselected events are handled the same way.
         boolean bUseSystemColors = fSystemCheckbox.isSelected();

         // Update state of fColorsPanel when the checkbox selected state
         // changes
         fColorsPanel.setEnabled(!bUseSystemColors);

         // Apply the system or custom colors to the preview panes
         if (bUseSystemColors) {
            // With system colors on, both previews show the system text and background colors,
            // whatever the disabled custom pickers hold.
            fPreviewPane.setTextColor(ColorPrefs.getSystemTextColor(), false);
            fPreviewPane.setBackgroundColor(
                    ColorPrefs.getSystemBackgroundColor(), false);
            fCWPreviewPane.setForegroundColor(ColorPrefs.getSystemTextColor());
            fCWPreviewPane
                  .setBackgroundColor(ColorPrefs.getSystemBackgroundColor());
         } else {
            // With system colors off, the previews go back to the custom text (entry 0) and
            // background (entry 1) still held by fColorsPanel.
            fPreviewPane.setTextColor(fColorsPanel.getColor(0), false);
            fPreviewPane.setBackgroundColor(
                    fColorsPanel.getColor(1), false);
            fCWPreviewPane.setForegroundColor(fColorsPanel.getColor(0));
            fCWPreviewPane.setBackgroundColor(fColorsPanel.getColor(1));
         }
      }
   }

   /*
    * Creates and returns a preferences panel.
    */
   public static MJPanel createPrefsPanel() {
      // Each call replaces the single shared panel; the previous panel's preview pane is cleaned
      // up before its reference is dropped.
      if (sPrefsPanel != null) {
         sPrefsPanel.fPreviewPane.cleanup();
         sPrefsPanel = null;
      }
      sPrefsPanel = new ColorPrefsPanel();
      return sPrefsPanel;
   }

   /*
    * Saves the panel's settings when isApply is true.
    */
   public static void commitPrefsChanges(boolean isApply) {
      // Nothing happens when isApply is false or when createPrefsPanel has never been called.
      if (isApply) {
         if (sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
         }
      }
   }

   /*
    * Get the panel's components and apply their settings.
    */
   private void saveOptions() {
      // Every syntax entry is written under its own preference key, in panel order.
      for (int i = 0; i < fSynColorsPanel.getNumEntries(); i++) {
         ColorPrefs.setColorPref(fSynColorsPanel.getPrefsKey(i), 
                               fSynColorsPanel.getColor(i));
      }
      // A single notification with "Colors_M_" follows all the syntax writes, rather than one call
      // per key.
      ColorPrefs.notifyColorListeners("Colors_M_");

      ColorPrefs.setColorPref(fCWColorsPanel.getPrefsKey(0),
                            fCWColorsPanel.getColor(0));
      ColorPrefs.notifyColorListeners(ColorPrefs.MatlabColor.CW_ERROR
            .getKey());

      ColorPrefs.setColorPref(fCWColorsPanel.getPrefsKey(1), 
                            fCWColorsPanel.getColor(1));
      ColorPrefs.notifyColorListeners(ColorPrefs.MatlabColor.CW_WARNING.getKey());

      ColorPrefs.setColorPref(fCWColorsPanel.getPrefsKey(2), 
                            fCWColorsPanel.getColor(2));
      ColorPrefs.notifyColorListeners("Colors_HTML_");

      // Custom desktop colors are stored even while system colors are selected, so they come back
      // if the box is later cleared.
      PrefsAWT.setColorPref("ColorsText",
                            fColorsPanel.getColor(0));
      PrefsAWT.setColorPref(
         "ColorsBackground", fColorsPanel.getColor(1));
      // The text and background notifications come after all three desktop values are written, so
      // listeners see the saved flag and colors together.
      Prefs.setBooleanPref("ColorsUseSystem", fSystemCheckbox.isSelected());
      
      ColorPrefs.notifyColorListeners("ColorsText");
      ColorPrefs.notifyColorListeners("ColorsBackground");
   }

   /**
    * This action listener applies the picked desktop text or background
    * color to the preview panes.
    */
   private class ColorPickerActionListener implements ActionListener {
      private final String fPrefKey;

      /**
       * Only the keys "ColorsText" and "ColorsBackground" have an effect in actionPerformed; any
       * other key leaves both previews unchanged.
       */
      private ColorPickerActionListener(String key) {
         fPrefKey = key;
      }

      public void actionPerformed(ActionEvent e) {
         Color color = (Color) ((ColorPicker) e.getSource()).getValue();

         // The editor preview and the Command Window preview are given the same desktop color, so
         // both samples stay in step.
         if (fPrefKey.equals("ColorsText")) {
            fPreviewPane.setTextColor(color, false);
            fCWPreviewPane.setForegroundColor(color);
         } else if (fPrefKey.equals("ColorsBackground")) {
            fPreviewPane.setBackgroundColor(color, false);
            fCWPreviewPane.setBackgroundColor(color);
         }
      }
   }
   
   /**
    * CWColorPickerActionListener is a specialized action listener that
    * listens to action events from CW color picker items.
    */
   private class CWColorPickerActionListener implements ActionListener {
      private final String fPrefKey;

      private CWColorPickerActionListener(String key) {
         this.fPrefKey = key;
      }

      public void actionPerformed(ActionEvent e) {
         // updateText needs all three colors, so the changed one comes from the event source and
         // the other two are read back from the panel.
         Color color = (Color) ((ColorPicker) e.getSource()).getValue();

         Color errorColor;
         Color warningColor;
         Color hyperlinkColor;

         // For example, a new warning color takes the middle branch: error comes from entry 0,
         // warning is the picked color, and hyperlink comes from entry 2.
         if (this.fPrefKey.equals(ColorPrefs.MatlabColor.CW_ERROR.getKey())) {
            errorColor = color;
            warningColor = fCWColorsPanel.getColor(1);
            hyperlinkColor = fCWColorsPanel.getColor(2);
         } else if (this.fPrefKey.equals(ColorPrefs.MatlabColor.CW_WARNING.getKey())) {
            errorColor = fCWColorsPanel.getColor(0);
            warningColor = color;
            hyperlinkColor = fCWColorsPanel.getColor(2);
         } else {
            // Any key other than the error and warning keys is treated as the hyperlink key.
            errorColor = fCWColorsPanel.getColor(0);
            warningColor = fCWColorsPanel.getColor(1);
            hyperlinkColor = color;
         }

         // The whole sample text is rebuilt each time, so a single changed color is enough to
         // redraw it.
         fCWPreviewPane.updateText(errorColor, warningColor, hyperlinkColor);   
      }  
   }

   /**
    * A specialized action listener that
    * listens to action events from syntax highlighting color picker items.
    */
   private class SyntaxHighlightingColorListener implements ActionListener {
      private final SyntaxHighlightingColor fColor;

      private SyntaxHighlightingColorListener(SyntaxHighlightingColor key) {
         fColor = key;
      }

      public void actionPerformed(ActionEvent e) {
         // Events with any other ID are ignored; an accepted event recolors only this listener's
         // syntax color in the editor preview.
         if (e.getID() == ActionEvent.ACTION_PERFORMED) {
            Color color = (Color) ((ColorPicker) e.getSource()).getValue();
            fPreviewPane.setSyntaxColor(fHighlighting, fColor, color);
         }
      }
   }

   /**
    * Get help information for this panel
    */
   public static String[] getHelpInfo() {
       // Returns the help map file name and the topic ID for this panel, in that order.
       return new String[] { MLHelpServices.getMapfileName("matlab", "matlab_env"),
                 "matlab_env_colors_prefs"};
   }
   
   /**
    * CWPreviewPane updates its text depending on the colors set.
    */
   private class CWPreviewPane extends MJPanel {

      /**
       * The sample text is HTML in this label; its foreground is the base text color, while the
       * enclosing panel paints the background.
       */
      MJLabel fLabel = new MJLabel();

      CWPreviewPane(String name, String accName) {

         super(new BorderLayout());

         fLabel.setName(name);
         fLabel.getAccessibleContext().setAccessibleName(accName);
         fLabel.setFont(FontPrefs.getCodeFont());
         this.add(fLabel, BorderLayout.CENTER);
      }

      /**
       * Only the label's foreground changes; the spans wrapped in FONT tags keep their own colors.
       */
      void setForegroundColor(Color c) {
         fLabel.setForeground(c);
      }

      void setBackgroundColor(Color c) {
          this.setBackground(c);
      }

      void updateText(Color errorColor, Color warningColor,
            Color hyperlinkColor) {
         // Base colors always come from desktop entries 0 and 1 here, not from the arguments.
         this.setBackground(fColorsPanel.getColor(1));
         fLabel.setForeground(fColorsPanel.getColor(0));

         // Each colored span is opened by createHTMLColor and closed by a FONT end tag: one
         // hyperlink span, two warning spans and two error spans, separated by P tags.
         fLabel.setText("<html>"
                  + ">> samplefunction" //$NON-NLS-$
                  + "<P>"
                  + "Link to sample: "
                  + createHTMLColor(hyperlinkColor)
                  + "<u>link</u>"
                  + "</FONT>" //$NON-NLS-1$ //$NON-NLS-2$
                  + " <P>"
                  + createHTMLColor(warningColor)
                  + "Warning: Min value set to 0"
                  + "</FONT>" //$NON-NLS-1$ //$NON-NLS-2$
                  + " <P>"
                  + createHTMLColor(warningColor)
                  + "> In <u>samplefunction at 4</u>" //$NON-NLS-1$
                  + "</FONT>" //$NON-NLS-1$ //$NON-NLS-2$
                  + "<P>"
                  + createHTMLColor(errorColor)
                  + "Error using <u><b>samplefunction</b></u>" //$NON-NLS-1$
                  + "</FONT>" //$NON-NLS-1$ //$NON-NLS-2$
                  + "<P>"
                  + createHTMLColor(errorColor)
                  + "Invalid type"
                  + "</FONT>" //$NON-NLS-1$ //$NON-NLS-2$
                  + "<P>>>");
      }
   }

   /**
    * Utility method to create an HTML tag for a color.
    */
   private String createHTMLColor(Color color) {
      // Builds a lowercase six-digit hex tag and ignores alpha; for example, red 255, green 0 and
      // blue 16 give "<FONT COLOR=#ff0010>".
      return ("<FONT COLOR=#" + String.format("%02x", color.getRed())
               + String.format("%02x", color.getGreen()) + String.format(
               "%02x", color.getBlue()) + ">"); //$NON-NLS-$
   }
   
}
