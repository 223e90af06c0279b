/*
 * Lays out rows that each pair a label or check box with a color picker, in a grid inside an
 * optionally titled panel. Each row added through addItem is also kept in fColorVector in call
 * order. Callers read and write colors and preference keys by that index, so the add order fixes
 * what each index means. Check boxes from addCheckBox sit in the grid but not in the vector, and a
 * multiline label can be placed below the grid.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.color.ColorPicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.text.JTextComponent;

/**
 * A JPanel composed of an array of labels and color selector components.  
 */
public class SyntaxHighlightingColorPanel extends MJPanel {

    private static final ResourceBundle BUNDLE =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    //  ---------------- Member Data ----------------
    private int fNumEntries = 0; //Keep track of the number of entries
                                 // in the GUI panel
    //Array of the color picker objects.  Keep track of these so that
    //we can access them later to get the colors.
    final private List<ColorItem<?>> fColorVector =
        new Vector<ColorItem<?>>();

    //Panel to hold the JPanels with the labels and color selectors.
    private final MJPanel fColorPickersPanel;

    public SyntaxHighlightingColorPanel(final String title)
    {
        super();

        fColorPickersPanel = new MJPanel();

        final int rowGap = 3;
        final MGridLayout gridLayout = new MGridLayout(0, 2, 20, rowGap,
                                                       131072);
        fColorPickersPanel.setLayout(gridLayout);

        setLayout(new BorderLayout());
        add(fColorPickersPanel, BorderLayout.CENTER);

        // A null title leaves the panel without a titled border.
        if (title != null) {
            setBorder(BorderFactory.createTitledBorder(title));
        }
    }

    private static ColorPicker createPicker(String label, String prefKey) {
        // Component names derive from the preference key: key Foo gives FooPicker, next to
        // FooLabel or FooCheckBox for the row's other component. The accessible name joins the
        // label and a localized suffix with a space.
        final ColorPicker color = new ColorPicker(ColorPicker.PickerIcon.NONE);
        color.setName(prefKey + "Picker");
        color.getAccessibleContext().setAccessibleName(label + ' ' + BUNDLE.getString("gpcp.acc.ColorPicker"));
        return color;
    }

    ColorItem<MJLabel> addLabelItem(final String label,
                                    final SyntaxHighlightingColor coloring,
                                    final ActionListener listener) {
        // Delegates using the coloring's preference key, with its current color as the initial
        // picker value.
        return addLabelItem(label, coloring.getPreferenceKey(), coloring.getCurrentColor(), listener);
    }

    public ColorItem<MJLabel> addLabelItem(final String label,
                                           final String prefsKey,
                                           final Color defaultValue,
                                           final ActionListener colorPickerListener) {
        final ColorPicker colorSelector = createPicker(label, prefsKey);
        final MJLabel descriptionLabel = new MJLabel(label);
        descriptionLabel.setName(prefsKey + "Label");
        final ColorItem<MJLabel> colorItem = new ColorItem<MJLabel>(descriptionLabel, colorSelector, prefsKey);
        addItem(colorItem, defaultValue, colorPickerListener);
        return colorItem;
    }

    ColorItem<MJCheckBox> addCheckBoxColorItem(final String label,
                                               final String prefsKey,
                                               final Color defaultValue,
                                               final ActionListener colorPickerListener) {
        // Convenience overload that links the picker to the check box.
        return addCheckBoxColorItem(label, prefsKey, defaultValue, colorPickerListener, true);
    }

    ColorItem<MJCheckBox> addCheckBoxColorItem(final String label,
                                               final String prefsKey,
                                               final Color defaultValue,
                                               final ActionListener colorPickerListener,
                                               final boolean enablePicker) {
        final ColorPicker colorSelector = createPicker(label, prefsKey);

        final MJCheckBox colorCheckBox = new MJCheckBox(label);
        // When enablePicker is true, the picker is enabled exactly when the box is selected. This
        // takes effect only from the first selection change, because an ItemListener fires only on
        // a change; until then the picker keeps its initial enabled state.
        if (enablePicker) {
            colorCheckBox.addItemListener(new ItemListener() {
                public void itemStateChanged(final ItemEvent e) {
                    colorSelector.setEnabled(colorCheckBox.isSelected());
                }
            });
        }
        colorCheckBox.setName(prefsKey + "CheckBox");
        final ColorItem<MJCheckBox> colorItem =
            new ColorItem<MJCheckBox>(colorCheckBox, colorSelector, prefsKey);
        addItem(colorItem, defaultValue, colorPickerListener);
        return colorItem;
    }

    /**
     * Adds a bare check box row with no picker. It counts in fNumEntries but is not stored in
     * fColorVector, so it has no color index.
     */
    MJCheckBox addCheckBox(final String label, final String prefsKey) {
        final MJCheckBox checkBox = new MJCheckBox(label);
        checkBox.setName(prefsKey + "CheckBox");
        fColorPickersPanel.add(checkBox);
        fNumEntries++;
        return checkBox;
    }

    private void addItem(final ColorItem<?> colorItem,
                         final Color defaultValue,
                         final ActionListener colorPickerListener) {
        // The position in the vector becomes the index used by getColor, setColor and getPrefsKey.
        fColorVector.add(colorItem);
        // The initial value is set before the listener is attached, so this first setValue cannot
        // reach the listener.
        colorItem.getColorPicker().setValue(defaultValue);
        colorItem.getColorPicker().addActionListener(colorPickerListener);
        // Each row is a small panel with the label or check box filling the centre and the picker
        // at the east edge.
        final MJPanel rowPanel = new MJPanel(new BorderLayout());
        rowPanel.add(colorItem.getComponent(), BorderLayout.CENTER);
        rowPanel.add(colorItem.getColorPicker(), BorderLayout.EAST);
        fColorPickersPanel.add(rowPanel);
        fNumEntries++;
    }

    int getNumEntries() {
        return fNumEntries;
    }

    Color getColor(final int index) {
        // An index beyond the added items throws IndexOutOfBoundsException. The cast expects the
        // picker to hold a Color.
        return (Color) fColorVector.get(index).getColorPicker().getValue();
    }
    
    void setColor(final int index, final Color color) {
        fColorVector.get(index).getColorPicker().setValue(color);
    }

    String getPrefsKey(final int index) {
        return fColorVector.get(index).getPrefsKey();
    }

    public void setEnabled(boolean isEnabled) {
        // Forwards to each stored ColorItem; check boxes added through addCheckBox are not in the
        // vector, so they are not changed.
        for (ColorItem<?> item : fColorVector) {
            item.setEnabled(isEnabled);
        }
    }

    JTextComponent addLabel(final String text) {
        final MJMultilineLabel label = new MJMultilineLabel(text, true);
        // Places the label below the grid. BorderLayout keeps one component per region, so a
        // second call replaces the first label.
        add(label, BorderLayout.SOUTH);
        return label;
    }

}
