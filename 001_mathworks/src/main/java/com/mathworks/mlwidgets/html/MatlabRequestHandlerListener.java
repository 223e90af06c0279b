package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolUrl;

import java.util.EventListener;

/**
 * Called on the request's worker thread, and only for requests that were allowed and evaluated.
 */
public interface MatlabRequestHandlerListener extends EventListener
{
    /**
     * Indicates that a MATLAB: link on a web page
     * that is using this handler has been clicked
     *
     * @param request BrowserRequest object
     * @param url the clicked MATLAB url
     */
    void matlabRequestHandled(BrowserRequest request, CustomProtocolUrl url);
}
