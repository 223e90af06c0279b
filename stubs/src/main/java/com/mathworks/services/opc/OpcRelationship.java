// Stand-in for the platform's opc classes (com.mathworks.services.opc), written from their callers.
package com.mathworks.services.opc;

public class OpcRelationship {
    public static java.util.ArrayList<com.mathworks.services.opc.OpcRelationship> createWithMapArray(java.util.Map[] a0) { return null; }
}
