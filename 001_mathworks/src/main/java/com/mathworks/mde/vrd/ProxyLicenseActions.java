/*
 * Forwards each LicenseActions call to an arbitrary object by looking up a public method with the
 * same name and parameter types on its runtime class, on every call. A result of the wrong type is
 * replaced by a neutral default of false or an empty array. So are a missing or inaccessible
 * method and an exception thrown by the target, each of which is first logged at FINE.
 */
package com.mathworks.mde.vrd;

import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.Action;

final class ProxyLicenseActions implements LicenseActions {

	private static final Logger	LOG	= Logger.getLogger(ProxyLicenseActions.class.getName());

	private final Object real;
	private final Class realClazz;

	ProxyLicenseActions(final Object real) {
		this.real = real;
		// The runtime class is cached here, so real must not be null.
		this.realClazz = real.getClass();
	}

	public boolean isEnabled() {
		boolean returnVal = false;
		try {
			// getMethod finds only public methods, inherited ones included, and the lookup is
			// repeated on every call.
			final Method m = realClazz.getMethod("isEnabled");
			final Object ret = m.invoke(real);
			// instanceof also rejects null, so a null return gives false.
			if (ret instanceof Boolean) {
				returnVal = (Boolean) ret;
			}
		} catch (IllegalAccessException e) {
			LOG.fine(e.getMessage());
		} catch (InvocationTargetException e) {
			LOG.fine(e.getMessage());
		} catch (NoSuchMethodException e) {
			LOG.fine(e.getMessage());
		}
		return returnVal;
	}

	public boolean startup(final Frame frame) {
		boolean returnVal = false;
		try {
			final Method m = realClazz.getMethod("startup", Frame.class);
			final Object ret = m.invoke(real, frame);
			if (ret instanceof Boolean) {
				returnVal = (Boolean) ret;
			}
		} catch (IllegalAccessException e) {
			LOG.fine(e.getMessage());
		} catch (InvocationTargetException e) {
			LOG.fine(e.getMessage());
		} catch (NoSuchMethodException e) {
			LOG.fine(e.getMessage());
		}
		return returnVal;
	}

	public Action[] getActions(final ResourceBundle resourceBundle) {
		Action[] returnVal = new Action[0];
		try {
			final Method m = realClazz.getMethod("getActions", ResourceBundle.class);
			final Object ret = m.invoke(real, resourceBundle);
			// An array whose element type is a subtype of Action also passes this check.
			if (ret instanceof Action[]) {
				returnVal = (Action[]) ret;
			}
		} catch (IllegalAccessException e) {
			LOG.fine(e.getMessage());
		} catch (InvocationTargetException e) {
			LOG.fine(e.getMessage());
		} catch (NoSuchMethodException e) {
			LOG.fine(e.getMessage());
		}
		return returnVal;
	}

	public boolean doesSeparatorFollow(final Action action) {
		boolean returnVal = false;
		try {
			final Method m = realClazz.getMethod("doesSeparatorFollow", Action.class);
			// The action is passed unchanged, so the target gets the same objects its own
			// getActions returned.
			final Object ret = m.invoke(real, action);
			if (ret instanceof Boolean) {
				returnVal = (Boolean) ret;
			}
		} catch (IllegalAccessException e) {
			LOG.fine(e.getMessage());
		} catch (InvocationTargetException e) {
			LOG.fine(e.getMessage());
		} catch (NoSuchMethodException e) {
			LOG.fine(e.getMessage());
		}
		return returnVal;
	}

}
