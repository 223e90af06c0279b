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

    /** The part as a map: "partName", "content" (the bytes in base64) and "relationships" (maps). */
    public java.util.Map<String, Object> toMap() {
        java.util.Map<String, Object> map = new java.util.HashMap<>();
        map.put("partName", partName);
        map.put("content", java.util.Base64.getEncoder().encodeToString(content == null ? new byte[0] : content));
        java.util.Map[] rels = new java.util.Map[relationships.size()];
        for (int i = 0; i < rels.length; i++) rels[i] = relationships.get(i).toMap();
        map.put("relationships", rels);
        return map;
    }

    /** The parts of maps made by toMap; none for null. */
    public static java.util.ArrayList<com.mathworks.services.opc.OpcPart> createWithMapArray(java.util.Map[] maps) {
        java.util.ArrayList<OpcPart> list = new java.util.ArrayList<>();
        if (maps != null) {
            for (java.util.Map m : maps) {
                list.add(new OpcPart((String) m.get("partName"), OpcRelationship.createWithMapArray((java.util.Map[]) m.get("relationships")),
                        java.util.Base64.getDecoder().decode((String) m.get("content"))));
            }
        }
        return list;
    }
}
