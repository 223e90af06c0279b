/*
 * Builds the Swing actions that are triggered from the renderer's toolbar, menus and key bindings;
 * each action forwards to one method of the owning HTMLRenderer. Every action registers itself
 * with the MatlabKeyBindings manager under the HTMLRenderer context, starts disabled, and appends
 * itself to fAllActions, which getAllActions exposes inside the package. When the renderer is
 * null, every actionPerformed does nothing; the toolbar builds such an inert set when it has no
 * renderer.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class HTMLRendererActions
{
    private HTMLRenderer fRenderer;
    public OpenSelectionAction fOpenSelectionAction;
    public HelpSelectionAction fHelpSelectionAction;
    public EvalSelectionAction fEvalSelectionAction;
    public GoBackAction fGoBackAction;
    public GoForwardAction fGoForwardAction;
    public ReloadAction fReloadAction;
    public CopyAction fCopyAction;
    public PrintAction fPrintAction;
    public FindAction fFindAction;
    public ViewSourceAction fViewSourceAction;
    public HomeAction fHomeAction;
    /**
     * The action constructors fill this list in creation order. It lacks back and forward when
     * createAllActions is false.
     */
    private List<MJAbstractAction> fAllActions = new ArrayList<MJAbstractAction>();

    /**
     * Key binding context under which every action in this class is registered.
     */
    static final String HTML_RENDERER_CONTEXT = "HTMLRenderer";

    public HTMLRendererActions(HTMLRenderer renderer, boolean createAllActions)
    {
        // This must be assigned before any action is created. FindAction's constructor calls its
        // overridden setEnabled, and that method reads fRenderer.
        fRenderer = renderer;

        // Each action registers its key binding and adds itself to the list of all actions.
        fEvalSelectionAction = new EvalSelectionAction();
        fOpenSelectionAction = new OpenSelectionAction();
        fHelpSelectionAction = new HelpSelectionAction();
        // When createAllActions is false, fGoBackAction and fGoForwardAction stay null, so callers
        // must check them before use.
        if (createAllActions) {
            // Back and forward actions are only created when requested.
            fGoBackAction = new GoBackAction();
            fGoForwardAction = new GoForwardAction();
        }
        fReloadAction = new ReloadAction();
        fCopyAction = new CopyAction();
        fPrintAction = new PrintAction();
        fHomeAction = new HomeAction();
        fFindAction = new FindAction();
        fViewSourceAction = new ViewSourceAction();
    }

    class EvalSelectionAction extends MJAbstractAction
    {
        /**
         * While iProcessAll is true, every invocation runs. After processOnceUntilReset, the first
         * invocation runs and sets iProcessed, and later ones are ignored until reset. For
         * example, three presses after processOnceUntilReset give a single doEvalSelection call.
         */
        private boolean iProcessAll = true;
        private boolean iProcessed = false;

        private EvalSelectionAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(HTML_RENDERER_CONTEXT, "evaluate-selection", this);

            // Initially disabled
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            // With a null renderer nothing runs and iProcessed is never set, so a once-only run is
            // not used up.
            if (fRenderer != null && (iProcessAll || !iProcessed)) {
                fRenderer.doEvalSelection();
                if (!iProcessAll) {
                    iProcessed = true;
                }
            }
        }

        /**
         * This does not clear iProcessed. If a once-only run already happened and reset was never
         * called, further invocations stay blocked.
         */
        void processOnceUntilReset()
        {
            iProcessAll = false;
        }

        void reset()
        {
            // Restores normal mode and forgets any once-only run that already happened.
            iProcessAll = true;
            iProcessed = false;
        }
    }

    class OpenSelectionAction extends MJAbstractAction
    {
        private OpenSelectionAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(HTML_RENDERER_CONTEXT, "open-selection", this);

            // Initially disabled
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (fRenderer != null) {
                fRenderer.doOpenSelection();
            }
        }
    }

    class HelpSelectionAction extends MJAbstractAction
    {
        private HelpSelectionAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(HTML_RENDERER_CONTEXT, "help-on-selection", this);

            // Initially disabled
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (fRenderer != null) {
                fRenderer.doHelpOnSelection();
            }
        }
    }

    class GoBackAction extends MJAbstractAction
    {
        private GoBackAction()
        {
            // This action is built only when createAllActions is true.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(HTML_RENDERER_CONTEXT, "jump-list-prev", this);

            setComponentName("Back");

            // Initially disabled
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (fRenderer != null) {
                fRenderer.goBack();
            }
        }
    }

    class GoForwardAction extends MJAbstractAction
    {
        private GoForwardAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(HTML_RENDERER_CONTEXT, "jump-list-next", this);
            setComponentName("Forward");
            // Initially disabled
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (fRenderer != null) {
                fRenderer.goForward();
            }
        }
    }

    class ReloadAction extends MJAbstractAction
    {
        /**
         * Uses the same once-until-reset gating as EvalSelectionAction, applied here to reload.
         */
        private boolean iProcessAll = true;
        private boolean iProcessed = false;

        private ReloadAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(HTML_RENDERER_CONTEXT, "refresh", this);
            setComponentName("Reload");
            // Initially disabled
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Skipped invocations still count as handled by the action; only the renderer call is
            // suppressed.
            if (fRenderer != null && (iProcessAll || !iProcessed)) {
                fRenderer.reload();
                if (!iProcessAll) {
                    iProcessed = true;
                }
            }
        }

        void processOnceUntilReset()
        {
            iProcessAll = false;
        }

        void reset()
        {
            iProcessAll = true;
            iProcessed = false;
        }
    }

    class CopyAction extends MJAbstractAction
    {
        private CopyAction()
        {
            // Identifies the action implementation.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(HTML_RENDERER_CONTEXT, "copy-to-clipboard", this);

            setComponentName("Copy");

            // Initially disabled
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (fRenderer != null) {
                fRenderer.doCopy();
            }
        }
    }

    class PrintAction extends MJAbstractAction
    {
        private PrintAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(HTML_RENDERER_CONTEXT, "print", this);
            setComponentName("Print");
            // Initially disabled
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (fRenderer != null) {
                fRenderer.doPrint();
            }
        }
    }

    class HomeAction extends MJAbstractAction
    {
        private HomeAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(HTML_RENDERER_CONTEXT, "go-home", this);

            setComponentName("HomeButton");

            // Initially disabled
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (fRenderer != null) {
                fRenderer.goHome();
            }
        }
    }

    /**
     * Action to view the page source.
     */
    class ViewSourceAction extends MJAbstractAction
    {
        private ViewSourceAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(HTML_RENDERER_CONTEXT, "view-page-source", this);

            // Initially disabled
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (fRenderer != null) {
                fRenderer.viewSource();
            }
        }
    }

    class FindAction extends MJAbstractAction
    {
        private FindAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(HTML_RENDERER_CONTEXT, "find-and-replace", this);

            setComponentName("Find");

            // Initially disabled
            setEnabled(false);
            fAllActions.add(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (fRenderer != null) {
                fRenderer.doFindDialog();
            }
        }

        @Override
        public void setEnabled(boolean enabled)
        {
            // This runs on every enable or disable, including the setEnabled(false) call in the
            // constructor. That is why fRenderer must already be set when the action is created.
            if (fRenderer != null) {
                // Let the renderer set up its find interface.
                fRenderer.setupFindInterface();
            }
            super.setEnabled(enabled);
        }

    }

    List<MJAbstractAction> getAllActions()
    {
        // Returns the live list rather than a copy, so any change a caller makes affects this
        // object.
        return fAllActions;
    }

}
