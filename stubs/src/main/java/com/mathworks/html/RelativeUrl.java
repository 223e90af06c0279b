// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A location relative to a root: a relative path with its query parameters and target. */
public class RelativeUrl {
    private final String fPath;
    private final Map<String, ?> fParameters;
    private final String fTarget;

    public RelativeUrl(String path, Map<String, ?> parameters, String target) {
        fPath = path;
        fParameters = parameters == null ? Collections.<String, Object>emptyMap() : new LinkedHashMap<String, Object>(parameters);
        fTarget = target;
    }

    /** Parses "path?query#target". */
    public static RelativeUrl fromString(String relative) {
        if (relative == null) {
            return null;
        }
        String s = relative;
        String target = null;
        int hash = s.indexOf('#');
        if (hash >= 0) {
            target = s.substring(hash + 1);
            s = s.substring(0, hash);
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        int q = s.indexOf('?');
        if (q >= 0) {
            for (String pair : s.substring(q + 1).split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    params.put(eq >= 0 ? pair.substring(0, eq) : pair, eq >= 0 ? pair.substring(eq + 1) : "");
                }
            }
            s = s.substring(0, q);
        }
        return new RelativeUrl(s, params, target);
    }

    public static RelativeUrl fromString(Object relative) {
        return relative == null ? null : fromString(relative.toString());
    }

    public String getRelativePath() {
        return fPath;
    }

    public Map<String, ?> getParameters() {
        return fParameters;
    }

    public String getTarget() {
        return fTarget;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(fPath);
        char sep = '?';
        for (Map.Entry<String, ?> e : fParameters.entrySet()) {
            Object v = e.getValue();
            for (Object one : v instanceof String[] ? (Object[]) v : new Object[] { v }) {
                sb.append(sep).append(e.getKey()).append('=').append(one);
                sep = '&';
            }
        }
        if (fTarget != null) {
            sb.append('#').append(fTarget);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RelativeUrl && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
