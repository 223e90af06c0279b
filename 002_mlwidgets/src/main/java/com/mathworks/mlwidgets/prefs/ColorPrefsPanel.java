package com.mathworks.mlwidgets.prefs;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.services.PrefsAWT;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.mcode.MKit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.WindowConstants;

/**
 * The MATLAB Desktop Colors preference panel.
 * 
 */
public class ColorPrefsPanel extends MJPanel
{
    /**
     * Holds the panel most recently made by createPrefsPanel. commitPrefsChanges saves from this
     * panel and no other.
     */
    private static ColorPrefsPanel sPrefsPanel = null;
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    public static final Color purple = new Color(160,32,240);
    public static final Color green = new Color(34, 139, 34);

    //GUI components.
    private SyntaxHighlightingColorPanel fSynColorsPanel;
    /**
     * Created without a title, so it gets no border. Its items are addressed by index: 0 is text
     * and 1 is background, which the restore, checkbox and save code depend on.
     */
    private SyntaxHighlightingColorPanel fColorsPanel = new SyntaxHighlightingColorPanel(null);
    private SyntaxHighlightingColorPanel fOtherColorsPanel;
    private MJCheckBox fSystemCheckbox;
    private PreviewPane fPreviewPane;
    private MJCheckBox fMLintAutoFix;

    /**
     * Labels are used by position, in parallel with ColorPrefs.M_CATEGORIES. This array needs at
     * least that many entries, or the constructor throws ArrayIndexOutOfBoundsException.
     */
    private final static String[] sCategories = {
        sRes.getString("gpcp.keywords"),
        sRes.getString("gpcp.comments"),
        sRes.getString("gpcp.strings"),
        sRes.getString("gpcp.unterminated"),
        sRes.getString("gpcp.system"),
        sRes.getString("gpcp.errors")
    };


    /**
     * Standalone entry point for showing the panel in its own frame. MJStartup is created first
     * when MATLAB is not available.
     */
    public static void main(String[] args)
    {
        if (!Matlab.isMatlabAvailable()) {
            new MJStartup();
        }

        ColorPrefsPanel panel = new ColorPrefsPanel();
        MJFrame frame = new MJFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.setSize(400,600);
        frame.setLocation(200,200);
        frame.setVisible(true);
        frame.setTitle(panel.getName());
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /* Creates GUI components to add to panel. */
    private ColorPrefsPanel()
    {
        // Create and populate the basic colors panel
        fColorsPanel.addLabelItem(sRes.getString("gpcp.text"),
                                  "ColorsText",
                                  PrefsAWT.getColorPref("ColorsText",
                                                        ColorPrefs.DEFAULT_TEXT_COLOR));

        // Must stay the second item added, since index 1 is read as the background colour.
        fColorsPanel.addLabelItem(sRes.getString("gpcp.background"),
                                  "ColorsBackground",
                                  PrefsAWT.getColorPref("ColorsBackground",
                                                        ColorPrefs.DEFAULT_BACKGROUND_COLOR));

        // Create the checkbox to switch to use system colors
        fSystemCheckbox = new MJCheckBox(sRes.getString("gpcp.use_system_colors"),
                                         Prefs.getBooleanPref("ColorsUseSystem", true));
        fSystemCheckbox.setName("UseSystemColorsCheckbox");
        fSystemCheckbox.addItemListener(new SystemCheckboxListener());
        // Sets the starting state by hand, because SystemCheckboxListener only fires when the
        // selection changes.
        fColorsPanel.setEnabled(!fSystemCheckbox.isSelected());

        // Create the color panel, and add the use system colors checkbox above it.
        MJPanel dtPanel = new MJPanel(new BorderLayout());
        dtPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("gpcp.desktop_tool_colors")));
        dtPanel.add(fSystemCheckbox, BorderLayout.NORTH);
        dtPanel.add(fColorsPanel, BorderLayout.CENTER);
        

