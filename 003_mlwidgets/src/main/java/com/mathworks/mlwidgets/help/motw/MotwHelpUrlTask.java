/*
 * A URL for the web help browser to display, plus a cleanup hook.
 */
package com.mathworks.mlwidgets.help.motw;

import com.mathworks.html.Url;

public interface MotwHelpUrlTask {

    public Url getUrlToDisplay();

    public void cleanup();
}
