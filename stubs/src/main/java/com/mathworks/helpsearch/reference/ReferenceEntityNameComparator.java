// Stand-in for the platform's com.mathworks.helpsearch.reference class ReferenceEntityNameComparator, written from its callers.
package com.mathworks.helpsearch.reference;

public class ReferenceEntityNameComparator implements java.util.Comparator<Object> {

    private final String fQuery;

    /** Orders results by how their name matches the query: exact first, then by prefix, then by name. */
    public ReferenceEntityNameComparator(String query) {
        fQuery = query == null ? "" : query.toLowerCase();
    }

    private String name(Object o) {
        return o instanceof ReferenceEntity && ((ReferenceEntity) o).getName() != null ? ((ReferenceEntity) o).getName() : String.valueOf(o);
    }

    public int compare(Object a, Object b) {
        String x = name(a).toLowerCase(), y = name(b).toLowerCase();
        int rx = x.equals(fQuery) ? 0 : x.startsWith(fQuery) ? 1 : 2;
        int ry = y.equals(fQuery) ? 0 : y.startsWith(fQuery) ? 1 : 2;
        return rx != ry ? Integer.compare(rx, ry) : x.compareTo(y);
    }
}