        // Create the M-code syntax highlighting colors panel and the preview panel
        fSynColorsPanel = new SyntaxHighlightingColorPanel(sRes.getString("gpcp.m_file_syntax_highlighting_title"));

        // Each picker starts from the stored preference, or from the matching default colour at
        // the same index.
        for (int i = 0; i < ColorPrefs.M_CATEGORIES.length; i++){
            Color preset = PrefsAWT.getColorPref(ColorPrefs.M_CATEGORIES[i], ColorPrefs.M_DEFAULT_COLORS[i]);
            fSynColorsPanel.addLabelItem(sCategories[i], ColorPrefs.M_CATEGORIES[i], preset);
        }

        // Create the Preview Panel

        fPreviewPane = new PreviewPane();
        fPreviewPane.setName("ColorPreviewPane");
        fPreviewPane.getAccessibleContext().setAccessibleName(sRes.getString("gpcp.acc.MSample"));
        fPreviewPane.registerEditorKit("text/m-MATLAB", new PreviewKitClass());
        fPreviewPane.setContentType("text/m-MATLAB");
        fPreviewPane.setHighlightCaretRow(false, false);
        fPreviewPane.enableDelimiterMatchForArrows(false, false);
        fPreviewPane.setEditable(false);
        fPreviewPane.setContextMenuEnabled(false, false);

        Font previewFont = FontPrefs.convertPointToJavaFont(new Font("Monospaced", Font.PLAIN, 10));
        fPreviewPane.setFont(previewFont, false);
        
        fPreviewPane.setText(sRes.getString("gpcp.sample_code"));
        fPreviewPane.setMSyntaxHighlightingEnabled(true, false);

        fPreviewPane.setTextColor(ColorPrefs.getTextColor(), false);
        fPreviewPane.setBackgroundColor(ColorPrefs.getBackgroundColor(), false);

        // The preview takes its syntax colours from the stored preferences, not from the pickers
        // just built.
        for (int i = 0; i < ColorPrefs.M_CATEGORIES.length; i++){
            fPreviewPane.setMSyntaxColor(ColorPrefs.M_CATEGORIES[i],
                                   ColorPrefs.getColorPref(ColorPrefs.M_CATEGORIES[i]), false);
        }
        
