/*
 * Reaches a File Exchange client class by reflection, so there is no compile-time dependency on
 * it. The class and its two methods are looked up once in a static block. isFileExchangeAvailable
 * reports whether both were found, and submitToFileExchange calls getInstance and then
 * submitToFileExchange with the file list.
 */
package com.mathworks.mlwidgets.explorer.model.actions;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

/**
 * This class consists of utility methods to support the action to submit a document to file exchange.
 */
final class DocumentActionUtils
{
    private static Method sGetFxInstanceMethod;
    private static Method sFileExchangeMethod;

    private DocumentActionUtils()
    {
    }

    /**
     * If the class or a method is missing, the exception is swallowed and the affected fields stay
     * null.
     */
    static
    {
        try {
            final Class<?> cls = Class.forName("com.mathworks.webintegration.fileexchange.ui.FileExchangeDesktopClient");
            sGetFxInstanceMethod = cls.getMethod("getInstance");
            sFileExchangeMethod = cls.getMethod("submitToFileExchange", Collection.class);
        }
        catch (ClassNotFoundException x) {
        }
        catch (NoSuchMethodException x) {
        }
    }

    static boolean isFileExchangeAvailable()
    {
        return sFileExchangeMethod != null && sGetFxInstanceMethod != null;
    }

    /**
     * Submit the passed in files to the File Exchange.
     */
    static void submitToFileExchange(final List<File> argFiles)
    {
        try {
            // Call this only when isFileExchangeAvailable() is true; otherwise invoke runs on a
            // null Method and throws NullPointerException. The null receiver means getInstance is
            // called as a static method.
            final Object instance = sGetFxInstanceMethod.invoke(null);
            sFileExchangeMethod.invoke(instance, argFiles);
        }
        catch (IllegalAccessException x) {
            throw new IllegalStateException(x);
        }
        catch (InvocationTargetException x) {
            // Unwraps the client's own exception so that the IllegalStateException carries the
            // real cause.
            throw new IllegalStateException(x.getTargetException());
        }
    }
}
