// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.io.File;
import java.net.MalformedURLException;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** A parsed location: protocol, base (everything before the query), query parameters and target. */
public abstract class Url {

    public enum UrlType { FILE, WEB, CUSTOM_PROTOCOL, CONTENT }

    public enum UrlPart { PROTOCOL, BASE, QUERY, TARGET }

    private final String fProtocol;
    private final String fBase;
    private final String fQuery;
    private final String fTarget;

    protected Url(String location) {
        this(location, true);
    }

    /** Without parseTarget a '#' stays part of the location (a custom protocol's command may hold one). */
    protected Url(String location, boolean parseTarget) {
        String s = location == null ? "" : location.trim();
        int hash = parseTarget ? s.indexOf('#') : -1;
        fTarget = hash >= 0 ? s.substring(hash + 1) : null;
        if (hash >= 0) {
            s = s.substring(0, hash);
        }
        int q = s.indexOf('?');
        fQuery = q >= 0 ? s.substring(q + 1) : null;
        fBase = q >= 0 ? s.substring(0, q) : s;
        int colon = fBase.indexOf(':');
        fProtocol = colon > 0 ? fBase.substring(0, colon).toLowerCase() : "";
    }

    public static Url parse(String location) throws MalformedURLException {
        if (location == null) {
            throw new MalformedURLException("null location");
        }
        String s = location.trim();
        String lower = s.toLowerCase();
        if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("ftp:")) {
            return new WebUrl(s);
        }
        if (lower.startsWith("file:")) {
            return new FileUrl(s);
        }
        int colon = s.indexOf(':');
        if (colon > 1 && s.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.-]*")) {
            return new CustomProtocolUrl(s);
        }
        if (s.startsWith("/") || s.startsWith("\\\\") || (colon == 1 && s.length() > 2)) {
            return new FileUrl(new File(s));
        }
        throw new MalformedURLException("Cannot parse location: " + location);
    }

    public static Url parseSilently(String location) {
        try {
            return parse(location);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public abstract UrlType getType();

    public String getProtocol() {
        return fProtocol;
    }

    /** The location without query and target. */
    public String getBaseUrl() {
        return fBase;
    }

    public String getQueryString() {
        return fQuery;
    }

    public String getTarget() {
        return fTarget;
    }

    public Map<String, String> getParameters() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (fQuery != null && !fQuery.isEmpty()) {
            for (String pair : fQuery.split("&")) {
                int eq = pair.indexOf('=');
                params.put(eq >= 0 ? pair.substring(0, eq) : pair, eq >= 0 ? pair.substring(eq + 1) : "");
            }
        }
        return params;
    }

    public String getParameterValue(String name) {
        return getParameters().get(name);
    }

    /** The parts in which this location differs from the other one. */
    public EnumSet<UrlPart> diffTo(Url other) {
        EnumSet<UrlPart> diff = EnumSet.noneOf(UrlPart.class);
        if (other == null) {
            return EnumSet.allOf(UrlPart.class);
        }
        if (!Objects.equals(getProtocol(), other.getProtocol())) {
            diff.add(UrlPart.PROTOCOL);
        }
        if (!Objects.equals(getBaseUrl(), other.getBaseUrl())) {
            diff.add(UrlPart.BASE);
        }
        if (!Objects.equals(getQueryString(), other.getQueryString())) {
            diff.add(UrlPart.QUERY);
        }
        if (!Objects.equals(getTarget(), other.getTarget())) {
            diff.add(UrlPart.TARGET);
        }
        return diff;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(fBase);
        if (fQuery != null) {
            sb.append('?').append(fQuery);
        }
        if (fTarget != null) {
            sb.append('#').append(fTarget);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Url && o.getClass() == getClass() && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
    public UrlBuilder<? extends Url> toUrlBuilder() { return UrlBuilder.fromUrl(this); }
    public boolean contains(com.mathworks.html.Url.UrlPart part) {
        switch (part) {
            case PROTOCOL: return !fProtocol.isEmpty();
            case BASE: return !fBase.isEmpty();
            case QUERY: return fQuery != null;
            default: return fTarget != null;
        }
    }
}
