// Stand-in for the comparison framework's part builder (com.mathworks.comparisons.opc), written from its callers.
package com.mathworks.comparisons.opc;

public class PartBuilder {
    private String id;
    private String path;
    private String parent = "";

    public PartBuilder setID(String id) { this.id = id; return this; }
    public PartBuilder setPath(String path) { this.path = path; return this; }
    public PartBuilder setParent(String parent) { this.parent = parent; return this; }

    public Part build() {
        return new Part(id, path, parent);
    }
}
