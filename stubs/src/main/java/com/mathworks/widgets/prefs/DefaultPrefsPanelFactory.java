// Stand-in for the platform's preferences dialog framework (com.mathworks.widgets.prefs), written from its callers.
package com.mathworks.widgets.prefs;

import java.lang.reflect.Constructor;

/** Makes a page by calling the constructor with the arguments. */
public class DefaultPrefsPanelFactory implements PrefsEditorPanelFactory {
    private final Class<?> fClass;
    private final Constructor<?> fConstructor;
    private final Object[] fArgs;

    public DefaultPrefsPanelFactory(Class<?> cls, Constructor<?> constructor, Object[] args) {
        fClass = cls;
        fConstructor = constructor;
        fArgs = args == null ? new Object[0] : args.clone();
    }

    public Class<?> getPanelClass() { return fClass; }

    public PrefsEditorPanel createPanel() throws Exception {
        return (PrefsEditorPanel) fConstructor.newInstance(fArgs);
    }
}