        MJPanel previewPanel = new MJPanel(new BorderLayout());
        previewPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("gpcp.sample")));
        previewPanel.add(fPreviewPane, BorderLayout.CENTER);

        // The sample is read-only and kept out of the focus order.
        fPreviewPane.setFocusable(false);

        // Create the other colors panel
        fOtherColorsPanel = new SyntaxHighlightingColorPanel(sRes.getString("gpcp.otherColors"));
        // Order matters here: index 0 is the hyperlink colour and index 1 the MLint auto-fix
        // colour, which is how restore and save address them.
        fOtherColorsPanel.addLabelItem(sRes.getString("gpcp.hyperlinkcolor"), 
                                       ColorPrefs.HTML_CATEGORIES[0],
                                       ColorPrefs.getColorPref(ColorPrefs.HTML_CATEGORIES[0]));
        fMLintAutoFix = 
            (MJCheckBox)fOtherColorsPanel.addCheckBoxItem(sRes.getString("gpcp.mlintAutoFixBackground"),
                                                          "ColorsMLintAutoFixBackground",
                                                          ColorPrefs.getColorPref("ColorsMLintAutoFixBackground")).getComponent();
        
        // Changing the selection fires the checkbox listener from addCheckBoxItem, which enables
        // or disables the matching picker.
        fMLintAutoFix.setSelected(ColorPrefs.isMLintAutoFixBackgroundEnabled());
                                                        

        // Create the layout and add the pieces to the panel
        setLayout(new MGridLayout(0, 1, 4, 4, 131072));
        add(dtPanel);
        add(fSynColorsPanel);
        add(previewPanel);
        add(fOtherColorsPanel);
        add(createRestoreDefaultsPanel());
    }

    private Component createRestoreDefaultsPanel()
    {
        // Create the button
        MJButton button = new MJButton(sRes.getString("gpcp.restoredefaultcolors"));
        button.setName("RestoreDefaultsButton");
        button.addActionListener(new ButtonActionListener());

        // Create a panel to contain the button and to set its alignment.
        MJPanel panel = new MJPanel(new BorderLayout());
        panel.add(Box.createHorizontalGlue(), BorderLayout.CENTER);
        panel.add(button, BorderLayout.EAST);
        return panel;
    }

    /** Resets preferences to their factory defaults. */
    private class ButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent buttonClickEvent)
        {
            // Restoring only updates the widgets. Nothing is stored until
            // commitPrefsChanges(true). Selecting the checkbox here also fires
            // SystemCheckboxListener when the selection changes.
            fSystemCheckbox.setSelected(true);
            fColorsPanel.setColor(0, ColorPrefs.DEFAULT_TEXT_COLOR);
            fColorsPanel.setColor(1, ColorPrefs.DEFAULT_BACKGROUND_COLOR);

            for (int i = 0; i < ColorPrefs.M_CATEGORIES.length; i++) {
                fSynColorsPanel.setColor(i, ColorPrefs.M_DEFAULT_COLORS[i]);
            }

            fOtherColorsPanel.setColor(0, ColorPrefs.getDefaultHyperlinkColor());
            fOtherColorsPanel.setColor(1, ColorPrefs.getDefaultMLintAutofixColor());
            fMLintAutoFix.setSelected(ColorPrefs.getDefaultMLintAutoFixBackgroundEnabled());
        }
    }

    /** Editor kit for the M content type of the preview pane. */
    public static class PreviewKitClass extends MKit {

        public PreviewKitClass() {
            super();
        }

        public String getContentType() {
            return "text/m-MATLAB";
        }
    }
    
    private static class PreviewPane extends SyntaxTextPane {

        /**
         * A fixed preferred size of 100x115 keeps the sample from growing to fit its text.
         */
        public Dimension getPreferredSize() {
            return new Dimension(100, 115);
        }
    }

    /** Handles the user checking/unchecking the "Use System colors" checkbox. */
    private class SystemCheckboxListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent itemStateEvent)
        {
            // When unchecked, the preview shows the current, possibly unsaved, picker colours
            // rather than the stored ones.
            boolean selected = fSystemCheckbox.isSelected();
            fColorsPanel.setEnabled(!selected);

            if (selected) {
                fPreviewPane.setTextColor(ColorPrefs.getSystemTextColor(), false);
                fPreviewPane.setBackgroundColor(ColorPrefs.getSystemBackgroundColor(), false);
            } else {
                fPreviewPane.setTextColor(fColorsPanel.getColor(0), false);
                fPreviewPane.setBackgroundColor(fColorsPanel.getColor(1), false);
            }
        }
    }

    /**
     * Returns a new prefs panel, cleaning up the previous one if there is one.
     * @return prefs panel
     */
    public static MJPanel createPrefsPanel()
    {
        // The old panel's preview pane is cleaned up before it is replaced, since only one panel
        // is tracked.
        if (sPrefsPanel != null) {
            sPrefsPanel.fPreviewPane.cleanup();
            sPrefsPanel = null;
        }
        
        sPrefsPanel = new ColorPrefsPanel();
        return sPrefsPanel;
    }

    /**
     * Saves changes that have been made in the prefs editor.
     * 
     * @param saveChanges
     *            boolean--if true, save changes, otherwise ignore them.
     */
    public static void commitPrefsChanges(boolean saveChanges)
    {
        // Does nothing when saveChanges is false or no panel has been created yet.
        if (saveChanges && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    /** Save the preferences in the current preferences editor. */
    private void saveOptions()
    {
        // All syntax colours are written first, then a single notification covers them by the
        // "Colors_M_" prefix.
        for (int i = 0; i < fSynColorsPanel.getNumEntries(); i++) {
            ColorPrefs.setColorPref(fSynColorsPanel.getPrefsKey(i), fSynColorsPanel.getColor(i));
        }
        ColorPrefs.notifyColorListeners("Colors_M_");
        
        ColorPrefs.setColorPref(fOtherColorsPanel.getPrefsKey(0), fOtherColorsPanel.getColor(0));
        ColorPrefs.notifyColorListeners("Colors_HTML_");

        ColorPrefs.setColorPref(fOtherColorsPanel.getPrefsKey(1), fOtherColorsPanel.getColor(1));
        ColorPrefs.notifyColorListeners("ColorsMLintAutoFixBackground");
        ColorPrefs.setMLintAutoFixBackgroundEnabled(fMLintAutoFix.isSelected());

        // Save the desktop colors and notify.
        PrefsAWT.setColorPref("ColorsText", fColorsPanel.getColor(0));
        PrefsAWT.setColorPref("ColorsBackground", fColorsPanel.getColor(1));
        Prefs.setBooleanPref("ColorsUseSystem", fSystemCheckbox.isSelected());

        ColorPrefs.notifyColorListeners("ColorsText");
        ColorPrefs.notifyColorListeners("ColorsBackground");
    }

    /** 
     *  A class to manage the color changes in one category of the prefs panel
     *  and add them to the proper container.
     */
    private class SyntaxHighlightingColorPanel extends MJPanel
    {
        /**
         * Kept equal to fColorVector.size(); addItem is the only place that changes it.
         */
        private int fNumEntries = 0;  // Number of ColorItems in this panel.

        // Vector of ColorItems in this panel.
        private Vector<ColorItem> fColorVector = new Vector<ColorItem>();

        /** Manages color changes in a panel's container. 
         * @param category name of the category
         */
        public SyntaxHighlightingColorPanel(String category) {
            super();
            // Two columns, each cell holding one component/picker pair panel.
            setLayout(new MGridLayout(0, 2, 20, 3, 131072));
            if (category != null) {
                setBorder(BorderFactory.createTitledBorder(category));
            }
        }

        /**
         * Creates a color picker with a specific accessible name based on the string passed in.  The item
         * parameter is used to set the string that is used for the accessible name of the picker.
         * @param item An attribute of the picker.  This should be the name of the component you are pairing with the picker.
         */
        private ColorPicker createPicker(final String item, final String prefKey) {
            ColorPicker picker = new ColorPicker(ColorPicker.NO_OPTIONS, ColorPicker.NO_ICON, "Color");
            // Component names come from prefKey, so a label or checkbox and its picker share a
            // prefix.
            picker.setName(prefKey+"Picker");
            picker.getAccessibleContext().setAccessibleName(item + " " + sRes.getString("gpcp.acc.ColorPicker"));
            return picker;
        }
        
        /** Adds a Label and a ColorPicker. 
         * @param label text label
         * @param prefKey the preference key
         * @param color initial Color
         */
        public ColorItem<MJLabel> addLabelItem(String label, String prefKey, Color color)
        {
            final ColorPicker colorPicker = createPicker(label, prefKey);
            
            MJLabel labelComp = new MJLabel(label);
            labelComp.setName(prefKey+"Label");
            
            ColorItem<MJLabel> item = new ColorItem<MJLabel>(labelComp, colorPicker, prefKey);

            addItem(item, color, prefKey);			

            return item;
        }

        /** Adds a CheckBox and a ColorPicker. 
         * @param label text label
         * @param prefKey the preference key
         * @param color initial color
         */
        public ColorItem<MJCheckBox> addCheckBoxItem(String label, String prefKey, Color color)
        {
            final ColorPicker colorPicker = createPicker(label, prefKey);
            
            final MJCheckBox checkBoxComp = new MJCheckBox(label);
            // The picker is usable only while its checkbox is ticked.
            checkBoxComp.addItemListener(new ItemListener() {
        	    public void itemStateChanged(ItemEvent e) {
        		colorPicker.setEnabled(checkBoxComp.isSelected());
        	    }
        	});
            checkBoxComp.setName(prefKey+"CheckBox");
            
            ColorItem<MJCheckBox> item = new ColorItem<MJCheckBox>(checkBoxComp, colorPicker, prefKey);

            addItem(item, color, prefKey);			

            return item;
        }
        
        private void addItem(ColorItem item, Color color, String prefKey) {
            // Add to the item to the internal structures.
            fColorVector.add(item);
            
            item.getColorPicker().setValue(color);
            // The pref key decides where a picker change shows in the preview.
            item.getColorPicker().addActionListener(new ColorPickerActionListener(prefKey));

            // Create a new panel and add Label and ColorPicker to that.
            // This maintains the proper spacing of the items within their cells.
            MJPanel pair = new MJPanel(new BorderLayout());     
            pair.add(item.getComponent(), BorderLayout.CENTER);
            pair.add(item.getColorPicker(), BorderLayout.EAST);
            
            add(pair);
            
            fNumEntries++;
        }

        public int getNumEntries()
        {
            return fNumEntries;
        }

        public Color getColor(int index)
        {
            // Indices follow the order items were added; an index out of range throws
            // ArrayIndexOutOfBoundsException.
            return (Color)(fColorVector.elementAt(index).getColorPicker().getValue());
        }

        public void setColor(int index, Color color)
        {
            fColorVector.elementAt(index).getColorPicker().setValue(color);
        }

        public String getPrefsKey(int index)
        {
            return fColorVector.elementAt(index).getPrefsKey();
        }


        /** Enables/disables all color items in this panel. */
        public void setEnabled(boolean enable)
        {
            // Does not call super, so only the items change state and the panel itself keeps its
            // own enabled flag.
            for (int i = 0; i < fColorVector.size(); i++)
            {
                fColorVector.elementAt(i).setEnabled(enable);
            }
        }

        /** Handles the color picker changes. */
        private class ColorPickerActionListener implements ActionListener
        {
            private String fPrefKey;

            public ColorPickerActionListener(String prefkey)
            {
                fPrefKey = prefkey;
            }

            public void actionPerformed(ActionEvent e)
            {
                // Only ACTION_PERFORMED events update the preview.
                if (e.getID() == ActionEvent.ACTION_PERFORMED) {
                    ColorPicker picker = (ColorPicker)e.getSource();
                    Color col = (Color)picker.getValue();

                    // Keys other than the two desktop keys, including the hyperlink and MLint
                    // keys, are passed to the preview as M syntax categories.
                    if (fPrefKey.equals("ColorsText")) {
                        fPreviewPane.setTextColor(col, false);
                    } else if (fPrefKey.equals("ColorsBackground")) {
                        fPreviewPane.setBackgroundColor(col, false);
                    } else {
                        fPreviewPane.setMSyntaxColor(fPrefKey, col, false);
                    }
                }
            }
        }
    }

    /**
     * Pairs a label or checkbox with its picker and the preference key both belong to.
     */
    private class ColorItem<C extends Component>
    {
        // GUI components for a detail color item.
        private C fComponent;
        private ColorPicker fColorPicker;
        private String fPrefsKey;

        public ColorItem(C component, ColorPicker picker, String prefsKey)
        {
            fComponent = component;
            fColorPicker = picker;
            fPrefsKey = prefsKey;
        }
    
        public C getComponent()
        {
            return fComponent;
        }
    
        public ColorPicker getColorPicker()
        {
            return fColorPicker;
        }
    
        public String getPrefsKey()
        {
            return fPrefsKey;
        }
         
        /** Enables/Disables the component and its color picker. */
        public void setEnabled(boolean enable)
        {
            fComponent.setEnabled(enable);
            fColorPicker.setEnabled(enable);    
        }	
    }

    /**
     * Gets the mapfile name and topic for this panel
     * @return mapfile name and topic name of the help topic.
     */
    public static String[] getHelpInfo()
    {
        // Element 0 is the mapfile name and element 1 the topic id.
        return new String[]{MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_colors_prefs"};
    }
}
