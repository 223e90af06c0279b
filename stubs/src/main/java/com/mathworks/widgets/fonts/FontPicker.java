// Stand-in for the platform's font widgets (com.mathworks.widgets.fonts), written from its callers.
package com.mathworks.widgets.fonts;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ItemListener;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** Chooses a font: name, style and size boxes, and optionally a sample. */
public class FontPicker extends JPanel {
    /** How the picker is laid out. */
    public enum Layout { COMPACT, WIDE, WIDE_WITH_SAMPLE }

    private static final String[] STYLES = {"Plain", "Bold", "Italic", "Bold Italic"};
    private final JComboBox<String> fName;
    private final JComboBox<String> fStyle = new JComboBox<String>(STYLES);
    private final JComboBox<Integer> fSize = new JComboBox<Integer>(new Integer[]{8, 9, 10, 11, 12, 13, 14, 16, 18, 20, 24, 28, 36});
    private final FontSamplePanel fSample = new FontSamplePanel();

    public FontPicker(Font font, boolean withSample) { this(font, withSample ? Layout.WIDE_WITH_SAMPLE : Layout.WIDE); }

    public FontPicker(Font font, boolean withSample, int unused) { this(font, withSample); }

    public FontPicker(Font font, Layout layout) {
        super(new FlowLayout(FlowLayout.LEADING));
        String[] names = GraphicsEnvironment.isHeadless() ? new String[]{Font.MONOSPACED, Font.SANS_SERIF, Font.SERIF, Font.DIALOG}
                : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        fName = new JComboBox<String>(names);
        fSize.setEditable(true);
        add(fName);
        add(fStyle);
        add(fSize);
        if (layout == Layout.WIDE_WITH_SAMPLE) add(fSample.getPanel());
        ItemListener update = e -> fSample.setSampleFont(getSelectedFont());
        fName.addItemListener(update);
        fStyle.addItemListener(update);
        fSize.addItemListener(update);
        setSelectedFont(font);
    }

    public JComponent getComponent() { return this; }

    public Font getSelectedFont() {
        Object size = fSize.getSelectedItem();
        int s;
        try {
            s = size instanceof Integer ? (Integer) size : Integer.parseInt(String.valueOf(size).trim());
        } catch (NumberFormatException e) {
            s = 10;
        }
        return new Font((String) fName.getSelectedItem(), Math.max(0, fStyle.getSelectedIndex()), s);
    }

    public void setSelectedFont(Font f) {
        if (f == null) return;
        fName.setSelectedItem(f.getFamily());
        fStyle.setSelectedIndex(f.getStyle() & 3);
        fSize.setSelectedItem(f.getSize());
        fSample.setSampleFont(f);
    }

    public void setNamesWithPrefix(String prefix) {
        fName.setName(prefix + "FontName");
        fStyle.setName(prefix + "FontStyle");
        fSize.setName(prefix + "FontSize");
    }

    public void setSampleAntialiased(boolean a) { fSample.setAntialiased(a); }

    /** Listeners hear each change of the chosen font. */
    public void addItemListener(ItemListener l) {
        fName.addItemListener(l);
        fStyle.addItemListener(l);
        fSize.addItemListener(l);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        fName.setEnabled(enabled);
        fStyle.setEnabled(enabled);
        fSize.setEnabled(enabled);
    }
}
