/*
 * Static helpers that turn MTree nodes into display text: function headers with their argument
 * lists, and cell titles taken from "%%" lines.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.widgets.text.mcode.MTree;

final class StructureUtils {
    private StructureUtils() {
    }

    public static String getFunctionSignature(final MTree.Node functionNode) {
        final StringBuffer signature = new StringBuffer();
        // Input names are joined with ", ", and an ignored input (a NOT node) is shown as "~". For
        // example, inputs x, ~ and y give "x, ~, y", and no inputs give "".
        for (MTree.Node input : functionNode.getInputArguments()) {
            if (signature.length() > 0) {
                signature.append(", ");
            }
            if (input.getType().equals(MTree.NodeType.NOT)) {
                signature.append("~");
            } else {
                signature.append(input.getText());
            }
        }
        return signature.toString();
    }

    public static String getFunctionHeader(final MTree.Node functionNode, final boolean includeSignature) {
        final String name = functionNode.getFunctionName().getText();
        // Returns null when the function name has no text. Otherwise it returns the bare name, or,
        // with includeSignature set, a name such as foo followed by its arguments, as in "foo(x,
        // ~)".
        if (name != null) {
            if (includeSignature) {
                final String signature = getFunctionSignature(functionNode);
                return name + "(" + signature + ")";
            } else {
                return name;
            }
        }
        return null;
    }

    public static String getCellName(final MTree.Node cellNode) {
        String text = cellNode.getText();
        // Everything up to and including the first "%%" is dropped and the rest is trimmed. For
        // example, "%% Load data " becomes "Load data", while a bare "%%" leaves "" and so gives
        // null. Text with no "%%" is only trimmed.
        if (text.indexOf("%%") >= 0) {
            text = text.substring(text.indexOf("%%") + 2);
        }
        text = text.trim();

        if (text.length() == 0) {
            return null;
        }
        return text;
    }
}
