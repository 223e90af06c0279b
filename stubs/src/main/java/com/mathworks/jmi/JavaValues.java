// Stand-in for the host engine's making of Java objects from engine code (part of the Octave-backed engine stand-in).
package com.mathworks.jmi;

import java.lang.reflect.Constructor;

/**
 * Engine code asks for a Java object with jmi_java(class, args...); the object is made here, in
 * the desktop's process, with the first public constructor whose parameters the arguments fit.
 */
final class JavaValues {
    private JavaValues() {
    }

    static Object construct(String className, Object[] args) {
        Class<?> c;
        try {
            c = Class.forName(className, true, JavaValues.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no Java class " + className);
        }
        // Constructors are tried in the order getConstructors gives them, which Java does not
        // specify, and the first one the arguments fit is used. The host engine instead ranks the
        // candidate overloads and picks the one that fits best.
        for (Constructor<?> k : c.getConstructors()) {
            Object[] converted = fit(k.getParameterTypes(), args);
            if (converted == null) continue;
            try {
                return k.newInstance(converted);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot make " + className + ": " + e.getCause());
            }
        }
        throw new IllegalArgumentException("no constructor of " + className + " fits " + args.length + " arguments");
    }

    /**
     * Engine code calls a Java static method with jmi_call(class, method, args...): the first public
     * static method of that name whose parameters the arguments fit; a failure in it is thrown as the engine's error.
     * A dotted name, as in engine code's Class.getInstance().show(url), calls the static method of
     * its first part without arguments, then each next part on the object the last one gave; the
     * last part gets the arguments.
     */
    static Object invoke(String className, String methodName, Object[] args) {
        Class<?> c;
        try {
            c = Class.forName(className, true, JavaValues.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no Java class " + className);
        }
        String[] chain = methodName.split("\\.");
        Object target = null;
        for (int k = 0; k < chain.length; k++) {
            target = invoke(c, target, chain[k], k == chain.length - 1 ? args : new Object[0]);
            if (k < chain.length - 1 && target == null) return null;
            c = target == null ? null : target.getClass();
        }
        return target;
    }

    private static final java.util.Map<String, Object> sKept = new java.util.HashMap<>();

    /** Engine code keeps a Java object under a name (jmi_keep), as the host's engine code holds one in a variable. */
    public static void keep(String name, Object o) {
        sKept.put(name, o);
    }

    public static Object kept(String name) {
        return sKept.get(name);
    }

    /** Engine code calls a method of a Java object (jmi_invoke, or jmi_call/jmi_post on a jmi_java object). */
    static Object call(Object target, String methodName, Object[] args) {
        return invoke(target.getClass(), target, methodName, args);
    }

    private static Object invoke(Class<?> c, Object target, String methodName, Object[] args) {
        // As with constructors, the first fitting method in getMethods order wins, so overloads
        // the same arguments fit can be picked differently from the host engine's best-fit choice.
        for (java.lang.reflect.Method m : c.getMethods()) {
            if (!m.getName().equals(methodName) || (target == null) != java.lang.reflect.Modifier.isStatic(m.getModifiers())) continue;
            Object[] converted = fit(m.getParameterTypes(), args);
            if (converted == null) continue;
            try {
                m.setAccessible(true);
                return m.invoke(target, converted);
            } catch (java.lang.reflect.InvocationTargetException e) {
                Throwable cause = e.getCause();
                while (cause instanceof java.lang.reflect.InvocationTargetException) cause = cause.getCause();
                throw new IllegalStateException("Java exception occurred: " + cause, cause);
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("cannot call " + c.getName() + "." + methodName + ": " + e);
            }
        }
        throw new IllegalArgumentException("no " + (target == null ? "static " : "") + "method " + c.getName() + "."
                + methodName + " fits " + args.length + " arguments");
    }

    /**
     * feval(method, javaObject, args...) with a Java object of the desktop calls that object's public
     * method, as the host does; a number or logical it answers comes back as the engine's value.
     * Null when the first argument is no such object.
     */
    static Object[] callMethod(String method, Object[] args) {
        Object t = args == null || args.length == 0 ? null : args[0];
        if (t == null || t instanceof String || t instanceof Number || t instanceof Boolean || t.getClass().isArray()
                || t instanceof OctaveEngine.EngineObject || t instanceof java.util.Collection || t instanceof java.io.File) return null;
        boolean has = false;
        for (java.lang.reflect.Method m : t.getClass().getMethods()) has |= m.getName().equals(method);
        if (!has) return null;
        Object r = call(t, method, java.util.Arrays.copyOfRange(args, 1, args.length));
        if (r instanceof Number) r = new double[] {((Number) r).doubleValue()};
        if (r instanceof Boolean) r = new boolean[] {(Boolean) r};
        return new Object[] {r};
    }

    private static final Object NO_FIT = new Object();

    /** The arguments as the parameter types want them, or null where they don't fit. */
    private static Object[] fit(Class<?>[] types, Object[] args) {
        if (types.length != args.length) return null;
        Object[] converted = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            converted[i] = convert(args[i], types[i]);
            if (converted[i] == NO_FIT) return null;
        }
        return converted;
    }

    /** The value as the parameter type wants it, or NO_FIT. */
    static Object convert(Object v, Class<?> t) {
        if (v == null) return t.isPrimitive() ? NO_FIT : null;
        if (t.isInstance(v)) return v;
        if (v instanceof double[]) {
            double[] d = (double[]) v;
            if (t == long[].class) {
                long[] l = new long[d.length];
                for (int i = 0; i < d.length; i++) l[i] = (long) d[i];
                return l;
            }
            if (t == int[].class) {
                int[] n = new int[d.length];
                for (int i = 0; i < d.length; i++) n[i] = (int) d[i];
                return n;
            }
            if (t == String[].class && d.length == 0) return new String[0];
            if (d.length == 1) {
                if (t == double.class || t == Double.class) return d[0];
                if (t == long.class || t == Long.class) return (long) d[0];
                if (t == int.class || t == Integer.class) return (int) d[0];
                if (t == boolean.class || t == Boolean.class) return d[0] != 0;
            }
        }
        if (v instanceof long[]) {
            long[] l = (long[]) v;
            if (t == int[].class) {
                int[] n = new int[l.length];
                for (int i = 0; i < l.length; i++) n[i] = (int) l[i];
                return n;
            }
            if (l.length == 1) {
                if (t == long.class || t == Long.class) return l[0];
                if (t == int.class || t == Integer.class) return (int) l[0];
                if (t == double.class || t == Double.class) return (double) l[0];
            }
        }
        if (v instanceof boolean[] && ((boolean[]) v).length == 1 && (t == boolean.class || t == Boolean.class)) {
            return ((boolean[]) v)[0];
        }
        if (t == boolean[][].class && v instanceof Object[]) {
            // a logical matrix comes as a cell of its rows
            Object[] rows = (Object[]) v;
            boolean[][] b = new boolean[rows.length][];
            for (int i = 0; i < rows.length; i++) {
                if (!(rows[i] instanceof boolean[])) return NO_FIT;
                b[i] = (boolean[]) rows[i];
            }
            return b;
        }
        if (t.isArray() && !t.getComponentType().isPrimitive() && v instanceof Object[]) {
            // an array of Java objects (e.g. a cell of rows of objects for an Object[][] parameter)
            Object[] a = (Object[]) v;
            Object out = java.lang.reflect.Array.newInstance(t.getComponentType(), a.length);
            for (int i = 0; i < a.length; i++) {
                Object e = convert(a[i], t.getComponentType());
                if (e == NO_FIT) return NO_FIT;
                java.lang.reflect.Array.set(out, i, e);
            }
            return out;
        }
        if (v instanceof String && t == String[].class) return new String[] {(String) v};
        if (v instanceof String[] && ((String[]) v).length == 1 && t == String.class) return ((String[]) v)[0];
        return NO_FIT;
    }
}
