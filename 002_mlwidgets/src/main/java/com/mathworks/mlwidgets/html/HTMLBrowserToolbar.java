package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJToolBar;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Toolbar of browsing actions for an HTML renderer; every action added is also registered with the
 * renderer's accelerator helper, if there is a renderer.
 */
public class HTMLBrowserToolbar extends MJToolBar
{
    private HTMLRenderer fHtmlRenderer;
    private boolean fWantHomeButton;
    private String fHomeButtonTooltip;

    /**
     * Create a new toolbar for browsing HTML pages.
     * @param renderer The renderer to do the actual browsing.
     */
    public HTMLBrowserToolbar(HTMLRenderer renderer)
    {
        this(renderer, false);
    }

    /**
     * Create a new toolbar for browsing HTML pages.
     * @param renderer The renderer to do the actual browsing.
     * @param wantHomeButton Include a Home button on the toolbar.
     */
    public HTMLBrowserToolbar(HTMLRenderer renderer, boolean wantHomeButton)
    {
        this(renderer, wantHomeButton, null);
    }

    /**
     * Create a new toolbar for browsing HTML pages.
     * @param renderer The renderer to do the actual browsing.
     * @param wantHomeButton Include a Home button on the toolbar.
     * @param homeButtonTooltip Tooltip for Home button.
     */
    public HTMLBrowserToolbar(HTMLRenderer renderer, boolean wantHomeButton, String homeButtonTooltip)
    {
        setFloatable(false);
        fWantHomeButton = wantHomeButton;
        fHomeButtonTooltip = homeButtonTooltip;
        fHtmlRenderer = renderer;
        // Runs after the fields are set, because addDefaultItems reads the renderer, the home flag
        // and the tooltip.
        addDefaultItems();
    }

    // Record the action in the renderer's accelerator helper as well.
    @Override
    public JButton add(Action action)
    {
        // With a null renderer the button is still added, but no accelerator is registered.
        final JButton toolBarButton = super.add(action);
        if (fHtmlRenderer != null)
            fHtmlRenderer.getAcceleratorHelper().addAction(action);
        return toolBarButton;
    }

    /**
     * Without a renderer, Back and Forward come from a passive action set created with all
     * actions, so those fields are not null here.
     */
    protected void addDefaultItems()
    {
        HTMLRendererActions htmlRendererActions;
        if (fHtmlRenderer != null) {
            htmlRendererActions = fHtmlRenderer.getActions();
        } else {
            // If there is no renderer, create a set of renderer actions that are passive.
            htmlRendererActions = new HTMLRendererActions(null, true);
        }
        add(htmlRendererActions.fGoBackAction);
        add(htmlRendererActions.fGoForwardAction);
        add(htmlRendererActions.fReloadAction);
        if (fWantHomeButton) {
            add(htmlRendererActions.fHomeAction);
            if (fHomeButtonTooltip != null) {
                // The tip is set on the shared Home action, so it also shows anywhere else that
                // action is used.
                htmlRendererActions.fHomeAction.setTip(fHomeButtonTooltip);
            }
        }
        addSeparator();
        add(htmlRendererActions.fPrintAction);
        addSeparator();
        add(htmlRendererActions.fFindAction);
    }

    /**
     * Add a custom button to the toolbar (in addition to the standard items).
     * @param buttonAction The action for the custom button.
     */
    public void addCustomButton(MJAbstractAction buttonAction)
    {
        // The whole toolbar is rebuilt so the custom button always ends up first, followed by a
        // separator and then the defaults.
        removeAll();
        add(buttonAction);
        addSeparator();
        addDefaultItems();
    }

    /**
     * Remove a custom button from the toolbar, leaving the standard items.
     * @param buttonAction The action for the custom button.
     */
    public void removeCustomButton(MJAbstractAction buttonAction)
    {
        // Clear all and then put the default set back.
        removeAll();
        // The argument is not used; any custom button that was present is dropped by the rebuild.
        addDefaultItems();
    }

} // class
