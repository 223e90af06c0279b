// Stand-in for the platform's opc classes (com.mathworks.services.opc), written from their callers.
package com.mathworks.services.opc;

public class OpcPackage {
    public OpcPackage() { }
    public OpcPackage(java.util.List a0, java.util.List a1) { }
    public static java.lang.Object getPartsAsMap(com.mathworks.services.opc.OpcPackage a0) { return null; }
    public static java.lang.Object getRelationshipsAsMap(com.mathworks.services.opc.OpcPackage a0) { return null; }
}
