// Stand-in for the platform's widgets (com.mathworks.widgets): a text field that shows a prompt while empty, written from its callers.
package com.mathworks.widgets;

import java.awt.Color;
import java.awt.Graphics;
import com.mathworks.mwswing.MJTextField;

/** A text field that shows grey prompt text while it is empty. getText gives only what the user typed. */
public class PromptingTextField extends MJTextField {
    public static final String defaultPromptingText = "";
    private final String fPrompt;
    private boolean fClearPromptUponFocus = true;

    public PromptingTextField(String prompt) {
        fPrompt = prompt;
    }

    public String getPrompt() { return fPrompt; }
    public void setClearPromptUponFocus(boolean clear) { fClearPromptUponFocus = clear; }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getText().isEmpty() && fPrompt != null && !(fClearPromptUponFocus && isFocusOwner())) {
            g.setColor(Color.gray);
            g.setFont(getFont());
            g.drawString(fPrompt, getInsets().left + 2, getBaseline(getWidth(), getHeight()));
        }
    }
}
