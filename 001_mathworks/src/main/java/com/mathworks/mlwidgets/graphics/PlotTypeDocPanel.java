/*
 * Lays out a help page under a navigation strip. addPanels builds a context-sensitive
 * LightweightHelpPanel from a doc configuration and puts it in the center. Above it sits a toolbar
 * with back and forward buttons over the caller's plotted-variables panel. The help panel is what
 * the toolbar actions drive, what executeScript runs scripts in, and what dispose removes and
 * disposes.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.html.DefaultHtmlActionLabels;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.HelpComponentHelper;
import com.mathworks.mlwidgets.help.HelpDisplayType;
import com.mathworks.mlwidgets.help.JsBasicHelpActions;
import com.mathworks.mlwidgets.help.LightweightHelpPanel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;

public class PlotTypeDocPanel extends MJPanel{

    /**
     * Null until addPanels runs or the public constructor supplies one, and set back to null by
     * dispose.
     */
    private LightweightHelpPanel fHelpPanel = null;
    private final MJPanel fPlottedVarsPanel;
    private MJPanel fNavPanel = null;
    private String fExecuteScript = ""; //$NON-NLS-1$


    /**
     * Leaves the panel empty, so addPanels must run before getHelpPanel or executeScript has a
     * help panel to use.
     */
    PlotTypeDocPanel(MJPanel plottedVarsPanel){
        super(new BorderLayout(0, 0));
        setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        fPlottedVarsPanel = plottedVarsPanel;
    }

    /**
     * Builds no navigation strip and sets no border, so fNavPanel stays null and dispose only
     * removes the help panel.
     */
    public PlotTypeDocPanel(MJPanel plottedVarsPanel, LightweightHelpPanel helpPanel){
        super(new BorderLayout(0, 0));

        fHelpPanel = helpPanel;
        fPlottedVarsPanel = plottedVarsPanel;
    }

    private static LightweightHelpPanel buildHelpPanel( DocCenterDocConfig<? extends Url> docConfig )
    {
        return new LightweightHelpPanel( docConfig, HelpDisplayType.CONTEXT_SENSITIVE_HELP );
    }
    
    private static MJPanel buildNavPanel( LightweightHelpPanel helpPanel, MJPanel plotDemoVarsPanel )
    {
        MJPanel panel = new MJPanel( new BorderLayout() );
        final Map<StandardHtmlActionId, ? extends Action> actions = getActions( helpPanel );
        panel.add( ((ComponentBuilder) new HelpToolBar( actions, new HelpComponentHelper(), null )).getComponent(), BorderLayout.NORTH );
        panel.add( plotDemoVarsPanel, BorderLayout.CENTER );
        return panel;
    }
    
    /**
     * Keeps only the back and forward actions from the full basic set, so the toolbar offers
     * history navigation alone.
     */
    private static Map<StandardHtmlActionId, ? extends Action> getActions( LightweightHelpPanel helpPanel )
    {
        final Map<StandardHtmlActionId, ? extends Action> basicActions = new JsBasicHelpActions( 
            helpPanel, new DefaultHtmlActionLabels() ).getBasicActions();
        final Map<StandardHtmlActionId, Action> actions = new EnumMap<>( StandardHtmlActionId.class );
        actions.put( StandardHtmlActionId.GO_BACK, basicActions.get( StandardHtmlActionId.GO_BACK ) );
        actions.put( StandardHtmlActionId.GO_FORWARD, basicActions.get( StandardHtmlActionId.GO_FORWARD ) );
        return actions;
    }

    /**
     * Revalidate and repaint are needed because the components are added to a panel that may
     * already be showing.
     */
    void addPanels( DocCenterDocConfig<? extends Url> docConfig )
    {
        fHelpPanel = buildHelpPanel( docConfig );
        fNavPanel = buildNavPanel( fHelpPanel, fPlottedVarsPanel );

        add ( fNavPanel, BorderLayout.NORTH);
        add ( fHelpPanel, BorderLayout.CENTER );
        revalidate();
        repaint();
    }

    /**
     * Clears both references so a later addPanels builds fresh panels, and a second call skips the
     * removals through the null checks.
     */
    void dispose(){
        if (fHelpPanel !=null){
            remove(fHelpPanel);
            fHelpPanel.dispose();
        }
        fHelpPanel = null;

        if (fNavPanel !=null){
            remove(fNavPanel);
        }
        fNavPanel = null;
    }

    LightweightHelpPanel getHelpPanel(){
        return fHelpPanel;
    }
    
    /**
     * Stores the script before running it so getExecuteScript reports it, but a help panel must
     * exist: before addPanels (package constructor) or after dispose, getHelpPanel returns null
     * and this call throws NullPointerException.
     */
    public void executeScript(String script){
        fExecuteScript = script;
        getHelpPanel().executeScript(fExecuteScript);
    }
    
    public String getExecuteScript(){
        return fExecuteScript;
    }
}
