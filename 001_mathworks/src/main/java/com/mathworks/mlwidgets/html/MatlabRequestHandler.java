/*
 * Handles "matlab:" URL requests from an HTML component. Each matched request runs on its own
 * thread: it checks whether the request is allowed from the component's current location, which
 * may ask the user, builds the eval string with this handler's registry ID, evaluates it in MATLAB
 * and then notifies the registered listeners.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolRequestHandler;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.HtmlComponent;
import com.mathworks.jmi.Matlab;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * An implementation of {@link CustomProtocolRequestHandler}
 * <p>
 * The request handler responds to "matlab:" urls by evaluating their command in MATLAB.
 */
public class MatlabRequestHandler extends CustomProtocolRequestHandler
{
    private final HtmlComponent fHtmlComponent;
    /**
     * Passed to buildMatlabEvalString; only values of zero or more replace $browser in the
     * command.
     */
    private final int fRegistryId;
    /**
     * Being a set means a repeated add has no effect. The synchronized wrapper matters because
     * adding and removing happen on callers' threads while notification runs on request threads.
     */
    private final Collection<MatlabRequestHandlerListener> fRequestHandlerListeners =
            Collections.synchronizedSet(new HashSet<MatlabRequestHandlerListener>());

    /**
     * Constructor
     *
     * @param component HTML component being handled
     * @param registryId registry used to get reference to browser instance
     */
    public MatlabRequestHandler(HtmlComponent component, int registryId)
    {
        super("matlab", new String[0]);
        fHtmlComponent = component;
        fRegistryId = registryId;
    }

    /**
     * A new thread per request means several commands can run at once and finish in any order.
     */
    protected void handleMatchedRequest(BrowserRequest request, CustomProtocolUrl url)
    {
        // Avoid blocking the EDT
        new Thread(new MatlabCommandRunnable(request, url)).start();
    }

    private class MatlabCommandRunnable implements Runnable
    {
        private final BrowserRequest iRequest;
        private final CustomProtocolUrl iCommand;

        private MatlabCommandRunnable(BrowserRequest request, CustomProtocolUrl command)
        {
            iRequest = request;
            iCommand = command;
        }

        public void run()
        {
            MatlabRequestUrl matlabUrl = new MatlabRequestUrl(iCommand);
            // The current location is read when the thread runs, not when the link was clicked.
            if (matlabUrl.isAllowedRequest(fHtmlComponent.getComponent(), getCurrentLocation())) {
                String matlabCommandString = matlabUrl.buildMatlabEvalString(fRegistryId);
                new Matlab().evalConsoleOutput(matlabCommandString);
                // Listeners hear only about commands that were allowed and evaluated; a declined
                // request sends no notification.
                notifyMatlabRequestHandlerListeners(iRequest, iCommand);
            }
        }
    }

    private String getCurrentLocation()
    {
        return fHtmlComponent.getCurrentLocation();
    }

    /**
     * Registers an MatlabRequestHandlerListener object.
     *
     * @param listener the MatlabRequestHandlerListener object to register
     */
    public void addMatlabRequestHandlerListener(MatlabRequestHandlerListener listener)
    {
        // A null listener is silently ignored, here and on removal.
        if (listener != null) {
            fRequestHandlerListeners.add(listener);
        }
    }

    /**
     * Removes an existing MatlabRequestHandlerListener object.
     *
     * @param listener MatlabRequestHandlerListener object to be removed
     */
    public void removeMatlabRequestHandlerListener(MatlabRequestHandlerListener listener)
    {
        if (listener != null) {
            fRequestHandlerListeners.remove(listener);
        }
    }

    private void notifyMatlabRequestHandlerListeners(BrowserRequest request, CustomProtocolUrl command)
    {
        if (fRequestHandlerListeners.isEmpty()) {
            return;
        }

        // Notifying from a copy lets a listener add or remove listeners during the callback
        // without disturbing the iteration.
        Iterator<MatlabRequestHandlerListener> iterator = new ArrayList<MatlabRequestHandlerListener>(fRequestHandlerListeners).iterator();
        while (iterator.hasNext()) {
            MatlabRequestHandlerListener listener = iterator.next();
            listener.matlabRequestHandled(request, command);
        }
    }
}
