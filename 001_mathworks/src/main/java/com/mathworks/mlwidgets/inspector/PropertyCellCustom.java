/*
 * Inspector cell that shows a property value through one of three components. An
 * MWPropertyEditorSupport editor that supplies an inspector renderer gets that component.
 * Otherwise a label is used: it calls the editor's paintValue when the editor is paintable, or
 * shows getAsText when it is not. The panel is created lazily and cached, and each
 * getRendererComponent call refreshes it first. Editing uses that same panel, so this cell has no
 * separate editor component.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.beans.editors.MWPropertyEditorSupport;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditor;

import javax.swing.JComponent;

class PropertyCellCustom extends PropertyCell {
    /**
     * Cached panel, created on the first getRendererComponent call.
     */
    private MJPanel fRendererPanel;
    /**
     * Set only when the label fallback is used; stays null when the editor supplies its own
     * renderer.
     */
    private MJLabel fRendererLabel;
    private JComponent fComponent;

    PropertyCellCustom(JComponent owner, PropertyTarget target, int edittingCol, int cellRow,
                       final NamedEditor prop) {
        super(owner, target, edittingCol, cellRow, prop);
    }

    /**
     * Only a plain text label needs its text copied again, because a painting label redraws the
     * value from the editor itself.
     */
    void updateComponent_EventThread() {
        // If we're not paintable defined, then we can get our text directly from the renderer label
        if (fRendererLabel != null && !getEditor().isPaintable()) {
            if (PropertyView.DEBUG) {
                String tmp = "PropertyCellCustom.updateComponent_EventThread:renderertext" + getEditor().getAsText();
                MLExecuteServices.consoleEval("disp('" + tmp + "')");
                System.out.println("PropertyCellCustom.updateComponent_EventThread:renderertext" + getEditor().getAsText());
            }
            fRendererLabel.setText(getEditor().getAsText());
        }

        // Editors of this type manage their own renderer and are asked to refresh its state.
        if (getEditor() instanceof MWPropertyEditorSupport) {
            if (PropertyView.DEBUG) {
                MLExecuteServices.consoleEval("disp('PropertyCellCustom.updateComponent_EventThread:editor')");
                System.out.println("PropertyCellCustom.updateComponent_EventThread:editor");
            }
            ((MWPropertyEditorSupport) getEditor()).updateComponentState();

        }
    }

    MJPanel getRendererComponent() {
        if (fRendererPanel == null) {
            fRendererPanel = createRendererPanel();
        }
        // Runs on every call, not just on creation, so the returned panel reflects the current
        // value.
        updateComponent_EventThread();
        return fRendererPanel;
    }

    /**
     * Editing happens inside the renderer panel itself.
     */
    MJPanel getEditorComponent() {
        return getRendererComponent();
    }

    /**
     * Create a main panel containing the renderer/editor component and
     * the icon (if any) to display on the left hand side
     */
    private MJPanel createRendererPanel() {
        MJPanel panel = null;
        PropertyEditor propEditor = getEditor();
        // An editor-supplied renderer takes priority; the label panel is the fallback when there
        // is none or it is null.
        if (propEditor instanceof MWPropertyEditorSupport) {
            fComponent = ((MWPropertyEditorSupport) propEditor).getInspectorRenderer();
            if (fComponent != null) {
                // Transparent so the cell background shows through the custom renderer.
                fComponent.setOpaque(false);
                panel = createMainPanelWithLeftIcon(propEditor, fComponent);
            }
        }
        if (panel == null) {
            panel = createCustomPaintPanel();
        }
        return panel;
    }

    private MJPanel createCustomPaintPanel() {
        if (getEditor().isPaintable()) {
            fRendererLabel = new MJLabel() {
                public void paintComponent(Graphics g) {
                    Dimension dim = this.getSize();
                    int height = (int) dim.getHeight();
                    int width = (int) dim.getWidth();
                    // The value is painted over the label's whole current area, starting at its
                    // own origin.
                    Rectangle aRect = new Rectangle(0, 0, width, height);
                    PropertyCellCustom.this.getEditor().paintValue(g, aRect);
                }
            };
        } else {
            fRendererLabel = new MJLabel();
            fRendererLabel.setText(getEditor().getAsText());
            // make sure we set the color if we're rendering
            if (!isEditable()) {
                fRendererLabel.setForeground(InspectorUIResources.VALUE_DISABLED_COLOR);
            }
        }
        return createMainPanelWithLeftIcon(getEditor(), fRendererLabel);
    }


}
