// Stand-in for the comparison framework's XML attribute of a node (com.mathworks.toolbox.rptgenxmlcomp.comparison.node), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

/** An attribute of a compared XML node: its name and value. */
public class LightweightParameter {
    private final String name;
    private final String value;

    public LightweightParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
}
