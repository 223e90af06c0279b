// Stand-in for the desktop services layer's online-desktop help registrars (com.mathworks.mlservices.motw), written from their callers.
package com.mathworks.mlservices.motw;

import com.mathworks.mlservices.MLCSHelpViewer;

public interface MotwCSHelpRegistrar {
    MLCSHelpViewer getCSHelpViewer();
}
