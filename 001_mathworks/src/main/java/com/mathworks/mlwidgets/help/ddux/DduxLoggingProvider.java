/*
 * Declares one callback for reporting that a documentation page was viewed.
 */
package com.mathworks.mlwidgets.help.ddux;

import com.mathworks.help.helpui.DocPage;

public interface DduxLoggingProvider
{
    void logHelpPageView(DocPage docPage);
}
