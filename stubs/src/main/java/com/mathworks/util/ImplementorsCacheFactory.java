// Stand-in for the platform's plug-in registry (com.mathworks.util): finds the implementors of an interface that the program registers (META-INF/services), one instance each, cached.
package com.mathworks.util;

public class ImplementorsCacheFactory {
    private static final ImplementorsCacheFactory INSTANCE = new ImplementorsCacheFactory();
    private final java.util.Map<Class<?>, java.util.List<?>> fCache = new java.util.concurrent.ConcurrentHashMap<Class<?>, java.util.List<?>>();

    public static ImplementorsCacheFactory getInstance() { return INSTANCE; }

    /** The registered implementors of the type; one that cannot be made is left out and logged. */
    @SuppressWarnings("unchecked")
    public <T> java.util.List<T> getImplementors(Class<T> type) {
        return (java.util.List<T>) fCache.computeIfAbsent(type, t -> {
            java.util.List<Object> found = new java.util.ArrayList<Object>();
            java.util.Iterator<?> it = java.util.ServiceLoader.load(t, ImplementorsCacheFactory.class.getClassLoader()).iterator();
            while (true) {
                try {
                    if (!it.hasNext()) break;
                    found.add(it.next());
                } catch (java.util.ServiceConfigurationError | LinkageError e) {
                    System.err.println("Implementor of " + t.getName() + " left out: " + e.getMessage());
                }
            }
            return java.util.Collections.unmodifiableList(found);
        });
    }
}
