package com.mathworks.mlwidgets.favoritecommands;

import com.mathworks.mlwidgets.toolstrip.MatlabToolSet;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.toolstrip.accessories.ToolTipContentProvider;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Tool set for favorite commands that labels actions with a code synopsis and shows the code in a tool tip.
 */
class FavoriteCommandToolSet extends MatlabToolSet
{
    /**
     * Create a tool set and supply initial values.
     *
     * @param contents of the predefined tool set.
     */
    public FavoriteCommandToolSet(TSToolSetContents contents)
    {
        super(contents);
    }

    /**
     * {@inheritDoc}
     *
     * Return an action that has been initialized to either the correct local name or default tool code synopsis.
     */
    @Override
    public Action getAction(String name)
    {
        Action action = super.getAction(name);

        if (action != null)
        {
            // Called on every fetch; the label is only filled in when it is empty, so existing
            // labels are kept.
            setDefaultLabel(action, name);
            // The tool may be null if the name is unknown; the provider would then fail when its
            // tooltip is requested.
            setToolTipProvider(action, getContents().getTool(name));
        }

        return action;
    }

    /*
     * {@inheritDoc}
     *
     * Update some representation of the action if necessary: create the action if we haven't already
     */
    @Override
    public void updateAction(String name)
    {
        super.updateAction(name);
        // Called for its side effect of labelling and attaching the tooltip provider; the result
        // is discarded.
        getAction(name);
    }

    /**
     * Set action label to the tool code synopsis if the action has no label.
     *
     * @param action to label.
     * @param name identifies the action.
     */
    void setDefaultLabel(Action action, String name)
    {
        String label = (String)action.getValue(Action.NAME);

        // An empty label is treated like no label and replaced by the code synopsis.
        if (label == null || label.isEmpty())
        {
            TSToolSetContents.Tool tool = getContents().getTool(name);

            if (tool != null)
            {
                String code = tool.getCode();

                if (code != null)
                {
                    label = FavoriteCommandUtilities.getSynopsis(code);
                    action.putValue(Action.NAME, label);
                }
            }
        }
    }

    /**
     * Set the action tool-tip provider, which is responsible for displaying favorite command code
     * in a tool tip when hovering over the favorite command in the gallery.
     *
     * @param action to provide tool tip for.
     * @param tool is the mode action item configuration.
     */
    static void setToolTipProvider(Action action, TSToolSetContents.Tool tool)
    {
        // Only set the provider if a favorite provider has not already been set.
        if (!(action.getValue("tool-tip-content-provider") instanceof FavoriteToolTipContentProvider))
        {
            // Replacing a provider that is already a favorite provider is skipped, so its original
            // tool binding is kept.
            action.putValue("tool-tip-content-provider", new FavoriteToolTipContentProvider(tool));
        }
    }

    /**
     * Displays the favorite command code with syntax highlighting in a tool tip.
     */
    private static class FavoriteToolTipContentProvider implements ToolTipContentProvider
    {
        private final TSToolSetContents.Tool fTool;

        private FavoriteToolTipContentProvider(TSToolSetContents.Tool tool)
        {
            fTool = tool;
        }

        public JComponent getToolTipContent()
        {
            // Display favorite command in a read-only syntax text pane.
            SyntaxTextPane textPane = new SyntaxTextPane();

            // Attach a syntax kit to get color coding.
            textPane.registerEditorKit(MLanguage.INSTANCE.getMimeType(), new SyntaxKitClass());
            textPane.setContentType(MLanguage.INSTANCE.getMimeType());

            textPane.setShowLineNumbers(false, false);
            textPane.setContextMenuEnabled(false, false);
            textPane.setSyntaxHighlightingEnabled(MLanguage.INSTANCE, true);
            textPane.setHighlightCaretRow(false, false);
            textPane.setEditable(false);

            textPane.setText(fTool.getCode());

            // Tool-tip background is not compatible with normal foreground and vice versa.
            java.awt.Color textPaneForegroundColor = textPane.getForeground();
            java.awt.Color toolTipBackgroundColor = UIManager.getColor("ToolTip.background");

            // Only when foreground and tooltip background differ in darkness is the tooltip color
            // used; otherwise the pane keeps its own background so the text stays readable.
            if (ColorUtils.isDark(textPaneForegroundColor) != ColorUtils.isDark(toolTipBackgroundColor))
            {
                textPane.setBackgroundColor(toolTipBackgroundColor, false);
            }

            textPane.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));

            Dimension preferredSize = textPane.getPreferredSize();
            Insets insets = textPane.getInsets();

            // Set the preferred width of the component so that the tool tip is displayed with no line wrapping
            int preferredTextWide = getCodeDisplayWidth(fTool.getCode(), textPane.getFontMetrics(textPane.getFont()));
            // The height is taken from the pane, only the width is widened, so lines are never
            // wrapped.
            textPane.setPreferredSize(new Dimension(preferredTextWide + insets.left + insets.right, preferredSize.height));

            return textPane;
        }
    }

    /**
     * Syntax kit that reports the MATLAB mime type.
     */
    private static class SyntaxKitClass extends MKit
    {
        public String getContentType()
        {
            return MLanguage.INSTANCE.getMimeType();
        }
    }

    /**
     * @param code is the text for which the display width is needed.
     * @param metrics font metrics able to determine the width of the code lines.
     * @return the width of the widest line.
     */
    private static int getCodeDisplayWidth(String code, FontMetrics metrics)
    {
        int width = 0;

        try
        {
            // Reading a StringReader does not perform I/O, so the catch below is expected to be
            // unreachable in practice.
            BufferedReader reader = new BufferedReader(new StringReader(code));
            String line = reader.readLine();

            while (line != null)
            {
                int lineWidth = metrics.stringWidth(line);
                width = Math.max(width, lineWidth);
                line = reader.readLine();
            }
        }
        catch (IOException ioe)
        {
            // Continue on with whatever width is determined so far.
        }

        return width;
    }
}
