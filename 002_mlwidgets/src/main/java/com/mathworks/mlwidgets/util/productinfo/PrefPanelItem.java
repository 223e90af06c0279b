/*
 * Preference panel node holding a label, a source ID and an optional list of child panels, so
 * panels can form a tree of any depth through addSubpanelItem.
 */
package com.mathworks.mlwidgets.util.productinfo;

import java.util.Vector;

public class PrefPanelItem 
{
    private String              fLabel;
    private String              fSource;
    /**
     * Stays null until the first subpanel is added; getNumSubpanels then reports 0 and
     * getSubpanelItem returns null.
     */
    private Vector              fPrefSubpanels;
    
    public PrefPanelItem(String prefPanelLabel, String prefPanelID)
    {
        fLabel = prefPanelLabel;
        fSource = prefPanelID;
    }
    
    public String getLabel()
    {
        return fLabel;
    }
    
    public String getSource()
    {
        return fSource;
    }
    
    public void addSubpanelItem(PrefPanelItem subPanelItem)
    {
        if (fPrefSubpanels == null)
        {
            fPrefSubpanels = new Vector();
        }
        
        fPrefSubpanels.addElement(subPanelItem);
    }
    
    public int getNumSubpanels()
    {
        if (fPrefSubpanels == null)
            return 0;
        else
            return fPrefSubpanels.size();
    }
    
    public PrefPanelItem getSubpanelItem(int subpanelIndex)
    {
        // Indexes at or past the size return null, but a negative index is not checked here and
        // goes on to elementAt.
        if (fPrefSubpanels != null && subpanelIndex < fPrefSubpanels.size())
            return (PrefPanelItem) fPrefSubpanels.elementAt(subpanelIndex); 
        else
            return null;
    }
}
