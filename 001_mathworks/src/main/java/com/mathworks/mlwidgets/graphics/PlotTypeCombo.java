package com.mathworks.mlwidgets.graphics;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.PlatformInfo;
import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class PlotTypeCombo extends MJComboBox
{
    protected static PlotSignature[] DEFAULT_PLOT_TYPES = {
                                            PlotMetadata.getPlotSignature("plot"),
                                            PlotMetadata.getPlotSignature("bar"),
                                            PlotMetadata.getPlotSignature("scatter"),
                                            PlotMetadata.getPlotSignature("contour"),
                                            PlotMetadata.getPlotSignature("imagesc"),
                                            PlotMetadata.getPlotSignature("surf"),
                                            PlotMetadata.getPlotSignature("mesh")
                                            };
    
    protected static final String CATALOG_ITEM =
        PlotWidgetsResources.getBundle().getString("PlotTypeCombo.catalogitem"); //$NON-NLS-1$
    
    protected PlotCatalogPanel fPlotCatalog = null;
    
    // Map of images to use for each item in the drop-down
    // keys are plot [from PlotMetaData]
    // values are Icons created from the large icon URLs
    private Hashtable icons = new Hashtable();  
   
    /**
     * Remembered plot type.  
     * If a choice is made from Plot Catalog panel, and user chooses cancel,
     * use this to reset combo back to the plot type it contained before the
     * catalog item was chosen. 
     */
    private PlotSignature prevPlotType = PlotMetadata.getPlotSignature("plot");   //$NON-NLS-1$

    
    public PlotTypeCombo()
    {        
        this(DEFAULT_PLOT_TYPES);
    }
    
    
    /**
     * Construct a PlotTypeCombo using a given list of plot types.
     * @param plotSignatures
     */
    public PlotTypeCombo(PlotSignature[] plotSignatures)
    {          
        // On appearance 1 the thin-arrow UI is installed; the older variant is loaded
        // reflectively, and if loading fails the default UI is silently kept.
        if (PlatformInfo.getAppearance() == 1)
        {
            if(PlatformInfo.isVersion9AndAbove() == true)
            {  
               this.setUI(new ThinArrowWindowsComboBoxUIV11() );
            }
            else
            {
               try 
               {
               
                    this.setUI((BasicComboBoxUI) Class.forName("com.mathworks.mlwidgets.graphics.PlotTypeCombo$ThinArrowWindowsComboBoxUI").newInstance());   //$NON-NLS-1$
               }
                
               catch (InstantiationException e) 
               {
                    //squash exception
               }
               catch (IllegalAccessException e) 
               {
                    //squash exception
               }
               catch (ClassNotFoundException e) 
               {
                    //squash exception
               }
             
            }
        }
        
        this.setEditable(false);
        this.setMaximumRowCount(8);
        this.setRenderer(new PlotTypeComboRenderer());
        
        for (int n=0; n < plotSignatures.length; n++)
        {
            addItem(plotSignatures[n]);
        }
        
       
        // The catalog entry is always added after the given plot types, so it stays last in the
        // list.
        addItem(CATALOG_ITEM);  // user can choose this to access catalog panel
    }

    
    public void addItem(PlotSignature plotType)
    {
        super.addItem(plotType);
        URL imageURL = plotType.getLargeIconURL();
        // Icons are keyed by the signature itself, so the renderer can look them up by list value;
        // this assumes a non-null large icon URL.
        icons.put(plotType, new ImageIcon(imageURL));        
    }
    
    public void insertItemAt(PlotSignature plotType, int index)
    {
        super.insertItemAt(plotType, index);
        URL imageURL = plotType.getLargeIconURL();
        icons.put(plotType, new ImageIcon(imageURL));  
    }
    
    
    /**
     * Override the method in JComboBox to remember the last active plot type.
     */
    protected void fireItemStateChanged(ItemEvent e)
    {
        // Only real plot types are remembered; deselecting the catalog entry must not overwrite
        // prevPlotType, because the cast below would fail on its String item.
        if ((e.getStateChange() == ItemEvent.DESELECTED) && (!e.getItem().equals(CATALOG_ITEM)))
        {
            prevPlotType = (PlotSignature)e.getItem();
        }
        super.fireItemStateChanged(e);
    }
    
    
    /**
     * Override the method in JComboBox to handle the case where user chooses
     * the catalog item.
     */
    protected void fireActionEvent()
    {
        // The catalog entry is a plain String mixed in with PlotSignature items, so it is detected
        // by equality before any cast; the popup is hidden first so that the modal catalog dialog
        // is not opened over an open list.
        if (getSelectedItem().equals(CATALOG_ITEM))
        {
            setPopupVisible(false);
            
            PlotSignature pt = launchCatalog();
            
            if (pt != null)
            {
                handleCatalogResults(pt);
            }
            else
            {
                // Cancel, a closed dialog or a headless environment all land here, and the combo
                // returns to the last real plot type instead of staying on the catalog entry.
                setSelectedItem(prevPlotType);
            }
        }
        
        // This runs for every action, including after the selection is reset or replaced above, so
        // listeners never see the catalog entry as the final selection.
        super.fireActionEvent();
    }
    
    
    /**
     * Override this method to change behavior for when user chooses the catalog item.
     * @return the user's selected PlotSignature
     */
    protected PlotSignature launchCatalog()
    {
        // The panel is rebuilt when none exists yet, or when its doc-panel state matches the
        // testing suppression flag, so a cached panel is reused only while that state still
        // differs from the flag.
        if (fPlotCatalog == null || fPlotCatalog.hasDocPanel() ==
                PlotCatalog.isSuppressDocForTesting())
        {
            // The wait cursor covers the construction of the panel, which may be slow; the default
            // cursor is restored afterwards.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            fPlotCatalog = new PlotCatalogPanel();
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        
        MJOptionPane pane = new MJOptionPane(fPlotCatalog, 
                                             JOptionPane.PLAIN_MESSAGE,
                                             JOptionPane.YES_NO_OPTION,
                                             null,
                                             new Object[]{PlotWidgetsResources.getBundle().getString("PlotTypeCombo.catalog.button.ok"), //$NON-NLS-1$
                                                         PlotWidgetsResources.getBundle().getString("PlotTypeCombo.catalog.button.cancel")}, //$NON-NLS-1$
                                             PlotWidgetsResources.getBundle().getString("PlotTypeCombo.catalog.button.ok")); //$NON-NLS-1$
        
        MJDialog dialog;
        try
        {
            dialog = (MJDialog) pane.createDialog(this.getTopLevelAncestor(), PlotWidgetsResources.getBundle().getString("PlotTypeCombo.catalog.title")); //$NON-NLS-1$
        }
        catch (HeadlessException he)
        {
            return null;
        }
        
        dialog.setMinimumSize(new Dimension(440, 250));
        dialog.setResizable(true);
        dialog.setModal(true);
        dialog.pack();
        dialog.show();
      

        int rv = -1;
        
        // The pane value is a String only when one of the option buttons was pressed; closing the
        // dialog leaves a non-String value, and that path returns null.
        if (pane.getValue() instanceof String)
        {
            String value = (String)pane.getValue();
            
            Object[] options = pane.getOptions();
            for (int n=0; n < options.length; n++)
            {
                if (options[n].equals(value))
                {
                    rv = n;
                    break;
                }
            }
        
            // The option array lists OK first, so a match at index 0 equals YES_OPTION; reordering
            // the options would break this test.
            if (rv == JOptionPane.YES_OPTION)
            {
                return fPlotCatalog.getPlotType();
            }
            else
            {
                return null;
        
            }
        }
        
        return null;

    }
    
    
    /**
     * Override this method to change how the plot type chosen in the catalog
     * is added to the combo and selected.
     * @param pt the plot signature chosen in the catalog.
     */
    protected void handleCatalogResults(PlotSignature pt)
    {
        // If pt NOT already in list of plot types, add it before the catalog
        if (!containsPlotType(pt))
        {
            // A new plot type goes at count - 1, just before the catalog entry, which stays last;
            // with 7 defaults plus the catalog (count 8) the new item goes to index 7.
            insertItemAt(pt, getItemCount() - 1);
        }
        
        setSelectedItem(pt);
    }
    
    
    /**
     * Check to see if a given PlotType exists in the combo. 
     * @param pt
     */
    protected boolean containsPlotType(PlotSignature pt)
    {
        for (int n=0; n < getItemCount(); n++)
        {
            // The catalog String is also compared here, and it never equals a PlotSignature.
            if (getItemAt(n).equals(pt)) return true;
        }
        return false;
    }
    
    /**
     * Override the method in JComboBox to set the combo-specific UI
     * for that look and feel (needed for Windows).
     */
    public void updateUI()
    {
        BasicComboBoxUI ui = null;

        // Unlike the constructor, super.updateUI() is skipped on appearance 1, so a failed
        // reflective load leaves whatever UI was installed before.
        if (PlatformInfo.getAppearance() == 1)
        {
           if(PlatformInfo.isVersion9AndAbove() == true)
           {  
               this.setUI(new ThinArrowWindowsComboBoxUIV11() );
           }
           else
           {
               try
               {
                     
                    ui = (BasicComboBoxUI) Class.forName("com.mathworks.mlwidgets.graphics.PlotTypeCombo$ThinArrowWindowsComboBoxUI").newInstance();    //$NON-NLS-1$
                    this.setUI(ui);
               }
               catch (InstantiationException e)
               {
                    //squash exception
               }
               catch (ClassNotFoundException e)
               {
                    //squash exception
               }
               catch (IllegalAccessException e)
               {
                    //squash exception
               }
           }
        }
        else
        {
            super.updateUI();
        }
    }
    
    
    /**
     * Inner class overrides BasicComboBoxRenderer to customize the rendering of the 
     * items in the drop-down list portion of the combo box. 
     */
    class PlotTypeComboRenderer extends BasicComboBoxRenderer
    {
        public PlotTypeComboRenderer()
        {            
            if (!PlatformInfo.isMacintosh())
            {
                setBorder(BorderFactory.createEmptyBorder(3,5,3,5));
            }
        }
        
        public Component getListCellRendererComponent
        (
                JList    list,
                Object   value,
                int      index,
                boolean  isSelected,
                boolean  cellHasFocus   
        )
        {
            
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            
            // On Mac, use the default rendering (which only shows text)
            if (PlatformInfo.isMacintosh())
            {
                return c;
            }
            
            // On non-MAC, if the value has an icon available, it will be used by 
            // the renderer, otherwise set the icon to be a transparent image 
            // of the same size as those that have an icon
            Icon icon = (Icon) icons.get(value);
            
            // Items with no icon, such as the catalog String, get a blank 60x46 icon so their text
            // lines up with the iconed items.
            if (icon == null)
            {
                // use transparent icon
                icon = new BlankIcon(60,46);
            }  
            
            // The icon is set on this renderer, which is the same component that super returned as
            // c.
            this.setIcon(icon);
                      
            return c;
        }
    }
   
    
       
    
    /**
     * To allow the combo box on Windows to display text in a smaller
     * font, the arrow must be made smaller.  The smaller arrow is provided by
     * implementing custom layout manager, provided by extending BasicComboBoxUI
     *
     */
    static class ThinArrowWindowsComboBoxUI extends WindowsComboBoxUI
    {
        protected LayoutManager createLayoutManager()
        {
            return new ThinArrowLayoutManager();
        }
        
        // provide access to the components needed to do the layout
        protected JComboBox localGetComboBox() { return comboBox; }
        protected JButton localGetArrowButton() { return arrowButton; }
        protected Component localGetEditor() { return editor; }
        protected Rectangle localGetRectangleForCurrentValue() 
        { 
            return this.rectangleForCurrentValue(); 
        }


        public class ThinArrowLayoutManager extends ComboBoxLayoutManager
        {
            public void layoutContainer(Container parent)
            {
                JComboBox cb = (JComboBox)parent;
                int cbWidth = cb.getWidth();
                int cbHeight = cb.getHeight();

                Insets insets = localGetComboBox().getInsets();
                // The arrow button has a fixed 17-pixel width and spans the full inner height;
                // with insets 2/2 on a 24-pixel-high combo it is 20 high.
                int arrowButtonSquareWidth = 17; // width of the thin arrow button
                int arrowButtonHeight = cbHeight - (insets.top + insets.bottom);

                JButton arrowButton = localGetArrowButton();
                if (arrowButton != null)
                {
                    // In left-to-right layouts the button sits against the right inset; otherwise
                    // it sits against the left inset.
                    if (cb.getComponentOrientation().isLeftToRight())
                    {
                        arrowButton.setBounds(cbWidth - (insets.right + arrowButtonSquareWidth), 
                                              insets.top, arrowButtonSquareWidth, 
                                              arrowButtonHeight);
                    }
                    else
                    {
                        arrowButton.setBounds(insets.left, insets.top, 
                                              arrowButtonSquareWidth, 
                                              arrowButtonHeight);
                    }
                }

                Component editor = localGetEditor();
                if (editor != null)
                {
                    // The editor bounds come from the base UI's current-value rectangle, which is
                    // based on the default arrow width, not the 17 pixels used here.
                    editor.setBounds(localGetRectangleForCurrentValue());
                }
            } // end layoutContainer
        } // end ThinArrowLayoutManager
    } // end ThinArrowWindowsComboBoxUI
    

    /**
     * To allow the combo box on Windows to display text in a smaller
     * font, the arrow must be made smaller.  The smaller arrow is provided by
     * implementing custom layout manager, provided by extending BasicComboBoxUI
     *
     */
    static class ThinArrowWindowsComboBoxUIV11 extends BasicComboBoxUI
    {
        protected LayoutManager createLayoutManager()
        {
            return new ThinArrowLayoutManager();
        }
        
        // provide access to the components needed to do the layout
        protected JComboBox localGetComboBox() { return comboBox; }
        protected JButton localGetArrowButton() { return arrowButton; }
        protected Component localGetEditor() { return editor; }
        protected Rectangle localGetRectangleForCurrentValue() 
        { 
            return this.rectangleForCurrentValue(); 
        }


        public class ThinArrowLayoutManager extends ComboBoxLayoutManager
        {
            public void layoutContainer(Container parent)
            {
                JComboBox cb = (JComboBox)parent;
                int cbWidth = cb.getWidth();
                int cbHeight = cb.getHeight();

                Insets insets = localGetComboBox().getInsets();
                int arrowButtonSquareWidth = 17; // width of the thin arrow button
                int arrowButtonHeight = cbHeight - (insets.top + insets.bottom);

                JButton arrowButton = localGetArrowButton();
                if (arrowButton != null)
                {
                    if (cb.getComponentOrientation().isLeftToRight())
                    {
                        arrowButton.setBounds(cbWidth - (insets.right + arrowButtonSquareWidth), 
                                              insets.top, arrowButtonSquareWidth, 
                                              arrowButtonHeight);
                    }
                    else
                    {
                        arrowButton.setBounds(insets.left, insets.top, 
                                              arrowButtonSquareWidth, 
                                              arrowButtonHeight);
                    }
                }

                Component editor = localGetEditor();
                if (editor != null)
                {
                    editor.setBounds(localGetRectangleForCurrentValue());
                }
            } // end layoutContainer
        } // end ThinArrowLayoutManager
    } // end ThinArrowWindowsComboBoxUIV11
    
    
    /**
     * Blank Icon used to set the icon for items with no image associated
     */
    public static class BlankIcon implements Icon
    {
        private int fWidth;
        private int fHeight;
        
        public BlankIcon(int width, int height)
        {
            fWidth = width;
            fHeight = height;            
        }
        
        /**
         * The default size is 20 wide and 0 high, so it adds only horizontal space.
         */
        public BlankIcon()
        {
            // default width
            this(20, 0);
        }
        
        public int getIconHeight() 
        { 
            return fHeight;
        }
        
        public int getIconWidth() 
        { 
            return fWidth;
        }
        
        /**
         * Painting nothing keeps the icon transparent; only its size affects layout.
         */
        public void paintIcon(Component parent, Graphics g, int x, int y)
        {
            
        }      
    }    
}
