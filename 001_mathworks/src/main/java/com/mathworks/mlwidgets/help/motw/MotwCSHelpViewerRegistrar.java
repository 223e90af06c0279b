/*
 * Implements the context-sensitive help registrar hook by returning null, so no viewer is
 * supplied.
 */
package com.mathworks.mlwidgets.help.motw;

import com.mathworks.mlservices.MLCSHelpViewer;
import com.mathworks.mlservices.motw.MotwCSHelpRegistrar;

public class MotwCSHelpViewerRegistrar implements MotwCSHelpRegistrar {
    
    public MLCSHelpViewer getCSHelpViewer() {
        return null;
    }

}
