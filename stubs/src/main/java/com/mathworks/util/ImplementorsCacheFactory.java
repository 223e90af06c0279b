// Stand-in for the platform's ImplementorsCacheFactory (com.mathworks.util), written from its callers.
package com.mathworks.util;

public class ImplementorsCacheFactory {
    public static com.mathworks.util.ImplementorsCacheFactory getInstance() { return null; }
    public java.util.Collection getImplementors(java.lang.Class a0) { return null; }
}
