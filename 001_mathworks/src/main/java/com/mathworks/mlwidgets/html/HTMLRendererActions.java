/*
 * Builds the Swing actions that drive an HTMLRenderer's commands and keeps them in one list. The
 * constructor stores the renderer first and then creates each action. Each action's constructor
 * registers it with the key binding manager under HTML_RENDERER_CONTEXT, disables it, and appends
 * it to fAllActions. When an action is triggered, it calls the matching renderer method only if
 * the renderer is non-null, and several then give focus back to the renderer. Evaluate and reload
 * can be limited to one run until reset, and find prepares the renderer's find interface whenever
 * it is enabled or disabled.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class HTMLRendererActions {

    /**
     * Target of every action; each actionPerformed checks it for null before calling it.
     */
    private HTMLRenderer fRenderer;

    /**
     * These three stay null unless MATLAB was available at construction, so callers must check
     * them before use.
     */
    public OpenSelectionAction fOpenSelectionAction;
    public HelpSelectionAction fHelpSelectionAction;
    public EvalSelectionAction fEvalSelectionAction;
    /**
     * Both stay null when the constructor's includeHistoryActions flag was false.
     */
    public GoBackAction fGoBackAction;
    public GoForwardAction fGoForwardAction;
    public ReloadAction fReloadAction;

    public CopyAction fCopyAction;
    public PrintAction fPrintAction;
    public FindAction fFindAction;
    public ViewSourceAction fViewSourceAction;
    public HomeAction fHomeAction;
    public SaveAsAction fSaveAsAction;
    
    /**
     * Filled by each action's own constructor, in construction order. The field initializer runs
     * before the constructor body, so the list exists when the first action adds itself.
     */
    private List<MJAbstractAction> fAllActions = new ArrayList<MJAbstractAction>();

    public HTMLRendererActions(HTMLRenderer renderer, boolean includeHistoryActions) {
        // Must be assigned before any action is built, because FindAction's constructor calls its
        // overridden setEnabled, which reaches fRenderer.setupFindInterface().
        fRenderer = renderer;

        if (Matlab.isMatlabAvailable()) {
            fEvalSelectionAction = new EvalSelectionAction();
            fOpenSelectionAction = new OpenSelectionAction();
            fHelpSelectionAction = new HelpSelectionAction();
        }
        if (includeHistoryActions) {
            fGoBackAction = new GoBackAction();
            fGoForwardAction = new GoForwardAction();
        }

        // Created whatever the flags, so these fields are never null after construction.
        fReloadAction = new ReloadAction();
        fCopyAction = new CopyAction();
        fPrintAction = new PrintAction();
        fHomeAction = new HomeAction();
        fFindAction = new FindAction();

        fViewSourceAction = new ViewSourceAction();
        fSaveAsAction = new SaveAsAction();
    }
    
    /**
     * Evaluates the renderer's selection; in one-shot mode it runs at most once until reset.
     */
    class EvalSelectionAction extends MJAbstractAction {
        /**
         * True means evaluate on every trigger; processOnceUntilReset clears it.
         */
        private boolean iProcessAll = true;
        /**
         * Set after the single allowed run in one-shot mode; it has effect only while iProcessAll
         * is false.
         */
        private boolean iProcessed = false;

        private EvalSelectionAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                HTML_RENDERER_CONTEXT, "evaluate-selection", this);
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e) {
            if (fRenderer != null) {
                // Example: after processOnceUntilReset, the first call runs doEvalSelection and
                // sets iProcessed; a second call skips the evaluation but still returns focus to
                // the renderer.
                if (iProcessAll || !iProcessed) {
                    fRenderer.doEvalSelection();
                    if (!iProcessAll) {
                        iProcessed = true;
                    }
                }
                fRenderer.requestFocusInWindow();
            }
        }

        /**
         * Switches to one-shot mode without clearing iProcessed, so an earlier one-shot run still
         * blocks evaluation until reset is called.
         */
        void processOnceUntilReset() {
            iProcessAll = false;
        }

        /**
         * Returns to running on every trigger and forgets any earlier one-shot run.
         */
        void reset() {
            iProcessAll = true;
            iProcessed = false;
        }
    }

    class OpenSelectionAction extends MJAbstractAction {
        private OpenSelectionAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                HTML_RENDERER_CONTEXT, "open-selection", this);
            setEnabled(false);
            fAllActions.add(this);
        }
        
        public void actionPerformed(ActionEvent e) {
            if (fRenderer != null) {
                fRenderer.doOpenSelection();
            }
        }
    }

    class HelpSelectionAction extends MJAbstractAction {
        private HelpSelectionAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                HTML_RENDERER_CONTEXT, "help-on-selection", this);
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e) {
            if (fRenderer != null) {
                fRenderer.doHelpOnSelection();
                fRenderer.requestFocusInWindow();
            }
        }
    }

    /**
     * Public, unlike the other action classes, but its constructor is private, so only the outer
     * class creates instances.
     */
    public class GoBackAction extends MJAbstractAction {
        private GoBackAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                HTML_RENDERER_CONTEXT, "jump-list-prev", this);
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e) {
            if (fRenderer != null) {
                fRenderer.goBack();
                fRenderer.requestFocusInWindow();
            }
        }
    }

    class GoForwardAction extends MJAbstractAction {
        private GoForwardAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                HTML_RENDERER_CONTEXT, "jump-list-next", this);
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e) {
            if (fRenderer != null) {
                fRenderer.goForward();
                fRenderer.requestFocusInWindow();
            }
        }
    }

    /**
     * Uses the same one-shot scheme as EvalSelectionAction, applied to reloading the page.
     */
    class ReloadAction extends MJAbstractAction {
        private boolean iProcessAll = true;
        private boolean iProcessed = false;

        private ReloadAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                HTML_RENDERER_CONTEXT, "refresh", this);
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e) {
            if (fRenderer != null) {
                // With iProcessAll true this branch always runs; otherwise it runs only until
                // iProcessed is set.
                if (iProcessAll || !iProcessed) {
                    fRenderer.reload();
                    if (!iProcessAll) {
                        iProcessed = true;
                    }
                }
                fRenderer.requestFocusInWindow();
            }
        }

        void processOnceUntilReset() {
            iProcessAll = false;
        }

        void reset() {
            iProcessAll = true;
            iProcessed = false;
        }
    }

    class CopyAction extends MJAbstractAction {
        private CopyAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                HTML_RENDERER_CONTEXT, "copy-to-clipboard", this);
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e) {
            if (fRenderer != null) {
                fRenderer.doCopy();
                fRenderer.requestFocusInWindow();
            }
        }
    }
    
    class PrintAction extends MJAbstractAction {
        private PrintAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                HTML_RENDERER_CONTEXT, "print", this);
            setEnabled(false);
            fAllActions.add(this);
        }

        /**
         * Print, home, save as, view source, open and find do not hand focus back to the renderer
         * after running.
         */
        public void actionPerformed(ActionEvent e) {
            if (fRenderer != null) {
                fRenderer.doPrint();
            }
        }
    }
    
    class HomeAction extends MJAbstractAction {
        private HomeAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                HTML_RENDERER_CONTEXT, "go-home", this);
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e) {
            if (fRenderer != null) {
                fRenderer.goHome();
            }
        }
    }
    
    class SaveAsAction extends MJAbstractAction {
        private SaveAsAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                HTML_RENDERER_CONTEXT, "save-as", this);
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e) {
            if (fRenderer != null) {
                fRenderer.saveAs();
            }
        }
    }
    
    class ViewSourceAction extends MJAbstractAction {
        private ViewSourceAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                HTML_RENDERER_CONTEXT, "view-page-source", this);
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e) {
            if (fRenderer != null) {
                fRenderer.viewSource();
            }
        }
    }

    /**
     * Bound to the find-and-replace key binding; triggering it opens the renderer's find dialog.
     */
    class FindAction extends MJAbstractAction {
        private FindAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                HTML_RENDERER_CONTEXT, "find-and-replace", this);
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e) {
            if (fRenderer != null) {
                fRenderer.doFindDialog();
            }
        }
        /**
         * Every enable or disable first has the renderer set up its find interface, including the
         * setEnabled(false) call in this class's constructor.
         */
        public void setEnabled(boolean newValue) {
            if (fRenderer != null) {
                fRenderer.setupFindInterface();
            }
            super.setEnabled(newValue);
        }
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes affect this object; the
     * order follows construction.
     */
    List<MJAbstractAction> getAllActions() {
        return fAllActions;
    }

    /**
     * Context name under which every action registers its key binding.
     */
    static final String HTML_RENDERER_CONTEXT = "HTMLRenderer";
}
