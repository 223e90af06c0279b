/*
 * Paints a ColorArray value as a row of colored strips and edits it through a modal dialog.
 * getCustomEditor copies the current colors into a mutable list. It passes that list to the dialog
 * and, when the dialog closes with result 0, stores a new ColorArray only if the list differs from
 * the old colors. The frame and editor context come from setFrame and setContext; the frame must
 * be set before getCustomEditor, which asserts it is non-null.
 */
package com.mathworks.mlwidgets.inspector.types;

import com.jidesoft.icons.IconsFactory;
import com.mathworks.beans.editors.EditorContext;
import com.mathworks.beans.editors.EnhancedPropertyEditor;
import com.mathworks.beans.editors.IEditorContextSupport;
import com.mathworks.mlwidgets.inspector.HelpAction;
import com.mathworks.mlwidgets.inspector.Resources;
import com.mathworks.mlwidgets.inspector.colorarrayeditor.ColorArrayEditorDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/* Handler for ColorArray objects, with support for custom colormap editing. */
public class ColorArrayEditor extends PropertyEditorSupport implements EnhancedPropertyEditor, IEditorContextSupport {

    private volatile EditorContext context;
    private volatile Frame frame;

    /**
     * Loaded once when the class initializes and shared by every editor instance; the static block
     * asserts the resource was found.
     */
    private static final Image icon = IconsFactory.getImageIcon(Resources.class, "resources/ColorArrayIconColor16.gif").getImage();

    static {
        assert icon != null;
    }

    public boolean isPaintable() {
        return true;
    }

    public void paintValue(final Graphics g, final Rectangle box) {

        final Object value = getColorArrayValue();
        if (value == null) {
            return;
        }
        assert value instanceof ColorArray : value.getClass().getName();

        final ColorArray array = (ColorArray) value;
        final List<Color> colors = array.getColors();
        if (colors.isEmpty()) {
            return;
        }

        // All drawing goes to a copy so the color changes don't leak into the caller's Graphics;
        // the copy is disposed on both exits that follow its creation.
        final Graphics copy = g.create();

        final Rectangle rect = new Rectangle(box);
        // Shrinks the cell by 3 pixels on each side horizontally and 2 vertically, so a 200x20 box
        // becomes 194x16.
        rect.grow(-3, -2);

        // Only draw a maximum of 120 pixels:
        if ((colors.size() <= 20) && (rect.width > 120)) {
            // The cap applies only to 20 or fewer colors; for example, 194 is cut to 120, so 5
            // colors get 24-pixel strips.
            rect.width = 120;
        }

        // Limiting n to the width keeps each strip at least one pixel wide; 300 colors in a
        // 100-pixel rect draw only the first 100, each 1 pixel wide.
        final int n = Math.min(colors.size(), rect.width);
        if (n <= 0) {
            // A cell too narrow for the insets has no room for any strip.
            copy.dispose();
            return;
        }
        // Integer division can leave some width unused; 7 colors in 120 pixels get 17 each, and
        // the border is drawn to x, so it fits the strips rather than the rect.
        final int widthPerColor = rect.width / n;
        int x = rect.x + 1;
        for (final Color color : colors.subList(0, n)) {
            copy.setColor(color);
            copy.fillRect(x, rect.y + 1, widthPerColor, rect.height - 2);
            x += widthPerColor;
        }
        copy.setColor(Color.black);
        copy.drawRect(rect.x, rect.y, x - rect.x, rect.height - 1);

        // Drop shadow:
        copy.setColor(Color.darkGray);
        copy.drawLine(rect.x + 1, rect.y + rect.height, x, rect.y + rect.height);
        copy.drawLine(x + 1, rect.y + rect.height, x + 1, rect.y + 1);

        copy.dispose();
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        final Object value = getColorArrayValue();
        final AtomicReference<HelpAction> helpActionRef = new AtomicReference<HelpAction>();

        // windowClosed reads this same list back and compares it with the old colors, so the
        // edited colors are taken from it after the dialog closes.
        final AtomicReference<List<Color>> dataRef = new AtomicReference<List<Color>>();
        if (value != null) {
            assert value instanceof ColorArray : value.getClass().getName();
            ColorArray array = (ColorArray) value;
            dataRef.set(new ArrayList<Color>(array.getColors()));
        } else {
            dataRef.set(new ArrayList<Color>());
        }

        // A help action is built only when both context keys are present; otherwise the dialog
        // receives null.
        if ((context != null) && (context.hasValue("propertyname")) && (context.hasValue("inspectedobjects"))) {
            helpActionRef.set(
                    new HelpAction(context.getValue("inspectedobjects"), (String) context.getValue("propertyname"), false));
        }

        assert frame != null;
        final ColorArrayEditorDialog dlg = ColorArrayEditorDialog.newInstance(frame, "", // No title for now.
                Dialog.ModalityType.APPLICATION_MODAL, helpActionRef.get(), dataRef.get());

        // The owner can be set only here, because the dialog needs the help action when it is
        // created.
        if (helpActionRef.get() != null) {
            helpActionRef.get().setOwner(dlg);
        }

        dlg.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                if (helpActionRef.get() != null) {
                    helpActionRef.get().setContextHelpWindowSize(dlg.getWidth(), dlg.getHeight());
                }
            }

            public void windowClosed(WindowEvent e) {
                // A result of 0 means the dialog was accepted
                if (dlg.getResult() == 0) {
                    // A null value counts as an empty list, so accepting an empty list leaves the
                    // value null rather than storing an empty ColorArray.
                    final List<Color> colorsOld = (value != null) ? ((ColorArray) value).getColors() : Collections.<Color>emptyList();
                    if (!colorsOld.equals(dataRef.get())) {
                        final ColorArray colorArrayNew = new ColorArray(dataRef.get());
                        // setValue from PropertyEditorSupport notifies the editor's property
                        // change listeners.
                        setValue(colorArrayNew);
                    }
                }
            }
        });
        return dlg;
    }

    /**
     * Both paintValue and getCustomEditor read the value through this protected method, so a
     * subclass can supply it from somewhere else.
     */
    protected Object getColorArrayValue() {
        return this.getValue();
    }

    public void setContext(final EditorContext context) {
        this.context = context;
    }

    public Image getIcon() {
        return icon;
    }

    public void setFrame(final Frame frame) {
        this.frame = frame;
    }

    public boolean hasAttachedData() {
        return false;
    }

    public String getDataKey() {
        return null;
    }

    public void setData(final Object data) { }
}
