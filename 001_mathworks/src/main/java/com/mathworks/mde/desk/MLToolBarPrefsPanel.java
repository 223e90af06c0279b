/*
 * Adapts the desktop toolbar customization panel to the preferences editor. Commit applies the
 * pending toolbar edits, cancel discards them, pending edits are reported from hasModifications,
 * and validation always succeeds. The toolbar selected when the page opens comes from a static
 * key, which setToolBar must set before getComponent is called.
 */
package com.mathworks.mde.desk;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.widgets.desk.DTToolBarCustomizationPanel;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * The <code>MLToolBarPrefsPanel</code> class displays the main
 * toolbar settings page in Preferences.
 */

public class MLToolBarPrefsPanel  
    extends DTToolBarCustomizationPanel
    implements PrefsEditorPanelV1
{
    /**
     * Shared by all instances and null until setToolBar is called.
     */
    private static String sToolBarKey;
    public MLToolBarPrefsPanel(Dimension maxSize)
    {
        // maxSize is not used; the panel is built from the desktop singleton's toolbar registry
        // and the desktop itself.
        super(MLDesktop.getInstance().getToolBarRegistry(), MLDesktop.getInstance());
    }

    public void commitChanges(PrefsNode prefsNode)
    {
        applyModifications();
    }
   
    public boolean validateChanges(PrefsNode prefsNode)
    {
        return true;
    }

    public void cancelChanges(PrefsNode prefsNode)
    {
        discardModifications();
    }
   
    public void dispose()
    {
        // No op;
    }
    
    public boolean canDetectPendingEdits(PrefsNode prefsNode)
    {
        return true;
    }
    
    public boolean hasPendingEdits(PrefsNode prefsNode)
    {
        return hasModifications();
    }    

    public JComponent getComponent(PrefsNode prefsNode)
    {
        // Reselects the keyed toolbar each time the page is requested, so the latest setToolBar
        // value wins.
        selectToolBar(sToolBarKey);
        return this;
    }

    public PrefsHelp getHelp()
    {
        return new PrefsHelp(MLHelpServices.getMapfileName("matlab", "matlab_env"), "desktop_toolbar_prefs");
    }

    public void doHelp()
    {
        PrefsHelp help = getHelp();
        MLHelpServices.displayTopic(help.getHelpMapPath(), help.getHelpTopicKey());
    }

    /**
     * Stored without any check; it takes effect on the next getComponent call.
     */
    static public void setToolBar(String key) {
        sToolBarKey = key;
    }
}
