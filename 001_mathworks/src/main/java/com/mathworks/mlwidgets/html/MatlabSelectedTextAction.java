/*
 * Base for Swing actions that fetch the selected text of an HTML component asynchronously and pass
 * it, trimmed, to the subclass's execute method. The two-argument constructor also registers the
 * action under the given id with the MATLAB key binding manager for the "HTMLRenderer" context.
 * The one-argument form skips that registration.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.SelectedTextUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;

public abstract class MatlabSelectedTextAction extends MJAbstractAction
{
    private final HtmlComponent iHtmlComponent;

    public MatlabSelectedTextAction(HtmlComponent htmlComponent, String actionId)
    {
        this(htmlComponent);
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("HTMLRenderer", actionId, this);
    }

    public MatlabSelectedTextAction(HtmlComponent htmlComponent)
    {
        iHtmlComponent = htmlComponent;
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
        HtmlDataListener<String> returnedDataCallback = new HtmlDataListener<String>(){
            public void dataRetrieved(String data){
                // A null or whitespace-only selection is dropped, so execute only ever gets a
                // non-empty string with no leading or trailing whitespace.
                if (data != null) {
                    String trimmedSelection = data.trim();
                    if (!trimmedSelection.isEmpty()) {
                        execute(trimmedSelection);
                    }
                }
            }
        };

        SelectedTextUtils.getSelectedTextForEvent(e, iHtmlComponent, returnedDataCallback);
    }

    protected abstract void execute(String s);
}
