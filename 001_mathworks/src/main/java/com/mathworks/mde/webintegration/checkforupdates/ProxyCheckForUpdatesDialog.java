package com.mathworks.mde.webintegration.checkforupdates;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Logger;

/**
 * Default proxy implementation for Checking Updates which just invokes
 * methods on the real implementation using reflection.
 */
final class ProxyCheckForUpdatesDialog implements CheckForUpdatesDialog {

   private static final Logger log = 
      Logger.getLogger(ProxyCheckForUpdatesDialog.class.getName());
   
   private final Object real;
   private final Class realClazz;
   
   
   /**
    * Throws NullPointerException when real is null, so the factory must not pass a null result
    * from getInstance.
    */
   ProxyCheckForUpdatesDialog(Object real) {
      this.real = real;
      realClazz = real.getClass();
   }

   @Override
   public boolean isEnabled() {
      boolean enabled = false;
      // A missing method, failed call or non-Boolean result falls through as not enabled.
      if (exec("isEnabled") instanceof Boolean) {
         // Calls isEnabled a second time, so the real method runs twice per query.
         enabled = (Boolean) exec("isEnabled");
      }
      return enabled;
   }

   /**
    * Invokes the named no-argument method on the real dialog, returning
    * <code>null</code> if the call fails.
    */
   private Object exec(String methodName, Object ... args) {
      Object result = null;
      try {
         // Only a no-argument method is looked up, so any args passed must be empty or the invoke
         // fails.
         result = realClazz.getMethod(methodName).invoke(real, args);
      } catch (IllegalAccessException exception) {
         // Failures are logged at fine level only, so they are normally silent.
         log.fine(exception.getMessage());
      } catch (InvocationTargetException exception) {
         log.fine(exception.getMessage());
      } catch (NoSuchMethodException exception) {
         log.fine(exception.getMessage());
      }
      return result;
   }

}
