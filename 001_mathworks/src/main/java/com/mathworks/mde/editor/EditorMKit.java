package com.mathworks.mde.editor;

import com.mathworks.matlab.api.editor.actions.EditorToolTipDelegate;
import com.mathworks.mlwidgets.tabcompletion.TabCompletionAction;
import com.mathworks.mlwidgets.tabcompletion.TabCompletionUtils;
import com.mathworks.mlwidgets.text.mcode.MatlabMKit;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.TextComponentUtils;
import com.mathworks.services.Prefs;
import com.mathworks.util.ImplementorsCacheFactory;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.debug.DebuggerManager;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.MWToolTipSupport;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.MTokenUtils;
import com.mathworks.widgets.text.mcode.variables.VariableStatusBarUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.ext.ExtUtilities;

/**
 * A text component kit to customize the look of the MATLAB editor.
 */
public class EditorMKit extends MatlabMKit {

    /**
     * Tolerance in pixels. A data tip is narrowed only when it is more than this much wider than
     * the editor group.
     */
    private static int WIDTH_BUFFER = 50;

    static {
        VariableStatusBarUtils.setStatusInfoProvider(new EditorVariableHighlightingStatusInfoProvider());
    }

    public String getContentType(){ 
        return MLanguage.INSTANCE.getMimeType(); 
    }

    //
    // Get the list of commands in the text component kit
    //   We need to override this method in order to use
    //   our own version of BuildToolTipAction.
    //
    protected Action [] createActions() {
        Action [] actions = new Action[] {
            new EditorBuildToolTipAction(),
            new WordCompletionAction()

        };
        // Actions with the same name replace the inherited ones, which is how the tooltip and Tab
        // key actions are overridden.
        return TextAction.augmentList(super.createActions(), actions);
    }

    /**
     * Returns true as the Editor supports code folding.
     * @return whether this location supports code folding.
     */
    protected boolean supportsCodeFolding() {
        return true;
    }

    public static class WordCompletionAction extends MWKit.TabKeyAction {

        private final MJAbstractAction iCompletion;

        public WordCompletionAction() {
            iCompletion = new TabCompletionAction(new EditorTabCompletion());
        }

        public void actionPerformed(ActionEvent e, JTextComponent target) {
            // The Tab key completes code only when completion is enabled and applicable at the
            // caret; otherwise it keeps its normal Tab behavior.
            if (shouldPerformTabCompletion(target)) {
                iCompletion.actionPerformed(e);
            } else {
                super.actionPerformed(e, target);
            }
        }
    }

    private static boolean shouldPerformTabCompletion(final JTextComponent component) {
        return EditorOptions.isTabCompletionEnabled() && TabCompletionUtils.shouldInvokeTabCompletion(component);
    }

    /**
     * An extension of BuildToolTipAction that checks for variable identifiers
     * so that DataTips can be shown for variables.
     */
    public static class EditorBuildToolTipAction extends MWKit.MWBuildToolTipAction {

        private Font fDataTipFont = new Font ("Monospaced", Font.PLAIN, 12);

        /** Construct the tool tip action */
        public EditorBuildToolTipAction() {}

        /**
        * Starts up MATLAB DataTips if appropriate; otherwise, calls
        * super().  
        *
        * If MATLAB data tips are enabled, then we figure out the word under the mouse
        * pointer and ask the applicable tool tip delegate to compute its textual form.
        */
        public void actionPerformed (final ActionEvent evt, final JTextComponent target) {
            // We want to consume the event if we can eventually display something as the
            // response is asynchronous.
            boolean consumeEvent = false;

            if (shouldShowDataTip() && target != null) {
                final MWToolTipSupport tts = ExtUtilities.getExtEditorUI(target).getToolTipSupport();

                if (tts != null) {
                    final String identToEval = variableUnderPoint(tts.getLastMouseEvent().getPoint(), (STPBaseInterface) target);
                    if (identToEval != null) {
                        // The event is consumed as soon as an identifier is found, because the
                        // tooltip text arrives later through the callback.
                        consumeEvent = true;
                        getApplicableEditorToolTipDelegateToUse().computeTooltip(identToEval, new ParameterRunnable<String>() {
                            public void run(String toolTipText) {
                                // An empty result falls back to the default tooltip from inside
                                // the asynchronous callback.
                                if (toolTipText.length() > 0) {
                                    // font size may have changed in the prefs, so set it back.
                                    if (fDataTipFont.getSize() != target.getFont().getSize()) {
                                        // The font is re-derived only when the editor font size
                                        // differs, so it tracks preference changes.
                                        fDataTipFont = fDataTipFont.deriveFont((float)target.getFont().getSize());
                                    }
                                    tts.setToolTipTextAndFont(toolTipText, fDataTipFont);
                                    adjustDataTipWidth(tts);
                                } else {
                                    EditorMKit.EditorBuildToolTipAction.super.actionPerformed(evt, target);
                                }
                            }
                        });
                    }
                }
            }

            if (!consumeEvent) {
                // Call the super class if we didn't show a data tip window.
                super.actionPerformed(evt, target);
            }
        }
    
