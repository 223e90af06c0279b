/*
 * Declares a help browser task that supplies a URL to display and a cleanup step.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.html.Url;

public interface MLHelpBrowserTask {
    public Url getUrlToDisplay();

    public void cleanup();
}
