/*
 * A popup panel for picking a color that can also offer named styles as buttons above the color
 * grid. The superclass constructor builds the components before subclass fields are set, so
 * newInstance passes the style names through a static list that initComponent copies. newInstance
 * is synchronized and clears the list afterwards, so each construction sees only its own styles.
 * Once a panel has styles, any plain color selected in it is wrapped as a StyledColor carrying
 * them.
 */
package com.mathworks.mlwidgets.inspector.celleditors.color;

import com.jidesoft.combobox.ColorChooserPanel;
import com.jidesoft.swing.JideButton;
import com.mathworks.util.StyledColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
class MLColorChooserPanel extends ColorChooserPanel {

    /**
     * Holds style names only during a newInstance call and is empty otherwise, so panels built
     * directly through the constructor get no style buttons.
     */
    private static final List<String> tmpStylesList = new ArrayList<String>();

    private List<String> allowedStyles;

    MLColorChooserPanel(final int colorMode, final boolean allowMoreColors, final boolean allowDefaultColor) {
        super(colorMode, allowMoreColors, allowDefaultColor);
    }

    /**
     * Passes false for the default color, and initComponent asserts that no default color exists
     * when styles are present; null styles behave like an empty list.
     */
    static synchronized ColorChooserPanel newInstance(final int colorMode, final boolean allowMoreColors, final List<String> allowedStyles) {
        // initComponent is called from the super constructor, before the field assignment,
        // so the allowed styles are passed through a static list
        if (allowedStyles != null)
            tmpStylesList.addAll(allowedStyles);
        final MLColorChooserPanel chooser = new MLColorChooserPanel(colorMode, allowMoreColors, false);
        tmpStylesList.clear();
        return chooser;
    }

    @Override
    protected void initComponent() {
        super.initComponent();

        // An empty list means the constructor was called outside newInstance or no styles were
        // given; allowedStyles then stays null and the panel is left as the superclass built it.
        if (tmpStylesList.isEmpty())
            return;

        allowedStyles = new ArrayList<String>(tmpStylesList);
        assert _defaultColor == null;

        final JPanel decoratetest = new JPanel();
        // One grid row per style; each button uses its style name as both its text and its action
        // command.
        decoratetest.setLayout(new GridLayout(allowedStyles.size(), 1));
        decoratetest.setOpaque(false);
        // All buttons share a single action instance, which tells the styles apart by the action
        // command.
        final Action action = new SelectStyleAction();
        for (final String style : allowedStyles) {
            final JideButton defaultColor = new JideButton(action);
            defaultColor.setAction(action);
            defaultColor.setText(style);
            defaultColor.setActionCommand(style);
            defaultColor.setMargin(new Insets(2, defaultColor.getMargin().left, 2, defaultColor.getMargin().right));
            defaultColor.setHorizontalAlignment(SwingConstants.LEADING);
            decoratetest.add(defaultColor);
        }
        add(decoratetest, BorderLayout.PAGE_START);
    }

    @Override
    public void setSelectedColor(final Color c) {
        // Rebuilds a plain color from its RGB fractions as a StyledColor with the allowed styles,
        // so the selection keeps the style list. Null, values that are already StyledColor, and
        // panels without styles pass through unchanged.
        if ((c != null) && (allowedStyles != null) && !(c instanceof StyledColor)) {
            final float[] rgb = c.getRGBColorComponents(null);
            super.setSelectedColor(new StyledColor(rgb[0], rgb[1], rgb[2], allowedStyles));
        } else {
            super.setSelectedColor(c);
        }
    }

    private final class SelectStyleAction extends AbstractAction {

        public void actionPerformed(final ActionEvent e) {
            final String styleName = e.getActionCommand();
            assert StringUtils.isNotBlank(styleName);

            // Calls the superclass setter directly, bypassing this class's wrapping, because the
            // value is already a StyledColor.
            MLColorChooserPanel.super.setSelectedColor(new StyledColor(styleName, allowedStyles));
        }
    }
}
