// Stand-in for the platform's opc classes (com.mathworks.services.opc), written from their callers.
package com.mathworks.services.opc;

public class OpcRelationship {
    private String relationshipId;
    private String target;

    /** A relationship of a part: its id ("rId1") and its target ("media/image1.png"). */
    public OpcRelationship(String relationshipId, String target) {
        this.relationshipId = relationshipId;
        this.target = target;
    }

    public String getRelationshipId() { return relationshipId; }

    public String getTarget() { return target; }

    public static java.util.ArrayList<com.mathworks.services.opc.OpcRelationship> createWithMapArray(java.util.Map[] a0) { return null; }
}
