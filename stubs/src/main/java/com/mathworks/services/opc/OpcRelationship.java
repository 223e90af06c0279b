// Stand-in for the platform's opc classes (com.mathworks.services.opc), written from their callers.
package com.mathworks.services.opc;

public class OpcRelationship {
    private String relationshipId;
    private String target;
    private String type = "";

    /** A relationship of a part: its id ("rId1") and its target ("media/image1.png"). */
    public OpcRelationship(String relationshipId, String target) {
        this.relationshipId = relationshipId;
        this.target = target;
    }

    /** A relationship with the type that its .rels part names. */
    public OpcRelationship(String relationshipId, String target, String type) {
        this(relationshipId, target);
        this.type = type == null ? "" : type;
    }

    public String getType() { return type; }

    /** The relationship as a map: "id", "target" and "type". */
    public java.util.Map<String, Object> toMap() {
        java.util.Map<String, Object> map = new java.util.HashMap<>();
        map.put("id", relationshipId);
        map.put("target", target);
        map.put("type", type);
        return map;
    }

    public String getRelationshipId() { return relationshipId; }

    public String getTarget() { return target; }

    /** The relationships of maps made by toMap; none for null. */
    public static java.util.ArrayList<com.mathworks.services.opc.OpcRelationship> createWithMapArray(java.util.Map[] maps) {
        java.util.ArrayList<OpcRelationship> list = new java.util.ArrayList<>();
        if (maps != null) {
            for (java.util.Map m : maps) {
                list.add(new OpcRelationship((String) m.get("id"), (String) m.get("target"), (String) m.get("type")));
            }
        }
        return list;
    }
}
