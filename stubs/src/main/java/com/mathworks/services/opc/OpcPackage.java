// Stand-in for the platform's opc classes (com.mathworks.services.opc), written from their callers.
package com.mathworks.services.opc;

public class OpcPackage {
    public OpcPackage() { }
    private java.util.List parts = new java.util.ArrayList();
    private java.util.List relationships = new java.util.ArrayList();
    public OpcPackage(java.util.List a0, java.util.List a1) { parts = a0; relationships = a1; }

    /** The package's parts (OpcPart), in the order they were read. */
    public java.util.List getParts() { return parts; }
    public static java.lang.Object getPartsAsMap(com.mathworks.services.opc.OpcPackage a0) { return null; }
    public static java.lang.Object getRelationshipsAsMap(com.mathworks.services.opc.OpcPackage a0) { return null; }
}
