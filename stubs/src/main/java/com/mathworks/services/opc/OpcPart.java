// Stand-in for the platform's opc classes (com.mathworks.services.opc), written from their callers.
package com.mathworks.services.opc;

public class OpcPart {
    private String partName;
    private final java.util.List<OpcRelationship> relationships = new java.util.ArrayList<>();

    /** A part by its name in the package ("/matlab/document.xml") and the relationships its .rels part holds. */
    public OpcPart(String partName, java.util.List<OpcRelationship> relationships) {
        this.partName = partName;
        this.relationships.addAll(relationships);
    }

    private byte[] content;

    /** A part with its content (the bytes of the zip entry). */
    public OpcPart(String partName, java.util.List<OpcRelationship> relationships, byte[] content) {
        this(partName, relationships);
        this.content = content == null ? null : content.clone();
    }

    /** The part's bytes, or null when they were not given. */
    public byte[] getContent() { return content == null ? null : content.clone(); }

    public String getPartName() { return partName; }

    public java.util.List<OpcRelationship> getRelationships() { return relationships; }

    public static java.util.ArrayList<com.mathworks.services.opc.OpcPart> createWithMapArray(java.util.Map[] a0) { return null; }
}
