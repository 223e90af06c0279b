// Stand-in for the platform's com.mathworks.helpsearch.reference class ReferenceDataJsonEntity, written from its callers.
package com.mathworks.helpsearch.reference;

public class ReferenceDataJsonEntity {
    public static com.mathworks.helpsearch.reference.ReferenceDataJsonEntity.Field Field = null;
    public ReferenceDataJsonEntity() {}
    public ReferenceDataJsonEntity(com.mathworks.help.helpui.DocRoot docRoot, com.mathworks.helpsearch.reference.ReferenceData referenceData, java.lang.Object highlighter, java.util.Collection<com.mathworks.helpsearch.reference.ReferenceDataJsonEntity.Field> fields) {}
    public ReferenceDataJsonEntity(com.mathworks.helpsearch.reference.ReferenceData referenceData, com.mathworks.search.TextHighlighter highlighter, java.util.Collection<com.mathworks.helpsearch.reference.ReferenceDataJsonEntity.Field> fields) {}
    public ReferenceDataJsonEntity(com.mathworks.helpsearch.reference.ReferenceData referenceData, java.lang.Object highlighter, java.util.Collection<com.mathworks.helpsearch.reference.ReferenceDataJsonEntity.Field> fields) {}
    protected com.mathworks.helpsearch.json.JsonObject buildJsonEntity() { return null; }
    public com.mathworks.helpsearch.reference.ReferenceData getReferenceData() { return null; }
    public enum Field {
        PATH, DESCRIPTION, SUMMARY, ENTITY_TYPE, ENTITY_NAME;
    }
}
