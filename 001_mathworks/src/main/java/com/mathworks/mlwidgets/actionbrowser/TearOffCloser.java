package com.mathworks.mlwidgets.actionbrowser;

/**
 * Adds the proper behavior for closing a tear off window, where applicable.
 */
public interface TearOffCloser {
    /**
     * Adds the close behaviour to the given dialog.
     */
    void install(final TearOffDialog tearOffDialog);

    /**
     * Removes what install added.
     */
    void uninstall(final TearOffDialog tearOffDialog);
}
