/*
 * Wraps a StructureTable in a scroll pane and publishes a menu bar and toolbar, both built for the
 * table's variable name, as client properties keyed by DTClientProperty. One MADTMBL instance
 * listens for actions on both bars and for focus on the panel: it re-posts a bar when that bar
 * reports changed contents, and it hands panel focus to the table. cleanup undoes this wiring and
 * nulls the fields, so it must be the last call made on the panel.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTClientProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JScrollPane;

public class StructurePanel extends MJPanel  
{
    private StructureTable fStructureTable;
    private JScrollPane fScrollPane;
    private MatlabArrayDTMenuBar fMenuBar;
    private VariableToolBar fToolBar;
    private MADTMBL fActionListener;
    
    /**
     * Constructor - defines the widgets for this panel
     */
    public StructurePanel(StructureTable table)
    {
        this.setLayout(new BorderLayout());

        // the structure
        fStructureTable = table;
        
        fScrollPane = new MJScrollPane(table);
        // the widget position
        this.add(fScrollPane, BorderLayout.CENTER);

        fActionListener = new MADTMBL();
        
        // the menu
        fMenuBar = new MatlabArrayDTMenuBar(table, fStructureTable.getVariableName());
        setMenuBar(fMenuBar);
        fMenuBar.addActionListener(fActionListener);

        // the toolbar
        fToolBar = new VariableToolBar(table, fStructureTable.getVariableName());
        setToolBar(fToolBar);
        fToolBar.addActionListener(fActionListener);

        // registration of the focus listener
        addFocusListener(fActionListener);
    }

    /**
     * Sets the font
     * 
     * @param font
     *            new font to use
     */
    public void setFont(Font font)
    {
        // always set at least the super classes' font for true GUI
        super.setFont(font);
        // Swing can call setFont, setForeground and setBackground from the superclass constructor,
        // before the table and scroll pane are assigned, so these checks skip the forwarding in
        // that case.
        if (fStructureTable != null)
        {
            fStructureTable.setFont(font);
        }
    }

    public void setForeground(Color fg)
    {
        // The scroll pane is assigned after the table, so a non-null scroll pane also means the
        // table is set.
        if (fScrollPane != null)
        {
            fStructureTable.setForeground(fg);
            fScrollPane.setForeground(fg);
        }
    }

    public void setBackground(Color bg)
    {
        if (fScrollPane != null)
        {
            fStructureTable.setBackground(bg);
            // The colour goes on the viewport because the viewport is what shows in the area the
            // table rows do not cover.
            fScrollPane.getViewport().setBackground(bg);
        }
    }

    public void setEditable(boolean editable)
    {
        fStructureTable.setEditable(editable);
    }

    public boolean isEditable()
    {
        return fStructureTable.isEditable();
    }

    private void setMenuBar(MJMenuBar menuBar)
    {
        // Clearing the property first means listeners always see a change, even when the same bar
        // is posted again after its contents change.
        this.putClientProperty(DTClientProperty.MENU_BAR, null);
        this.putClientProperty(DTClientProperty.MENU_BAR, menuBar);
    }

    private void setToolBar(MJToolBar toolBar)
    {
        this.putClientProperty(DTClientProperty.TOOL_BAR, null);
        this.putClientProperty(DTClientProperty.TOOL_BAR, toolBar);
    }
    
    void updateData()
    {
        fStructureTable.updateData();
    }
    
    class MADTMBL implements ActionListener, FocusListener
    {
        public MADTMBL ()
        {
        }
        public void actionPerformed (ActionEvent e)
        {
            // These commands come from the bars registered in the constructor and make the panel
            // post the same bar object again.
            if (e.getActionCommand() == "MENU_CONTENTS_CHANGED")
            {
                setMenuBar(fMenuBar);
            }
            if (e.getActionCommand() == "TOOL_BAR_CONTENTS_CHANGED") 
            {
                setToolBar(fToolBar);
            }
        }
        public void focusGained (FocusEvent fe)
        {
            // forward to the table!!
            fStructureTable.requestFocus();
        }
        public void focusLost (FocusEvent fe)
        {
        }
    }  
    
    public void cleanup ()
    {
        // This removes every focus listener on the panel, including any that other code added, not
        // just fActionListener.
        FocusListener[] fls = getFocusListeners();
        for (int i = 0; i<fls.length; i++)
        {
            removeFocusListener(fls[i]);
        }
        
        fMenuBar.dispose();
    
        // Clearing the client properties tells listeners to drop the bars before the bars are
        // cleaned up and released.
        setMenuBar(null);
        setToolBar(null);
        fMenuBar.removeActionListener(fActionListener);
        fToolBar.removeActionListener(fActionListener);
    
        fToolBar.cleanup();
    
        fMenuBar = null;
        fToolBar = null;
        
        fActionListener = null;
        
        removeAll();
        fStructureTable = null;
    }
}
