/*
 * At class load, tries to find an optional licensing factory class by name and instantiate it
 * through reflection. It then hands out LicenseActions that either proxy the object returned by
 * that factory's getInstance method or fall back to NoOpLicenseActions. Each caught reflection
 * failure is logged at FINE and leaves the no-op result in place.
 */
package com.mathworks.mde.vrd;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Logger;

public class LicenseActionsFactory {

	private static final Logger	LOG = Logger.getLogger(LicenseActionsFactory.class.getName());

	private static final String	REAL_FACTORY_CLASS_NAME	= "com.mathworks.webintegration.vrd.LicenseActionsFactory";

	private static Class realFactoryClass;
	private static Object realFactory;

	static {
		try {
			realFactoryClass = Class.forName(REAL_FACTORY_CLASS_NAME);
			realFactory = realFactoryClass.newInstance();

		} catch (java.lang.InstantiationException e) {
			LOG.fine(e.getMessage());
		} catch (IllegalAccessException e) {
			LOG.fine(e.getMessage());
		} catch (ClassNotFoundException e) {
			LOG.fine(e.getMessage());
		}
	}

	private LicenseActionsFactory() {
		// no instantiation
	}

	/**
	 * Returns the license actions from the real factory, or no-op actions if it is unavailable.
	 *
	 * @return
	 */
	public static LicenseActions getLicenseActions() {
		// This no-op default is returned when the class was not found or a caught lookup or call
		// below fails.
		LicenseActions licenseActions = new NoOpLicenseActions();
		try {
			if (realFactoryClass != null) {
				final Method m = realFactoryClass.getMethod("getInstance");
				if (m != null) {
					final Object real = m.invoke(realFactory);
					// The returned object is wrapped without a type check, because
					// ProxyLicenseActions calls its methods by name.
					licenseActions = new ProxyLicenseActions(real);
				}
			}
		} catch (NoSuchMethodException e) {
			LOG.fine(e.getMessage());
		} catch (IllegalAccessException e) {
			LOG.fine(e.getMessage());
		} catch (InvocationTargetException e) {
			LOG.fine(e.getMessage());
		}
		return licenseActions;
	}

}
