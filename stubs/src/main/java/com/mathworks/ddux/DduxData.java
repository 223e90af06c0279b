// Stand-in for the platform's DduxData (com.mathworks.ddux), written from its callers.
package com.mathworks.ddux;

public class DduxData {

    private final java.util.Map<String, String> fValues = new java.util.LinkedHashMap<String, String>();

    public void setKeyValue(String key, String value) {
        fValues.put(key, value);
    }

    public java.util.Map<String, String> getValues() {
        return java.util.Collections.unmodifiableMap(fValues);
    }
}
