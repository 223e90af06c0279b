// Stand-in for the platform's com.mathworks.helpsearch.json class JsonArray, written from its callers.
package com.mathworks.helpsearch.json;

/** A JSON array of strings and entities, kept as their JSON texts in order. */
public class JsonArray extends com.mathworks.helpsearch.json.JsonEntity {
    private final java.util.List<String> fItems = new java.util.ArrayList<String>();

    public void addEntity(com.mathworks.helpsearch.json.JsonEntity entity) { fItems.add(entity == null || entity.getJsonString() == null ? "null" : entity.getJsonString()); }
    public java.lang.String getJsonString() { return "[" + String.join(",", fItems) + "]"; }
    public void addEntity(com.mathworks.helpsearch.json.JsonObject entity) { addEntity((com.mathworks.helpsearch.json.JsonEntity) entity); }
    public void addEntity(com.mathworks.helpsearch.reference.ReferenceDataJsonEntity entity) {}
    public int size() { return fItems.size(); }
    public void addString(java.lang.String value) { fItems.add(new com.google.gson.Gson().toJson(value)); }
}
