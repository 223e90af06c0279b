/*
 * Shows a read-only, non-focusable sample of code in the language described by MLanguage, with
 * syntax highlighting, using the code font and color preferences. The constructor registers
 * PreviewKitClass for that language's MIME type and sets the content type. The kit then creates
 * PreviewEditorUI, whose code analyzer layer follows the analyzer preference. That UI applies a
 * modified analyzer configuration when it is installed and again on each configuration change.
 * Mouse and mouse-motion events are swallowed so the sample cannot be clicked, selected or
 * dragged.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.STPMessagePanel;
import com.mathworks.widgets.text.mcode.MEditorUI;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.MLintConfiguration;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerLayer;
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerUtils;

import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.EditorUI;

/**
 * JTextPane that shows a sample of matlab code. This utilizes the mlwidgets editor syntax highlighting framework.
 */
class SyntaxPreviewPane extends SyntaxTextPane
{
    /**
     * Constructor.
     *
     * @param name component name
     * @param accessibleName accessible text to follow component
     */
    SyntaxPreviewPane(String name, String accessibleName)
    {
        setName(name);
        getAccessibleContext().setAccessibleName(accessibleName);
        // The kit must be registered before setContentType, because setContentType looks up the
        // kit for the type; otherwise a default kit would be used and PreviewEditorUI would never
        // be created.
        registerEditorKit(MLanguage.INSTANCE.getMimeType(), new PreviewKitClass());
        setContentType(MLanguage.INSTANCE.getMimeType());
        setHighlightCaretRow(false, false);
        enableDelimiterMatchForArrows(false, false);
        setEditable(false);
        setContextMenuEnabled(false, false);
        setFont(FontPrefs.getCodeFont(), false);
        setSyntaxHighlightingEnabled(MLanguage.INSTANCE, true);
        setTextColor(ColorPrefs.getTextColor(), false);
        setBackgroundColor(ColorPrefs.getBackgroundColor(), false);
        // Together with the hidden caret and selection below, this makes the pane display-only.
        setFocusable(false);
        setShowLineNumbers(false, false);
        getCaret().setSelectionVisible(false);
        getCaret().setVisible(false);
    }

    /**
     * Consumes every mouse event without calling super, so no mouse listener on the pane receives
     * clicks.
     */
    protected void processMouseEvent(final MouseEvent event)
    {
        event.consume();
    }


    /**
     * Consumes drag and hover events for the same reason, so mouse selection cannot start.
     */
    protected void processMouseMotionEvent(final MouseEvent event)
    {
        event.consume();
    }

    /**
     * Implementation of <code>com.mathworks.widgets.text.mcode.MKit</code>
     * that is customized to use the preview editor UI.
     */
    private static class PreviewKitClass extends MKit
    {
        public String getContentType()
        {
            return MLanguage.INSTANCE.getMimeType();
        }

        protected boolean isFollowingMLintPreference() {
            return true;
        }

        protected EditorUI createEditorUI()
        {
            return new PreviewEditorUI();
        }

        private static class PreviewEditorUI extends MEditorUI
        {
            /**
             * Held in a field so that cleanup removes the same instance the constructor
             * registered.
             */
            private ChangeListener fMLintListener;

            PreviewEditorUI()
            {
                CodeAnalyzerUtils.getCodeAnalyzerLayer(this).setFollowingMLintPreference(true);
                fMLintListener = new ChangeListener() {
                    public void stateChanged(final ChangeEvent changeEvent)
                    {
                        // Reapplies the filtered configuration whenever the analyzer configuration
                        // changes.
                        ensureRightMessagesShown();
                    }
                };
                MLintPrefsUtils.addConfigurationListener(fMLintListener);
            }

            public void cleanup()
            {
                super.cleanup();
                // Removes the listener after super.cleanup; without this step it stays registered
                // with MLintPrefsUtils.
                MLintPrefsUtils.removeConfigurationListener(fMLintListener);
            }

            protected void installUI(final JTextComponent component)
            {
                super.installUI(component);
                // Applies the configuration once at install time, because the listener only reacts
                // to later changes.
                ensureRightMessagesShown();
            }

            protected STPMessagePanel createMessagePanel(final STPBaseInterface STPBaseInterface)
            {
                return new STPMessagePanel(STPBaseInterface, false);
            }


            private void ensureRightMessagesShown()
            {
                CodeAnalyzerLayer analyzerLayer = CodeAnalyzerUtils.getCodeAnalyzerLayer(this);
                // Does nothing when the layer is disabled, so the layer keeps whatever
                // configuration it had.
                if (analyzerLayer.isEnabled()) {
                    // Works on the result of copy() rather than on the active configuration
                    // itself, then turns off the two message IDs below before installing it on the
                    // layer.
                    MLintConfiguration config = MLintPrefsUtils.getActiveConfiguration().copy();
                    config.enableMessage("NOPRT", 2, false);
                    config.enableMessage("NASGU", 2, false);
                    analyzerLayer.setConfiguration(config);
                }
            }

            /**
             * Ignores both position arguments and reports no editor messages anywhere in the
             * preview.
             */
            public List<? extends EditorMessage> getEditorMessagesAtPosition(int i, int i1)
            {
                return Collections.emptyList();
            }
        }
    }
}
