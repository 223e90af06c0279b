// Stand-in for the platform's com.mathworks.helpsearch.json class JsonObject, written from its callers.
package com.mathworks.helpsearch.json;

/** A JSON object: its properties' names and JSON texts, in the order added. */
public class JsonObject extends com.mathworks.helpsearch.json.JsonEntity {
    private final java.util.Map<String, String> fProperties = new java.util.LinkedHashMap<String, String>();
    public void addStringProperty(java.lang.String name, java.lang.String value) { fProperties.put(name, new com.google.gson.Gson().toJson(value)); }
    public void addJsonProperty(java.lang.String name, com.mathworks.helpsearch.json.JsonArray value) { fProperties.put(name, value == null ? "null" : value.getJsonString()); }
    public void addJsonProperty(java.lang.String name, com.mathworks.helpsearch.json.JsonObject value) { fProperties.put(name, value == null ? "null" : value.getJsonString()); }
    public void addJsonProperty(java.lang.String name, com.mathworks.helpsearch.json.JsonPrimitive value) {}
    public void addJsonProperty(java.lang.String name, com.mathworks.helpsearch.json.JsonString value) {}
    @Override public java.lang.String getJsonString() {
        StringBuilder json = new StringBuilder("{");
        for (java.util.Map.Entry<String, String> p : fProperties.entrySet())
            json.append(json.length() > 1 ? "," : "").append(new com.google.gson.Gson().toJson(p.getKey())).append(':').append(p.getValue());
        return json.append('}').toString();
    }
}
