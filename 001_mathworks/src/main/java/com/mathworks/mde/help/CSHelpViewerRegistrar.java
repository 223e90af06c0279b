package com.mathworks.mde.help;

import com.mathworks.mlservices.MLCSHelpRegistrar;
import com.mathworks.mlservices.MLCSHelpViewer;

/**
 * Registrar for the help viewer - Java supplier registration interface
 * {@link MLCSHelpRegistrar}.
 */
public final class CSHelpViewerRegistrar implements MLCSHelpRegistrar {
    /**
     * A new viewer is made for each call; nothing is cached.
     */
    public MLCSHelpViewer getCSHelpViewer() {
        return new HelpviewCSHelpViewer();
    }
}
