// Stand-in for the desktop services layer (com.mathworks.mlservices): the path browser service, written from its callers.
package com.mathworks.mlservices;

/**
 * Opens the Set Path dialog of the registrar that the desktop registers
 * (com.mathworks.mlwidgets.path.PathBrowserRegistrar, found by name as the services layer finds its
 * registrars).
 */
public final class MLPathBrowserServices {
    private MLPathBrowserServices() {
    }

    public static void invoke() {
        try {
            ((MLPathBrowserRegistrar) Class.forName("com.mathworks.mlwidgets.path.PathBrowserRegistrar")
                    .getDeclaredConstructor().newInstance()).getPathBrowser().invoke();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No path browser is registered", e);
        }
    }
}
