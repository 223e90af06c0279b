// Stand-in for the platform's com.mathworks.toolbox.shared.hwconnectinstaller.util.registry class InstalledPackageInspector, written from its callers.
package com.mathworks.toolbox.shared.hwconnectinstaller.util.registry;

public class InstalledPackageInspector {
}
