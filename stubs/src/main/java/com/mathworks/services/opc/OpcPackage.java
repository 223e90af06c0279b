// Stand-in for the platform's opc classes (com.mathworks.services.opc), written from their callers.
package com.mathworks.services.opc;

public class OpcPackage {
    public OpcPackage() { }
    private java.util.List parts = new java.util.ArrayList();
    private java.util.List relationships = new java.util.ArrayList();
    public OpcPackage(java.util.List partList, java.util.List relationshipList) { parts = partList; relationships = relationshipList; }

    /** The package's parts (OpcPart), in the order they were read. */
    public java.util.List getParts() { return parts; }
    /** The package's relationships (OpcRelationship). */
    public java.util.List getRelationships() { return relationships; }

    /** The parts as maps (see OpcPart.toMap), as OpcPart.createWithMapArray reads them back. */
    public static java.lang.Object getPartsAsMap(com.mathworks.services.opc.OpcPackage opcPackage) {
        java.util.Map[] maps = new java.util.Map[opcPackage.parts.size()];
        for (int i = 0; i < maps.length; i++) maps[i] = ((OpcPart) opcPackage.parts.get(i)).toMap();
        return maps;
    }

    /** The package's relationships as maps (see OpcRelationship.toMap). */
    public static java.lang.Object getRelationshipsAsMap(com.mathworks.services.opc.OpcPackage opcPackage) {
        java.util.Map[] maps = new java.util.Map[opcPackage.relationships.size()];
        for (int i = 0; i < maps.length; i++) maps[i] = ((OpcRelationship) opcPackage.relationships.get(i)).toMap();
        return maps;
    }

    /** The part of that name, or null. */
    public OpcPart getPart(String partName) {
        for (Object p : parts) {
            if (((OpcPart) p).getPartName().equals(partName)) return (OpcPart) p;
        }
        return null;
    }
}
