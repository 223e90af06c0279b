/*
 * Static entry point that turns a parsed MTree into a map of its file type and, for non-empty
 * known files, converted editor nodes, via one shared converter.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree;

import com.mathworks.mde.editor.plugins.editordataservice.mtree.converter.EditorMTreeConverter;
import com.mathworks.util.Converter;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.Map;

public class EditorMTree {
    private EditorMTree() {}

    private static Converter<MTree, Map<String, Object>> sConverter = new EditorMTreeConverter();

    public static Map<String, Object> make(final MTree fullTree) {
        return sConverter.convert(fullTree);
    }
}
