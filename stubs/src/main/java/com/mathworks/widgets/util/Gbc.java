// Stand-in for the platform's grid-bag constraints builder (com.mathworks.widgets.util), written from its callers.
package com.mathworks.widgets.util;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/** GridBagConstraints set up in one expression: new Gbc(x, y).setFill(...).setInsets(...). */
public class Gbc extends GridBagConstraints {
    public Gbc(int x, int y) {
        gridx = x;
        gridy = y;
    }

    public Gbc(int x, int y, int width, int height) {
        this(x, y);
        gridwidth = width;
        gridheight = height;
    }

    public Gbc setFill(int fill) {
        this.fill = fill;
        return this;
    }

    public Gbc setInsets(Insets insets) {
        this.insets = insets;
        return this;
    }

    public Gbc setWeight(double x, double y) {
        weightx = x;
        weighty = y;
        return this;
    }
}
