package com.mathworks.mlwidgets.prefs;

import com.mathworks.widgets.color.ColorPicker;

import java.awt.Component;

/**
 * Associates a Component with a color picker and the prefs key of its color.
 *
 * @param <C> Component
 */
public class ColorItem<C extends Component> {

    /**
     * Set once in the constructor and never null-checked; setEnabled needs both component and
     * picker to be non-null.
     */
    private final C fComponent;
    private final ColorPicker fColorPicker;
    private final String fPrefsKey;

    /**
     * Prepares the passed in component to use the color picker, by associating it with
     * a ColorPicker and as such the corresponding color prefsKey.
     *
     * @param component Component to use with the color picker
     * @param picker    ColorPicker tied to the specified component
     * @param prefsKey  Color prefsKey to be used with the ColorPicker.
     */
    ColorItem(C component, ColorPicker picker, String prefsKey) {

        fComponent = component;
        fColorPicker = picker;
        fPrefsKey = prefsKey;
    }

    C getComponent() {
        return fComponent;
    }

    public ColorPicker getColorPicker() {
        return fColorPicker;
    }

    String getPrefsKey() {
        return fPrefsKey;
    }

    /**
     * The component and its picker are always enabled or disabled together, so the picker cannot
     * edit a color for a disabled component.
     */
    void setEnabled(boolean enabled) {
        fComponent.setEnabled(enabled);
        fColorPicker.setEnabled(enabled);
    }
}
