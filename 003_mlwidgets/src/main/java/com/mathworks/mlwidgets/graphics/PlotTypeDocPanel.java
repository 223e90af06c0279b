/*
 * Lays out the documentation area for a plot type: a navigation strip on top and an embedded help
 * browser below. The package-private constructor only stores the plotted-variables panel.
 * addPanels then builds the help panel from a doc config, puts a back/forward toolbar and the
 * plotted-variables panel into the top strip, and adds both strip and help panel. dispose removes
 * both, after which getHelpPanel returns null until addPanels runs again. executeScript records
 * the script and runs it in the help panel's HTML component, so a help panel must exist when it is
 * called.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.HelpComponentHelper;
import com.mathworks.mlwidgets.help.HelpDisplayType;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;

// Documentation specific to a plot type.
    public class PlotTypeDocPanel extends MJPanel {
        /**
         * Null until addPanels runs or the two-argument constructor supplies one; dispose sets it
         * back to null.
         */
        private HelpPanel fHelpPanel = null;
        private MJPanel fNavPanel = null;
        private final MJPanel fPlottedVarsPanel;

        /**
         * Variable used to store the latest execute script.
         */
        private String fExecuteScript = "";

        /**
         * Leaves the panel empty with no border; neither the help panel nor the navigation strip
         * exists until addPanels is called.
         */
        PlotTypeDocPanel(MJPanel plottedVarsPanel) {
            super(new BorderLayout(0, 0));
            this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            fPlottedVarsPanel = plottedVarsPanel;
        }

        /**
         * A PlotTypeDocPanel is a container for the Plotted Variables Panel
         * and the HelpPanel.
         *
         * @param panel MJPanel to store the plotted variables panel.
         * @param helpPanel HelpPanel to store the help panel.
         */
        public PlotTypeDocPanel(MJPanel panel, HelpPanel helpPanel) {
            super(new BorderLayout(0, 0));
            fHelpPanel = helpPanel;
            fPlottedVarsPanel = panel;
        }

        private static HelpPanel buildHelpPanel(DocConfig<? extends Url> docConfig) {
            // Creates the panel in context-sensitive help mode and names its HTML component's
            // Swing component "Doc.Panel" so it can be found by that name.
            HelpPanel helpPanel = new HelpPanel(docConfig, null, null, HelpDisplayType.CONTEXT_SENSITIVE_HELP);
            helpPanel.getHtmlComponent().getComponent().setName("Doc.Panel");
            return helpPanel;
        }

        private static MJPanel buildNavPanel(HtmlComponent htmlComponent, MJPanel navPanel) {

            MJPanel topPanel = new MJPanel(new BorderLayout());
            // The toolbar goes in the north of the strip, above the plotted-variables panel; it
            // offers only the actions returned by getActions.
            topPanel.add(((ComponentBuilder) new HelpToolBar(getActions(htmlComponent), new HelpComponentHelper(), null)).getComponent(), BorderLayout.NORTH);
            topPanel.add(navPanel, BorderLayout.CENTER);
            return topPanel;
        }

        private static Map<StandardHtmlActionId, ? extends Action> getActions(HtmlComponent htmlComponent) {
            Map<StandardHtmlActionId, ? extends Action> basicHelpActions = htmlComponent.getActions().getBasicActions();
            // Only back and forward are copied, so the toolbar shows just history navigation. If
            // the component's basic actions lack either one, that key maps to null.
            Map<StandardHtmlActionId, Action> actionMap = new EnumMap<>(StandardHtmlActionId.class);
            actionMap.put(StandardHtmlActionId.GO_BACK, basicHelpActions.get(StandardHtmlActionId.GO_BACK));
            actionMap.put(StandardHtmlActionId.GO_FORWARD, basicHelpActions.get(StandardHtmlActionId.GO_FORWARD));
            return actionMap;
        }

        /**
         * revalidate and repaint are needed because these components are added after the panel may
         * already be on screen.
         */
        void addPanels(DocConfig<? extends Url> docConfig) {
            fHelpPanel = buildHelpPanel(docConfig);
            fNavPanel = buildNavPanel(fHelpPanel.getHtmlComponent(), fPlottedVarsPanel);
            add(fNavPanel, BorderLayout.NORTH);
            add(fHelpPanel, BorderLayout.CENTER);
            revalidate();
            repaint();
        }

        /**
         * Each panel is removed only if present, so calling this twice or before addPanels leaves
         * the panel unchanged. The help panel's own dispose is also called before the reference is
         * cleared.
         */
        void dispose() {
            if (fHelpPanel != null) {
                remove(fHelpPanel);
                fHelpPanel.dispose();
            }
            fHelpPanel = null;
            if (fNavPanel != null) {
                remove(fNavPanel);
            }
            fNavPanel = null;
        }

        HelpPanel getHelpPanel() {
            return fHelpPanel;
        }

        /**
         * The script is stored before it runs, so getExecuteScript returns it even if running
         * fails. Before addPanels or after dispose, getHelpPanel returns null and this call throws
         * a NullPointerException.
         */
        public void executeScript(String script) {
            fExecuteScript = script;
            getHelpPanel().getHtmlComponent().executeScript(fExecuteScript);
        }

        public String getExecuteScript() {
            return fExecuteScript;
        }
    }
