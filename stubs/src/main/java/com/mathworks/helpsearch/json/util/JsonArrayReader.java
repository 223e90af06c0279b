// Stand-in for the platform's com.mathworks.helpsearch.json.util class JsonArrayReader, written from its callers.
package com.mathworks.helpsearch.json.util;

public class JsonArrayReader {
    public JsonArrayReader() {}
    public JsonArrayReader(com.mathworks.helpsearch.json.JsonArray array) {}
    public java.util.List<com.mathworks.helpsearch.json.JsonObject> toJsonObjectList() { return new java.util.ArrayList<>(); }
}
