/*
 * Intercepts URLs that use the custom "matlab" protocol and runs each one on its own new thread.
 * That thread checks whether the request is allowed, given the browser component and its current
 * location, and if so evaluates the built command in MATLAB with console output. Any other URL is
 * left unhandled.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.AbstractLightweightBrowser;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.LightweightRequestHandler;
import com.mathworks.html.Url;
import com.mathworks.jmi.Matlab;

import java.lang.reflect.Method;

class LightweightBrowserMatlabRequestHandler implements LightweightRequestHandler
{
    private static final String MATLAB_REQUEST_PROTOCOL = "matlab";
    private final AbstractLightweightBrowser fBrowser;

    LightweightBrowserMatlabRequestHandler(AbstractLightweightBrowser browser)
    {
        fBrowser = browser;
    }

    @Override
    public boolean handled(Url url)
    {
        if (url.getType() == Url.UrlType.CUSTOM_PROTOCOL &&
                    url.getProtocol().equals(MATLAB_REQUEST_PROTOCOL))
        {
            // The command runs off the calling thread, so true is returned at once, before the
            // check or the evaluation has happened.
            new Thread(new MatlabCommandRunnable((CustomProtocolUrl) url)).start();

            return true;
        }

        return false;
    }

    private class MatlabCommandRunnable implements Runnable
    {

        private final CustomProtocolUrl iCommand;

        private MatlabCommandRunnable(CustomProtocolUrl command)
        {
            iCommand = command;
        }

        @Override
        public void run()
        {
            MatlabRequestUrl matlabUrl = new MatlabRequestUrl(iCommand);
            boolean allowedRequest;
            allowedRequest = matlabUrl.isAllowedRequest(fBrowser.getComponent(), getLocationFromBrowser());

            if (allowedRequest)
            {
                String evalString = matlabUrl.buildMatlabEvalString(-1);
                Matlab m = new Matlab();
                m.evalConsoleOutput(evalString);
            }
        }
    }

    /**
     * getDeclaredMethod only searches the browser's concrete class, not its superclasses. Any
     * failure, including a null result, falls back to an empty string, which is then passed to the
     * allow check as the location.
     */
    private String getLocationFromBrowser()
    {
        try
        {
            Method method = fBrowser.getClass().getDeclaredMethod("getBrowser");
            method.setAccessible(true);
            return method.invoke(fBrowser).toString();
        }
        catch (Throwable ex)
        {
            return ""; // Couldn't get reflection working
        }
    }
}
