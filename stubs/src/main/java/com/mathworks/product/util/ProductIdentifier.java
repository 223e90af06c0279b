// Stand-in for the platform's util classes (com.mathworks.product.util), written from its callers.
package com.mathworks.product.util;

/** The products the environment knows: the base product only in this stand-in. */
public enum ProductIdentifier {
    MATLAB(1, "MATLAB", "ML");

    private final int fBitNum;
    private final String fName;
    private final String fBaseCode;

    ProductIdentifier(int bitNum, String name, String baseCode) {
        fBitNum = bitNum;
        fName = name;
        fBaseCode = baseCode;
    }

    public String getBaseCode() { return fBaseCode; }

    public String getName() { return fName; }

    public int getBitNum() { return fBitNum; }

    /** The product with the bit number, or null. */
    public static ProductIdentifier get(int bitNum) {
        for (ProductIdentifier p : values()) {
            if (p.fBitNum == bitNum) return p;
        }
        return null;
    }

    /** The product with the name or base code, or null. */
    public static ProductIdentifier get(String nameOrBaseCode) {
        for (ProductIdentifier p : values()) {
            if (p.fName.equals(nameOrBaseCode) || p.fBaseCode.equals(nameOrBaseCode)) return p;
        }
        return null;
    }

    public static ProductIdentifier get(Object key) {
        return key instanceof Number ? get(((Number) key).intValue()) : key == null ? null : get(key.toString());
    }
}