        // Should/can we show a data tip
        private static boolean shouldShowDataTip() {
            // Data tips are shown when the preference is on, and always while debugging.
            return (Prefs.getBooleanPref("EditorEnableDataTips") || DebuggerManager.isDebugging());
        }

        // Adjust the width of the data tip window.
        private static void adjustDataTipWidth(final MWToolTipSupport mwToolTipSupport) {
            final Dimension d = mwToolTipSupport.getToolTip().getPreferredSize();
            final int desiredWidth = EditorUiUtils.getEditorGroupComponent().getWidth();
            // For example, with a 600-pixel group, a 700-pixel tip is cut to 600, but a 640-pixel
            // tip is left unchanged.
            if (d.width > desiredWidth + WIDTH_BUFFER) {
                mwToolTipSupport.getToolTip().setPreferredSize(new Dimension(desiredWidth, d.height));
            }
        }
    }

    private static String variableUnderPoint(final Point point, final STPBaseInterface target) {
        try {
            TextComponentUtils.FullIdentifier idToEval = 
                TextComponentUtils.getIdentifierTill(target.getDocument(), target.getPosFromPoint(point), true);

            // Returns null when the pointer is over whitespace, a non-identifier token, or away
            // from the identifier.
            if (mousePointOutsideIdentifier(idToEval.getStartPosition(), idToEval.getEndPosition(), point, target)) {
                return null;
            }

            return idToEval.getIdentifier();
        } catch (BadLocationException badLoc) {
            Log.logException(badLoc);
        }

        return null;
    }

    /**
     * Returns true if the mouse pointer is not on an identifier which helps us to suppress data tooltip 
     * requests on WhiteSpace. This will also suppress data tooltip for identifiers embedded in
     * special tokens such as comments, strings etc.
     * 
     * @param startPos Start Position of the Identifier
     * @param endPos End Position of the Identifier
     * @param point Point at where the mouse pointer is
     * @param stpBaseInterface text component holding the document
     * @return true if the mouse pointer is not on an identifier
     */
    private static boolean mousePointOutsideIdentifier(final int startPos, final int endPos, final Point point, final STPBaseInterface stpBaseInterface) {
        try {
            // -1 means that no identifier was found.
            if (startPos == -1 || endPos == -1) {
                return true;
            } else {
                final Point startPoint = stpBaseInterface.getPointFromPos(startPos);
                final Point endPoint = stpBaseInterface.getPointFromPos(endPos);
                //We provide a fudge factor of 3 around the right boundary of the identifier at which data tooltip request will still be honoured
                final int fudge = 3;
                // Example: an identifier ending at x=100 still accepts a pointer at x=103, but not
                // at x=104.
                if (startPos >= endPos || endPoint.x < point.x - fudge || startPoint.x > point.x + fudge) {
                    return true;
                }
                BaseDocument baseDocument = (BaseDocument) stpBaseInterface.getDocument();
                if (MTokenUtils.isIdentifier(baseDocument, startPos, endPos)) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (BadLocationException ble) {
            Log.logException(ble);
        }
        return true;
    }

    private static EditorToolTipDelegate getApplicableEditorToolTipDelegateToUse() {
            List allDelegates = new ArrayList();
            Collection<EditorToolTipDelegate> collection = ImplementorsCacheFactory.getInstance().getImplementors(EditorToolTipDelegate.class);
            for (EditorToolTipDelegate delegate : collection) {
                if (delegate.isApplicable()) {
                    allDelegates.add(delegate);
                }
            }
            EditorUtils.sortPrioritizables(allDelegates);
            // Delegates are sorted by priority and the first one is used. This assumes at least
            // one applicable delegate, otherwise get(0) throws.
            return (EditorToolTipDelegate)allDelegates.get(0);
    }
}
