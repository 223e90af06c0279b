// Stand-in for the platform's com.mathworks.helpsearch.reference class ReferenceEntity, written from its callers.
package com.mathworks.helpsearch.reference;

public class ReferenceEntity {
    public java.lang.String getName() { return null; }
    public com.mathworks.helpsearch.reference.RefEntityType getType() { return null; }

    private RefEntityType fEntityType;
    private String fEntityName;

    /** An entity of the reference: its type and (possibly qualified or wildcard) name. */
    public ReferenceEntity(RefEntityType type, String name) {
        fEntityType = type;
        fEntityName = name;
    }

    public RefEntityType getEntityType() {
        return fEntityType;
    }

    /** The string the index holds for the entity: its type, a colon, its name. */
    public String getFullIndexString() {
        return (fEntityType == null ? "" : fEntityType.name().toLowerCase()) + ":" + fEntityName;
    }
}
