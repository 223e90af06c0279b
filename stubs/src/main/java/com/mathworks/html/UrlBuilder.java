// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Builds a location of the given kind from its base, its query parameters and its target. */
public class UrlBuilder<T extends Url> {

    private String fBase;
    private final Map<String, List<String>> fParameters = new LinkedHashMap<>();
    private String fTarget;

    private UrlBuilder(Url url) {
        fBase = url.getBaseUrl();
        fTarget = url.getTarget();
        String query = url.getQueryString();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq >= 0 ? pair.substring(0, eq) : pair);
                fParameters.computeIfAbsent(name, k -> new ArrayList<>()).add(eq >= 0 ? decode(pair.substring(eq + 1)) : "");
            }
        }
    }

    public static <T extends Url> UrlBuilder<T> fromUrl(T url) {
        return new UrlBuilder<>(url);
    }

    public static UrlBuilder<FileUrl> fromFile(File file) {
        return new UrlBuilder<>(new FileUrl(file));
    }

    public static UrlBuilder<Url> fromString(String location) throws MalformedURLException {
        return new UrlBuilder<>(Url.parse(location));
    }

    public Url.UrlType getType() {
        return toUrl().getType();
    }

    /** Appends path segments to the base. */
    public UrlBuilder<T> append(String... segments) {
        for (String segment : segments) {
            fBase = fBase.endsWith("/") ? fBase + segment : fBase + "/" + segment;
        }
        return this;
    }

    /** Appends a relative location: its path, parameters and target. */
    public UrlBuilder<T> append(RelativeUrl relative) {
        append(relative.getRelativePath());
        addParameters(relative.getParameters());
        if (relative.getTarget() != null) {
            fTarget = relative.getTarget();
        }
        return this;
    }

    public UrlBuilder<T> setParameter(String name, String value) {
        List<String> values = new ArrayList<>();
        values.add(value);
        fParameters.put(name, values);
        return this;
    }

    public UrlBuilder<T> setParameter(String name, String[] values) {
        fParameters.put(name, new ArrayList<>(java.util.Arrays.asList(values)));
        return this;
    }

    public UrlBuilder<T> addParameter(String name, List<String> values) {
        for (String v : values) {
            addParameter(name, v);
        }
        return this;
    }

    public UrlBuilder<T> addParameter(String name, String value) {
        fParameters.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        return this;
    }

    public UrlBuilder<T> removeParameter(String name) {
        fParameters.remove(name);
        return this;
    }

    /** Replaces all parameters; a value may be one string or an array of strings. */
    public UrlBuilder<T> setParameters(Map<String, ?> parameters) {
        fParameters.clear();
        return addParameters(parameters);
    }

    public UrlBuilder<T> addParameters(Map<String, ?> parameters) {
        for (Map.Entry<String, ?> e : parameters.entrySet()) {
            Object v = e.getValue();
            if (v instanceof String[]) {
                for (String s : (String[]) v) {
                    addParameter(e.getKey(), s);
                }
            } else if (v instanceof List) {
                for (Object s : (List<?>) v) {
                    addParameter(e.getKey(), String.valueOf(s));
                }
            } else {
                addParameter(e.getKey(), v == null ? "" : String.valueOf(v));
            }
        }
        return this;
    }

    public UrlBuilder<T> setTarget(String target) {
        fTarget = target;
        return this;
    }

    /** Takes the given parts from another location. */
    public UrlBuilder<T> rewrite(Url url, EnumSet<Url.UrlPart> parts) {
        UrlBuilder<Url> other = new UrlBuilder<>(url);
        if (parts.contains(Url.UrlPart.BASE) || parts.contains(Url.UrlPart.PROTOCOL)) {
            fBase = other.fBase;
        }
        if (parts.contains(Url.UrlPart.QUERY)) {
            fParameters.clear();
            fParameters.putAll(other.fParameters);
        }
        if (parts.contains(Url.UrlPart.TARGET)) {
            fTarget = other.fTarget;
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public T toUrl() {
        return (T) Url.parseSilently(toString());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(fBase);
        char sep = '?';
        for (Map.Entry<String, List<String>> e : fParameters.entrySet()) {
            for (String v : e.getValue()) {
                sb.append(sep).append(encode(e.getKey())).append('=').append(encode(v));
                sep = '&';
            }
        }
        if (fTarget != null) {
            sb.append('#').append(fTarget);
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
