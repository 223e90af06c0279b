// Stand-in for the host engine's value conversion: turns Octave values (written by jmi_put) into Java values.
package com.mathworks.jmi;

import java.nio.charset.StandardCharsets;

/**
 * The tagged text form, one value per line group:
 * <pre>
 *   S hex          a char row (its bytes in hex)           -> String
 *   D n v1 v2 ...  a real numeric array (column order)     -> double[]
 *   B n b1 b2 ...  a logical array                         -> boolean[]
 *   L n v1 v2 ...  an integer array                        -> long[]
 *   C n            a cell array, then n values             -> String[] when all are strings, else Object[]
 *   J hex n        a Java object (jmi_java), then n values -> new (class named by hex)(values...)
 *   M hex hex n    a Java static call (jmi_call), then n values -> (class).(method)(values...)
 *   I hex n        a call on a Java object (jmi_call (jmi_java (...), ...)), then the object and n values -> object.(method)(values...)
 *   N              Java null (jmi_call ())                 -> null
 *   O id           an engine object (kept by jmi_object)   -> OctaveEngine.EngineObject
 * </pre>
 * Anything else (struct, object, complex) comes as the S text that disp shows for it.
 */
final class ValueReader {

    private final String[] fLines;
    private int fNext;

    private ValueReader(String text) {
        fLines = text.split("\n");
    }

    static Object[] readAll(String text, int n) {
        ValueReader r = new ValueReader(text);
        Object[] values = new Object[n];
        for (int i = 0; i < n; i++) values[i] = r.read();
        return values;
    }

    private Object read() {
        while (fNext < fLines.length && fLines[fNext].isEmpty()) fNext++;
        if (fNext >= fLines.length) return null;
        String line = fLines[fNext++];
        char tag = line.charAt(0);
        String rest = line.length() > 2 ? line.substring(2) : "";
        switch (tag) {
            case 'S':
                return hex(rest.trim());
            case 'D': {
                String[] p = rest.trim().split(" +");
                double[] d = new double[Integer.parseInt(p[0])];
                for (int i = 0; i < d.length; i++) d[i] = number(p[i + 1]);
                return d;
            }
            case 'L': {
                String[] p = rest.trim().split(" +");
                long[] l = new long[Integer.parseInt(p[0])];
                for (int i = 0; i < l.length; i++) l[i] = Long.parseLong(p[i + 1]);
                return l;
            }
            case 'J': {
                String[] p = rest.trim().split(" +");
                Object[] args = new Object[Integer.parseInt(p[1])];
                for (int i = 0; i < args.length; i++) args[i] = read();
                return JavaValues.construct(hex(p[0]), args);
            }
            case 'N':
                return null;
            case 'O':
                return new OctaveEngine.EngineObject(Integer.parseInt(rest.trim()));
            case 'I': {
                String[] p = rest.trim().split(" +");
                Object target = read();
                Object[] args = new Object[Integer.parseInt(p[1])];
                for (int i = 0; i < args.length; i++) args[i] = read();
                return JavaValues.call(target, hex(p[0]), args);
            }
            case 'M': {
                String[] p = rest.trim().split(" +");
                Object[] args = new Object[Integer.parseInt(p[2])];
                for (int i = 0; i < args.length; i++) args[i] = read();
                return JavaValues.invoke(hex(p[0]), hex(p[1]), args);
            }
            case 'B': {
                String[] p = rest.trim().split(" +");
                boolean[] b = new boolean[Integer.parseInt(p[0])];
                for (int i = 0; i < b.length; i++) b[i] = !"0".equals(p[i + 1]);
                return b;
            }
            case 'C': {
                int n = Integer.parseInt(rest.trim());
                Object[] o = new Object[n];
                boolean strings = true;
                for (int i = 0; i < n; i++) {
                    o[i] = read();
                    strings &= o[i] instanceof String;
                }
                if (strings) {
                    String[] s = new String[n];
                    System.arraycopy(o, 0, s, 0, n);
                    return s;
                }
                return o;
            }
            default:
                return line;
        }
    }

    private static final String POST_MARK = "\n<<jmi-post>>\n";
    private static final String POST_END = "<<jmi-post-end>>\n";

    /**
     * Makes the Java calls that engine code posted (jmi_post) in a command's output, in order, and
     * returns the output without them; a call that fails adds its error line to failures.
     */
    static String runPosted(String out, StringBuilder failures) {
        int start;
        while ((start = out.indexOf(POST_MARK)) >= 0) {
            int end = out.indexOf(POST_END, start);
            if (end < 0) break;
            try {
                readAll(out.substring(start + POST_MARK.length(), end), 1);
            } catch (RuntimeException e) {
                failures.append("error: ").append(e.getMessage()).append('\n');
            }
            out = out.substring(0, start) + out.substring(end + POST_END.length());
        }
        return out;
    }

    private static double number(String s) {
        switch (s) {
            case "Inf":
                return Double.POSITIVE_INFINITY;
            case "-Inf":
                return Double.NEGATIVE_INFINITY;
            case "NaN":
            case "-NaN":
                return Double.NaN;
            default:
                return Double.parseDouble(s);
        }
    }

    private static String hex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return new String(b, StandardCharsets.UTF_8);
    }
}
