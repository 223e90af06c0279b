// Stand-in for the platform's opc classes (com.mathworks.services.opc), written from their callers.
package com.mathworks.services.opc;

public class OpcPart {
    public static java.util.ArrayList<com.mathworks.services.opc.OpcPart> createWithMapArray(java.util.Map[] a0) { return null; }
}
