// Stand-in for the platform's DesktopExplorerAdapter (com.mathworks.explorer), written from its callers.
package com.mathworks.explorer;

public interface DesktopExplorerAdapter {
}
