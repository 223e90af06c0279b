package com.mathworks.mlwidgets.html;

import com.mathworks.html.Url;

/**
 * Similar to {@link DoCommandHandler} but used to be fired when a link is clicked.
 * It can be used to override link handling behaviour.
 */
public interface LinkClickedHandler {
    /**
     * Called by the HTML component when a link is clicked.
     *
     * @param url url/command to be executed
     */
    void linkClicked(Url url);
}
