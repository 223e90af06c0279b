// Stand-in for the platform's plug-in registry (com.mathworks.util.osgi), written from its callers.
package com.mathworks.util.osgi;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * Finds the plug-ins that implement an interface: the implementations that the class path
 * declares for it (META-INF/services), made with their no-argument constructors.
 */
public final class ClasspathOSGiManager {
    private static final ClasspathOSGiManager sInstance = new ClasspathOSGiManager();

    private ClasspathOSGiManager() {
    }

    public static ClasspathOSGiManager getInstance() {
        return sInstance;
    }

    public <T> List<T> getImplementors(Class<T> type) {
        List<T> result = new ArrayList<T>();
        try {
            for (T implementor : ServiceLoader.load(type)) {
                result.add(implementor);
            }
        } catch (ServiceConfigurationError e) {
            // A declared implementation that cannot be made is left out.
        }
        return result;
    }
}
