/*
 * Shows an unsupported-class text area in the code font preference, and follows changes to that
 * preference through a listener that is registered at construction and removed in cleanup.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;

import java.awt.Font;

public class UnsupportedClassPanel extends AbstractTypedViewer
{
    private FontListener fFontListener;

    public UnsupportedClassPanel(UnsupportedClassTextArea textArea)
    {
        super(textArea);
        textArea.setFont(FontPrefs.getCodeFont());

        // Set up listener to handle font change events:
        fFontListener = new FontListener()
        {
            public void fontChanged(Font newFont)
            {
                UnsupportedClassPanel.this.fComponent.setFont(newFont);
            }
        };
        FontPrefs.addCodeFontListener(fFontListener);
    }

    @Override
    public void setFont(Font font)
    {
    }

    @Override
    public Font getFont()
    {
        return FontPrefs.getCodeFont();
    }

    @Override
    public void cleanup()
    {
        FontPrefs.removeCodeFontListener(fFontListener);
        super.cleanup();
    }
}
