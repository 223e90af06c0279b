/*
 * Produces a CheckForUpdatesDialog for an owner frame by loading another factory class by name and
 * calling its getInstance(Frame) method through reflection. The class is loaded and instantiated
 * once, in the static initializer, and the cached class and instance are reused on every request.
 * If the class is absent or the reflective call throws one of the caught exceptions, the error is
 * logged and a dialog whose isEnabled returns false is returned. Otherwise the returned object is
 * wrapped in a proxy that forwards isEnabled to it by reflection.
 */
package com.mathworks.mde.webintegration.checkforupdates;

import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Logger;

/**
 * Creates 'Check for Updates' dialogs, delegating to the real factory when
 * it can be loaded and falling back to a no-op dialog otherwise.
 */
public final class CheckForUpdatesDialogFactory {

   private static final Logger log =
      Logger.getLogger(CheckForUpdatesDialogFactory.class.getName());

   private static final String realFactoryClassName =
      "com.mathworks.webintegration.checkforupdates.CheckForUpdatesDialogFactory";

   private static Class realFactoryClass;

   private static Object realFactory;

   static {
      // If Class.forName fails, realFactoryClass stays null, and getCheckForUpdatesDialog then
      // skips the reflective call.
      try {
         realFactoryClass = Class.forName(realFactoryClassName);
         realFactory = realFactoryClass.newInstance();
      } catch (InstantiationException exception) {
         log.severe(exception.getMessage());
      } catch (IllegalAccessException exception) {
         log.severe(exception.getMessage());
      } catch (ClassNotFoundException exception) {
         log.severe(exception.getMessage());
      }
   }

   /**
    * Obtains a dialog and discards it, so any effect comes only from the real factory's
    * getInstance call.
    */
   public static void invoke(Frame owner) {
      getCheckForUpdatesDialog(owner);
   }

   public static CheckForUpdatesDialog getCheckForUpdatesDialog(Frame owner) {
      // Starts as the no-op dialog so that a caught failure below still returns a non-null dialog.
      CheckForUpdatesDialog dialog = new NoOpCheckForUpdatesDialog();
      try {
         Method method;
         if (realFactoryClass != null) {
            method = realFactoryClass.getMethod("getInstance", Frame.class);
            if (method != null) {
               // realFactory is the receiver, and the owner frame is passed straight through as
               // the single argument.
               Object realDialog = method.invoke(realFactory, owner);
               dialog = new ProxyCheckForUpdatesDialog(realDialog);
            }
         }
      } catch (NoSuchMethodException exception) {
         log.severe("no such method " + exception.getMessage());
      } catch (IllegalAccessException exception) {
         log.severe("illegal access " + exception.getMessage());
      } catch (InvocationTargetException exception) {
         log.severe("invocation target exception " + exception.getMessage());
      }
      return dialog;
   }

}
