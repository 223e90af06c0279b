package com.mathworks.mde.help;

import com.mathworks.widgets.ComponentBuilder;

/**
 * Implementations are driven by HelpPrefsPanel: dispose when it is replaced, then savePrefs or
 * resetPrefs on commit, with validateOptions gating the commit.
 */
interface HelpPrefsComponentPanel extends ComponentBuilder {

    /**
     * dispose of dynamic resources related to this panel
     */
    void dispose();

    /**
     * applies user preferences
     */
    void savePrefs();
    
    /**
     * resets user preferences
     */
    void resetPrefs();

    /**
     * performs preference validation
     *
     * @return true if validation is ok, false otherwise
     */
    boolean validateOptions();
}
