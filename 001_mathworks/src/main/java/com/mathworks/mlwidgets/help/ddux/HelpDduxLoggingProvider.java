/*
 * Records help page views by passing each viewed page, together with the context given at
 * construction, to a command wrapper that the provider creates for itself.
 */
package com.mathworks.mlwidgets.help.ddux;

import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.ddux.DduxCommandWrapper;
import com.mathworks.help.helpui.ddux.DduxHelpPageViewContext;

/**
 * Logs help page views through a {@link HelpDduxCommandWrapper} using a fixed page view context.
 */
public class HelpDduxLoggingProvider extends DummyDduxLoggingProvider {

    /**
     * Set once in the constructor and sent unchanged with every logged page view.
     */
    private final DduxHelpPageViewContext fDduxHelpPageViewContext;
    private final DduxCommandWrapper fDduxCommandWrapper;

    public HelpDduxLoggingProvider(DduxHelpPageViewContext dduxHelpPageViewContext) {
        fDduxHelpPageViewContext = dduxHelpPageViewContext;
        fDduxCommandWrapper = new HelpDduxCommandWrapper();
    }

    @Override
    public void logHelpPageView(DocPage docPage) {
        // Every call pairs the same stored context with the page being viewed.
        fDduxCommandWrapper.logHelpPageView(fDduxHelpPageViewContext, docPage);
    }
}
