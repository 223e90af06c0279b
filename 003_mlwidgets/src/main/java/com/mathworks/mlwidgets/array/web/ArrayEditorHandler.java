package com.mathworks.mlwidgets.array.web;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.peermodel.PeerNode;

import java.util.HashMap;
import java.util.Map;

/**
* Grid editor handler for arrays; sets up the row and column
* properties of the grid node.
*
*/
public class ArrayEditorHandler extends GridEditorHandler {
    public ArrayEditorHandler(String idHdl, PeerNode node, UDDObject thView){
        // The cast picks the four-argument constructor, so null means no buttons.
        this(idHdl, node, thView,(String[][])null);
    }

    /**
     * Builds the handler.
     * @param idHdl
     * @param node
     * @param thObject
     * @param buttons
     */
    public ArrayEditorHandler(String idHdl, PeerNode node, UDDObject thObject, String [][] buttons){            
        init(idHdl, node,thObject,buttons);            
    }

    /**
     * Build row & columns properties, this method overrides
     * the GridEditorHandler method.
     */
    protected void buildTableProps(){
      Map[] prop = null;
      Map[] rows = null;
      int i;
      //Build row properties
      if (fGridNode.hasProperty("rows")) {
          // Existing row properties are read but addCellRenderer ignores them, so each rebuild
          // replaces them with defaults.
          prop = (Map[])fGridNode.getProperty("rows");
      }
      int rowLen = fArrayHandler.getRowCount();
      // One entry per row, labelled from 1, e.g. three rows get labels "1", "2" and "3".
      rows = new HashMap[rowLen];
      for(i=0;i<rowLen;i++){
         rows[i] = addCellRenderer(Integer.toString(i+1), prop, i);
      }
      fGridNode.setProperty("rows", rows);

      //Build column properties
      prop = null;
      if (fGridNode.hasProperty("columns")) {
          prop = (Map[])fGridNode.getProperty("columns");
      }
      rowLen = fArrayHandler.getColumnCount();
      // The rows variable is reused here to hold the column entries.
      rows = new HashMap[rowLen];
      for(i=0;i<rowLen;i++){
         rows[i] = addCellRenderer(Integer.toString(i+1), prop, i);
      }
      fGridNode.setProperty("columns", rows);

      // Header and row header settings are set only when absent, so existing values are kept.
      if (!fGridNode.hasProperty("tableHeader")){
        fGridNode.setProperty("tableHeader", true);
      }

      if (!fGridNode.hasProperty("showRowHeaders")){
        fGridNode.setProperty("showRowHeaders", true);
      }

      //Set default properties for table
      fGridNode.setProperty("selectionMode", "extended");
      fGridNode.setProperty("selectionType", "cell");
    }

    /**
     * Add cellRenderer from column or row
     */
    private static Map addCellRenderer(String label, Map prop[], int i){
        // Every row and column gets a new right-aligned, resizable entry whose renderer is marked
        // editable.
        Map curMap = new HashMap();
        curMap.put("labelIndex", label);
        curMap.put("resizable", Boolean.TRUE);
        curMap.put("textAlign", "right");

        HashMap renderer = new HashMap();
        renderer.put("type","variableeditorrenderer");
        renderer.put("textAlign", "right");
        renderer.put("editable", Boolean.TRUE);

        curMap.put("renderer", renderer);

        return curMap;
    }
}
