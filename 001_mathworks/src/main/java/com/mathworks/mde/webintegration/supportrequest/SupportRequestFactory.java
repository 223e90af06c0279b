/*
 * Opens the support request dialog by looking up another class by name on each call and invoking
 * its invoke(Frame) method with the given owner. Lookup and invocation sit in separate try blocks,
 * so a missing class is logged and the invocation is skipped. Failures in the invocation are
 * logged or printed rather than thrown to the caller.
 */
package com.mathworks.mde.webintegration.supportrequest;

import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Logger;

/**
 * Responsible for launching the Submit a Support Request dialog.
 */
public final class SupportRequestFactory {

   private static final Logger sLogger =
      Logger.getLogger(SupportRequestFactory.class.getName());

   private static final String REAL_FACTORY_CLASS_NAME = 
      "com.mathworks.webintegration.supportrequest.SubmitSupportRequestDialog";

   private static final String PARAMETER_CLASS_NAME = "java.awt.Frame";

   private static final String INVOKE = "invoke";

   private static Class sRealFactoryClass = null;
   private static Class sParameterClass = null;

   private SupportRequestFactory() { }

   /**
    * Launches the SubmitSupportRequestDialog if the class exists.
    * @param frame dialog's owner 
    */
   public static void launchSupportRequest(Frame frame) {
      try {
         // The lookup runs on every launch instead of in a static initializer, so the classes are
         // resolved only when a launch is requested.
         sRealFactoryClass = Class.forName(REAL_FACTORY_CLASS_NAME);
         sParameterClass = Class.forName(PARAMETER_CLASS_NAME);
      } catch (ClassNotFoundException exception) {
         sLogger.severe("no such class " + exception.getMessage());
      }

      try {
         if (sRealFactoryClass != null && sParameterClass != null) {
            // Passing null as the receiver requires invoke to be a static method on the loaded
            // class.
            sRealFactoryClass.getMethod(INVOKE, sParameterClass).invoke(null, frame);
         }
      } catch (NoSuchMethodException exception) {
         sLogger.severe("no such method " + exception.getMessage());
      } catch (InvocationTargetException exception) {
         exception.printStackTrace();
      } catch (IllegalAccessException exception) {
         exception.printStackTrace();
      }
   }
}
