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

    private PrefsEditorPanel fPanel;

    /** Makes a page of the class with its no-argument constructor. */
    public DefaultPrefsPanelFactory(Class<?> cls) {
        this(cls, noArgConstructor(cls), null);
    }

    /** Hands out the given page. */
    public DefaultPrefsPanelFactory(PrefsEditorPanel panel) {
        this(panel.getClass(), null, null);
        fPanel = panel;
    }

    private static Constructor<?> noArgConstructor(Class<?> cls) {
        try {
            return cls.getConstructor();
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(cls + " has no public no-argument constructor", e);
        }
    }

    public Class<?> getPanelClass() { return fClass; }

    public PrefsEditorPanel createPanel() throws Exception {
        if (fPanel != null) return fPanel;
        return (PrefsEditorPanel) fConstructor.newInstance(fArgs);
    }
}
