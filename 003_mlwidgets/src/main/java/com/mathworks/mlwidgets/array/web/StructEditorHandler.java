/*
 * Configures a peer grid node to show a struct as two columns, a field column and a value column,
 * whose labels come from the constructor. buildTableProps writes the column descriptors, a visible
 * header and extended cell selection onto the inherited grid node.
 */
package com.mathworks.mlwidgets.array.web;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.peermodel.PeerNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Grid editor handler that shows a struct as a field column and a value column.
 */
public class StructEditorHandler extends GridEditorHandler {
    String fFieldColumnName;
    String fValueColumnName;

    /**
     * Delegates with a null action table, so the handler is built with no extra actions.
     */
    public StructEditorHandler(final String name,
                               final PeerNode gridNode,
                               final UDDObject src,
                               final String fieldColumnName,
                               final String valueColumnName) {
        this(name, gridNode, src, fieldColumnName, valueColumnName, (String[][]) null);
    }

    public StructEditorHandler(final String name,
                               final PeerNode gridNode,
                               final UDDObject src,
                               final String fieldColumnName,
                               final String valueColumnName,
                               final String[][] actions) {

        // The column labels are stored before init is called, so they are already set if
        // buildTableProps is reached from there.
        fFieldColumnName = fieldColumnName;
        fValueColumnName = valueColumnName;
        this.init(name, gridNode, src, actions);
    }

    protected void buildTableProps() {
        // Index 0 is the field column and index 1 the value column; both get the same width, left
        // alignment and editable renderer from addCellRenderer.
        Map[] columns = new HashMap[2];
        columns[0] = addCellRenderer(fFieldColumnName);
        columns[1] = addCellRenderer(fValueColumnName);
        fGridNode.setProperty("columns", columns);
        fGridNode.setProperty("tableHeader", true);
        fGridNode.setProperty("selectionMode", "extended");
        fGridNode.setProperty("selectionType", "cell");
    }

    private static Map addCellRenderer(final String columnName) {
        final Map columnMap = new HashMap();
        columnMap.put("label", columnName);
        columnMap.put("width", 120);
        columnMap.put("resizable", true);
        columnMap.put("textAlign", "left");

        Map renderer = new HashMap();
        renderer.put("type", "variableeditorrenderer");
        renderer.put("textAlign", "left");
        renderer.put("editable", true);
        columnMap.put("renderer", renderer);
        return columnMap;
    }
}
