package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJToolBar;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * This class adds the general set of tool bar buttons to a tool bar. This
 * consists of back, forward, reload, an optional home button, print, and find. Additional buttons can be added to this
 * set of buttons.
 *
 */
public class HTMLBrowserToolbar extends MJToolBar
{
    /**
     * Implementation of the renderer to be used to take actions on.
     */
    private HTMLRenderer fHtmlRenderer;

    /**
     * True to include the home button in this toolbar set.
     */
    private boolean fWantHomeButton;

    /**
     * Optional tooltip for the home button.
     */
    private String fHomeButtonTooltip;

    /**
     * Constructs an HTMLBrowserToolbar. Internally calls add default items to construct the toolbar.
     *
     * @param htmlRenderer The renderer implementation to take actions on.
     */
    public HTMLBrowserToolbar(HTMLRenderer htmlRenderer)
    {
        this(htmlRenderer, false);
    }

    /**
     * Constructs an HTMLBrowserToolbar. Internally calls add default items to construct the toolbar.
     *
     * @param htmlRenderer The renderer implementation to take actions on.
     * @param wantHomeButton True to include the home button.
     */
    public HTMLBrowserToolbar(HTMLRenderer htmlRenderer, boolean wantHomeButton)
    {
        this(htmlRenderer, wantHomeButton, null);
    }

    /**
     * Constructs an HTMLBrowserToolbar. Internally calls add default items to construct the toolbar.
     *
     * @param htmlRenderer The renderer implementation to take actions on.
     * @param wantHomeButton True to include the home button.
     * @param homeTooltip The tooltip for the home button. Only relevant if wantHomeButton is true.
     */
    public HTMLBrowserToolbar(HTMLRenderer htmlRenderer, boolean wantHomeButton, String homeTooltip)
    {
        setFloatable(false);
        fWantHomeButton = wantHomeButton;
        fHomeButtonTooltip = homeTooltip;
        this.fHtmlRenderer = htmlRenderer;
        // Called last, once the home-button flag and tooltip fields are set, since addDefaultItems
        // reads them.
        addDefaultItems();
    }

    /**
     * Override the add operation to also add the action to the renderer's accelerator helper.
     * @param htmlAction The action to add.
     * @return The JButton that was added.
     */
    @Override
    public JButton add(Action htmlAction)
    {
        // Each action is also registered with the renderer's accelerator helper, so its keyboard
        // shortcut works. Without a renderer, only the button is added.
        JButton button = super.add(htmlAction);
        if (fHtmlRenderer != null)
            fHtmlRenderer.getAcceleratorHelper().addAction(htmlAction);
        return(button);
    }

    /**
     * Creates the default set of items for the toolbar.
     */
    protected void addDefaultItems()
    {
        HTMLRendererActions htmlActionAdapter = null;

        // With no renderer, a standalone action set is built so the buttons still exist.
        if (fHtmlRenderer != null)
            htmlActionAdapter = fHtmlRenderer.getActions();
        else
            htmlActionAdapter = new HTMLRendererActions(null, true);

        add(htmlActionAdapter.fGoBackAction);
        add(htmlActionAdapter.fGoForwardAction);
        add(htmlActionAdapter.fReloadAction);
        if (fWantHomeButton)
        {
            add(htmlActionAdapter.fHomeAction);
            // The tooltip is set on the shared home action, so every button bound to it shows it.
            if (fHomeButtonTooltip != null)
                htmlActionAdapter.fHomeAction.setTip(fHomeButtonTooltip);
        }
        addSeparator();
        add(htmlActionAdapter.fPrintAction);
        addSeparator();
        add(htmlActionAdapter.fFindAction);
    }

    /**
     * Adds a custom button in front of the default items. Object must implement MJAbstractAction so that we know
     * the name and tooltip of the button.
     *
     * @param anotherButton The custom button.
     */
    public void addCustomButton(MJAbstractAction anotherButton)
    {
        // The toolbar is rebuilt so the custom button ends up first, ahead of the defaults. Only
        // one custom button is kept: adding another replaces the previous one.
        removeAll();
        add(anotherButton);
        addSeparator();
        addDefaultItems();
    }

    /**
     * Removes a custom button by rebuilding the toolbar with only the default items.
     * @param anotherButton The button to remove.
     */
    public void removeCustomButton(MJAbstractAction anotherButton)
    {
        // The argument is not consulted. Any custom button is dropped and only the defaults are
        // rebuilt.
        removeAll();
        addDefaultItems();
    }

    /**
     * Gets the HTMLRenderer that this tool bar is managing. The renderer cannot be changed once this toolbar is constructed.
     * @return The renderer associated with this toolbar.
     */
    protected HTMLRenderer getHTMLRenderer()
    {
        return(fHtmlRenderer);
    }

}
