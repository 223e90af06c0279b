// Stand-in for the platform's com.mathworks.helpsearch.reference class ReferenceDataJsonEntity, written from its callers.
package com.mathworks.helpsearch.reference;

public class ReferenceDataJsonEntity {
    public static com.mathworks.helpsearch.reference.ReferenceDataJsonEntity.Field Field = null;
    public ReferenceDataJsonEntity() {}
    public ReferenceDataJsonEntity(com.mathworks.help.helpui.DocRoot a0, com.mathworks.helpsearch.reference.ReferenceData a1, java.lang.Object a2, java.util.Collection<com.mathworks.helpsearch.reference.ReferenceDataJsonEntity.Field> a3) {}
    public ReferenceDataJsonEntity(com.mathworks.helpsearch.reference.ReferenceData a0, com.mathworks.search.TextHighlighter a1, java.util.Collection<com.mathworks.helpsearch.reference.ReferenceDataJsonEntity.Field> a2) {}
    public ReferenceDataJsonEntity(com.mathworks.helpsearch.reference.ReferenceData a0, java.lang.Object a1, java.util.Collection<com.mathworks.helpsearch.reference.ReferenceDataJsonEntity.Field> a2) {}
    protected com.mathworks.helpsearch.json.JsonObject buildJsonEntity() { return null; }
    public com.mathworks.helpsearch.reference.ReferenceData getReferenceData() { return null; }
    public enum Field {
        PATH, DESCRIPTION, SUMMARY, ENTITY_TYPE, ENTITY_NAME;
    }
}
