/*
 * Implements the logging provider with a method that ignores every page view.
 */
package com.mathworks.mlwidgets.help.ddux;

import com.mathworks.help.helpui.DocPage;

public class DummyDduxLoggingProvider implements DduxLoggingProvider
{
    @Override
    public void logHelpPageView(final DocPage docPage)
    {
        // Doesn't do anything
    }
}
